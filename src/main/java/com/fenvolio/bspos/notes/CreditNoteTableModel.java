/*
 * Table model for the credit note list, with three columns: date, provider and amount. Each column
 * is 100 wide with a translated header, and the rows are ProveedorNotaCredito objects held by
 * BaseTableModel.
 */
package com.fenvolio.bspos.notes;

import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class CreditNoteTableModel extends BaseTableModel
{

	public CreditNoteTableModel()
	{
		super(new TableColumn[] {
				new TableColumn(Basic.texts.translate("date"), 100),
				new TableColumn(Basic.texts.translate("provider"), 100),
				new TableColumn(Basic.texts.translate("amount"), 100),
		});
	}

	/**
	 * Only the amount column reports BigDecimal, so the table can render it as a number; the other
	 * columns are text.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case 2:
			return BigDecimal.class;
		default:
			return String.class;
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// A row index out of range returns an empty string instead of failing on the lookup.
		if(rowIndex < 0 || rowIndex >= getRowCount())
			return "";
		ProveedorNotaCredito creditNote = (ProveedorNotaCredito)getRow(rowIndex);
		switch(columnIndex)
		{
		// Formats the date as a two-digit day, a two-digit month and a four-digit year, separated
		// by slashes.
		case 0: return new SimpleDateFormat("dd/MM/yyyy").format(creditNote.getDate());
		case 1: return creditNote.getProviderName();
		case 2: return creditNote.getAmount();
		}
		// Any column index other than 0, 1 or 2 returns null.
		return null;
	}

}
