/*
 * Table model that shows a sale's VentaDet lines in six translated columns with fixed starting
 * widths. Each cell is read from the inherited rows list and the line's product. Sorting uses a
 * SaleDetailsComparator built from the inherited sort column and direction, and only the product
 * column is offered as sortable.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SaleDetailsTableModel extends BaseTableModel {
	public SaleDetailsTableModel() {
		super(new TableColumn[] {
				new TableColumn(Basic.lang.translate("code"), 80),
				new TableColumn(Basic.lang.translate("product"), 350),
				new TableColumn(Basic.lang.translate("quantity"), 80),
				new TableColumn(Basic.lang.translate("um"), 40),
				new TableColumn(Basic.lang.translate("price"), 80),
				new TableColumn(Basic.lang.translate("total"), 80) });
	}

	/**
	 * Columns 0, 1 and 3 are text; every other index, including out-of-range ones, reports
	 * BigDecimal.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
			case 1:
			case 3:
				return String.class;
			default:
		}
		return BigDecimal.class;
	}

	public Object getValueAt( int rowIndex, int columnIndex ) {
		if ((rowIndex >= 0) && (rowIndex < getRowCount())) {
			final VentaDet value = (VentaDet) rows.get(rowIndex);
			switch ( columnIndex ) {
				case 0: // product code
					return value.getProduct().getCode();
				case 1: // product
					// While a description mode is active, the product text comes from that mode
					// instead of the plain name.
					if ( AppContext.current.descriptionMode.isActive() )
						return value.getProduct().getDescription ( AppContext.current.descriptionMode );
					else
						return value.getProduct().getName();
				case 2: // count
					// The scale comes from the configured quantity format; with 3 decimals, a
					// quantity of 2.5 shows as 2.500.
					return value.getQuantity().setScale( AppContext.current.quantityFormat.getDecimals(), RoundingMode.HALF_UP );
				case 3: // um
					return value.getUnit() == null ? "" : value.getUnit().getUnitName();
				case 4: // price
					// Money cells round half up to two places, so 10.005 shows as 10.01.
					return value.getUnitPrice().setScale( 2, RoundingMode.HALF_UP );
				case 5: // total
					return value.getTotal().setScale( 2, RoundingMode.HALF_UP );
			}
		}
		// Rows outside the list and unknown columns yield an empty string.
		return "";
	}

	protected Comparator createComparator() {
		return new SaleDetailsComparator(sortColumn, sortAscending);
	}

	protected List<Integer> getSortColumns() {
		return Arrays.asList(new Integer[] { Integer.valueOf(1) });
	}
}
