/*
 * Shows the BillLine rows built by GlobalBillPanel in four columns: product code, description, a
 * fixed quantity of one, and the line total rounded to two decimals half-up.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.global.BillLine;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LineItemTableModel extends BaseTableModel {

	public LineItemTableModel() {

		super(new ColumnSpec[] {
				new ColumnSpec(Basic.INSTANCE.text("code"), 100),
				new ColumnSpec(Basic.INSTANCE.text("description"), 300),
				new ColumnSpec(Basic.INSTANCE.text("quantity"), 100),
				new ColumnSpec(Basic.INSTANCE.text("total"), 100)
		});
	}


	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 2:
		case 3:
			return BigDecimal.class;
		default:
			return String.class;
		}
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// An out-of-range row yields an empty string instead of throwing.
		if (rowIndex < 0 || rowIndex >= getRowCount()) return "";

		BillLine item = (BillLine) getItem(rowIndex);

		switch (columnIndex) {
		case 0:
			return item.getProduct().getCode();
		case 1:
			return item.getProduct().getDescription();
		case 2:
			// Every row shows quantity one, because each line carries a single total rather than a
			// unit price.
			return BigDecimal.ONE;
		case 3:
			if (item.getTotal()==null) return null;
			// Rounds half-up to two places, so 70.005 shows as 70.01.
			return item.getTotal().setScale(2, RoundingMode.HALF_UP);
		default:
			return null;
		}
	}

}
