/*
 * Table model for currency results, with five columns: code, name, purchase, sell and active
 * status. Each row is read from a Moneda held by the base class.
 */
package com.fenvolio.bspos.currency;

import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.RoundingMode;

public class CurrencyTableModel extends EntityForm
{
	public CurrencyTableModel()
	{
		super(new TableColumn[] { 
				new TableColumn(Basic.instance.text("code"), 100),
				new TableColumn(Basic.instance.text("name"), 300),
				new TableColumn(Basic.instance.text("purchase"), 100),
				new TableColumn(Basic.instance.text("sell"), 100),
				new TableColumn(Basic.instance.text("status"), 50)
		});
	}
	
	/**
	 * Column 4 reports Boolean so that a JTable renders the status as a checkbox; the other
	 * columns report String.
	 */
	public java.lang.Class<?> getColumnClass(int column) {
		if(column==4) return Boolean.class;
		
		return String.class;
	}
	public Object getValueAt(int row, int column)
	{
		// A row outside the table yields an empty string instead of an exception.
		if(row<0 || row >= getRowCount()) return "";
		
		Moneda cur = (Moneda) getRowObject(row);
		switch(column)
		{
		case 0:
			return cur.getCode();
		case 1:
			return cur.getName();
		// Amounts show at two decimals, rounding half up, so 2.675 becomes 2.68; a missing amount
		// yields null.
		case 2:
			if(cur.getPurchase() != null)
				return cur.getPurchase().setScale(2, RoundingMode.HALF_UP);
			return null;
		case 3:
			if(cur.getSell() != null)
				return cur.getSell().setScale(2, RoundingMode.HALF_UP);
			return null;
		case 4:
			return cur.isActive();
		}
		
		// Any column number other than 0 to 4 yields null.
		return null;
	}
}
