/*
 * Table model for the price list lookup with four columns: name, increase, discount and active
 * status.
 */
package com.fenvolio.bspos.pricelist;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class PriceListTableModel extends EntityForm
{

	public PriceListTableModel()
	{
		super(new TableColumn[] {
				new TableColumn(Basic.INSTANCE.translate("name"),       250),
				new TableColumn(Basic.INSTANCE.translate("increase"),   50),
				new TableColumn(Basic.INSTANCE.translate("discount"),   50),
				new TableColumn(Basic.INSTANCE.translate("status"),     50)
		});
	}
	
	@Override
	public Class<?> getColumnClass(int column)
	{
		// Column 3 is Boolean; columns 1 and 2, and any index not listed, are BigDecimal.
		switch (column)
		{
		case 0: return String.class;
		case 3: return Boolean.class;
		default: return BigDecimal.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Rows are read through getRow; an out-of-range index gives an empty string instead of
		// null.
		if( (rowIndex>=0) && (rowIndex<getRowCount()) )
		{
			com.fenvolio.propsbs.persist.ListaDePrecio l=(com.fenvolio.propsbs.persist.ListaDePrecio)getRow(rowIndex);
			switch(columnIndex)
			{
			case 0: return l.getName();
			case 1: return l.getIncrease();
			case 2: return l.getDiscount();
			case 3: return l.isActive();
			default: return null;
			}
		}
		return "";
	}
}
