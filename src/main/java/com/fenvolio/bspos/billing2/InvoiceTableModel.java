/*
 * Presents bill records (BillRow) in thirteen columns. Dates are formatted as day/month/year with
 * hours and minutes, type, status and pay condition go through the Inside translator, and totals
 * are rounded to two decimals. The folio column is hidden, only the UUID column reports editable,
 * and sorting uses an ItemComparator built from the base model's sort column and direction.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class InvoiceTableModel extends BaseTableModel {

	public InvoiceTableModel() {

		super(new ColumnSpec[]{
				new ColumnSpec(Basic.INSTANCE.text("version"), 20),
				new ColumnSpec(Basic.INSTANCE.text("emission"), 60),
				new ColumnSpec(Basic.INSTANCE.text("ringing"), 60),
				new ColumnSpec(Basic.INSTANCE.text("client id"), 40),
				new ColumnSpec(Basic.INSTANCE.text("client"), 200),
				new ColumnSpec(Basic.INSTANCE.text("issuing"), 60),
				new ColumnSpec(Basic.INSTANCE.text("receiver"), 60),
				new ColumnSpec(Basic.INSTANCE.text("uuid"), 10),
				new ColumnSpec(Basic.INSTANCE.text("type"), 40),
				new ColumnSpec(Basic.INSTANCE.text("status"), 40),
				new ColumnSpec(Basic.INSTANCE.text("pay condition"), 40),
				new ColumnSpec(Basic.INSTANCE.text("folio"), 40),
				new ColumnSpec(Basic.INSTANCE.text("total"), 80)
		});
	}


	/**
	 * Column 3 (client id) is typed as Integer and column 12 (total) as BigDecimal; all other
	 * columns are treated as strings.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 3:
			return Integer.class;
		case 12:
			return BigDecimal.class;
		default:
			return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 7;
	}


	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		// An out-of-range row yields an empty string instead of throwing.
		if (rowIndex < 0 || rowIndex >= getRowCount()) return "";

		BillRow bill = (BillRow) getItem(rowIndex);

		switch (columnIndex) {
		case 0:
			return bill.getVersion();
		case 1:
			return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(bill.getEmissionDate());
		case 2:
			// The stamp date can be missing, in which case the cell is null and shows blank,
			// whereas the emission date is always formatted.
			return bill.getStampDate()==null?null:new SimpleDateFormat("dd/MM/yyyy HH:mm").format(bill.getStampDate());
		case 3:
			return bill.getClientId();
		case 4:
			return bill.getClientName();
		case 5:
			return bill.getIssuer();
		case 6:
			return bill.getReceiver();
		case 7:
			return bill.getUuid();
		case 8:
			return Inside.INSTANCE.text(bill.getType());
		case 9:
			return Inside.INSTANCE.text(bill.getStatus());
		case 10:
			// A missing pay condition is shown as a blank cell rather than being translated.
			return bill.getPayCondition()==null?null:Inside.INSTANCE.text(bill.getPayCondition());
		case 11:
			return bill.getFolio();
		case 12:
			if (bill.getTotal()==null) return null;
			// Rounds half-up to two places, so 1234.565 shows as 1234.57.
			return bill.getTotal().setScale(2, RoundingMode.HALF_UP);
		default:
			return null;
		}
	}

	/**
	 * sortColumn and sortAscending are inherited from the base model.
	 */
	protected Comparator createSortComparator() {
		return new ItemComparator(sortColumn, sortAscending);
	}


	protected List<Integer> getHiddenColumns() {

		// Column 11 (folio) is hidden, although getValueAt still serves it.
		return Arrays.asList(11);
	}

	/**
	 * Narrows the inherited row accessors to BillRow through unchecked casts.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public BillRow getRow(int row) {
		return super.getRow(row);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<BillRow> getRows() {
		return super.getRows();
	}
}
