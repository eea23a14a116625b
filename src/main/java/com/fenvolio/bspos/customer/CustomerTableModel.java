/*
 * Lists members in a four-column table of id, name, street and active status, with headers
 * localized through Basic and given fixed widths.
 */
package com.fenvolio.bspos.customer;

import com.fenvolio.propsbs.persist.Socio;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class CustomerTableModel extends EntityForm{
	public CustomerTableModel() {
		super(new TableColumn[]{
			new TableColumn(Basic.instance.text("id"), 50), 
			new TableColumn(Basic.instance.text("name"), 200),
			new TableColumn(Basic.instance.text("street"), 50), 
			new TableColumn(Basic.instance.text("status"), 50)});
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Indexes must stay in step with the header order in the constructor; id is reported as
		// Integer and status as Boolean.
		switch (columnIndex) {
			case 0: return Integer.class;
			case 3: return Boolean.class;
			default: return String.class;
		}
	}
	@Override public Object getValueAt(int rowIndex, int columnIndex) {
		// An out-of-range row yields an empty string rather than an exception, and an unknown
		// column yields null.
		if(rowIndex < 0 || rowIndex >= getRowCount()) return "";
		Socio customer = (Socio)getRow(rowIndex);
		switch(columnIndex){
		case 0: return customer.getId();
		case 1: return customer.getName();
		case 2: return customer.getStreet();
		case 3: return customer.isActive();
		default: return null;
		}
	}
}
