/*
 * Adapts a list of AccountLine items to a seven-column table of provider account entries, with the
 * dates in day/month/year form, a translated type, the provider code and name, and three amounts
 * rounded to two decimals. getColumnClass tells the table which columns hold text and which hold
 * BigDecimal, and getValueAt reads each cell from the row's line.
 */
package com.fenvolio.bspos.purchases;

import com.fenvolio.propsbs.account.AccountLine;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

@SuppressWarnings("serial")
public class PurchaseTableModel extends BaseTableModel
{
	
	public PurchaseTableModel()
	{
		super(
				new TableColumn[]
				{
						new TableColumn(Basic.texts.translate("date"), 80), 
						new TableColumn(Basic.texts.translate("type"), 80),
						new TableColumn(Basic.texts.translate("due date"), 80),
						new TableColumn(Basic.texts.translate("provider"), 350), 
						new TableColumn(Basic.texts.translate("total"), 60),
						new TableColumn(Basic.texts.translate("compost"), 60),
						new TableColumn(Basic.texts.translate("balance"), 60) 
				});
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Columns 0 to 3 are text, and every other index, including out-of-range ones, reports
		// BigDecimal.
		switch (columnIndex)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return String.class;
		}
		return BigDecimal.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// An out-of-range row yields an empty string instead of reaching getItem.
		if (rowIndex < 0 || rowIndex >= this.getRowCount()) return "";
		
		AccountLine line = (AccountLine) getItem(rowIndex);
		
		switch (columnIndex)
		{
			case 0: return new SimpleDateFormat("dd/MM/yyyy").format(line.getDate());
			case 1: return Basic.texts.translate(line.getType());
			case 2: 
				// A line without a due date leaves the cell empty instead of formatting null.
				if (line.getDueDate() == null) return null;
				return new SimpleDateFormat("dd/MM/yyyy").format(line.getDueDate());
			case 3: return line.getProviderCode() + " " + line.getProviderName();
			case 4: return line.getTotal().setScale(2, RoundingMode.HALF_UP);
			case 5: return line.getPaidAmount().setScale(2, RoundingMode.HALF_UP);
			// The balance is total minus paid amount, e.g. 100.00 - 40.00 = 60.00, and HALF_UP
			// turns 12.345 into 12.35.
			case 6: return line.getTotal().subtract(line.getPaidAmount()).setScale(2, RoundingMode.HALF_UP);
		}
		return null;
	}
	
}
