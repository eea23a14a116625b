/*
 * Table model that lists advertising records in a name column and a status column. The status is
 * typed Boolean, so a JTable with default renderers draws it as a checkbox.
 */
package com.fenvolio.bspos.advertising;

import com.fenvolio.propsbs.persist.Publicidad;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

@SuppressWarnings("serial")
public class AdvertisingTableModel extends EntityForm {
	
	public AdvertisingTableModel() {
		super(new TableColumn[] {
			new TableColumn(Basic.bundle.text("name"), 100),
			new TableColumn(Basic.bundle.text("status"), 50)
		});
	}	
	
	/**
	 * Get the proper class type by the column index provided
	 * @param column the index of the column
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		if(column == 1)
			return Boolean.class;
		return String.class;
	}	
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index out of range yields an empty string instead of throwing.
		if(rowIndex < 0 || rowIndex >= this.getRowCount()) return "";
		Publicidad lista = (Publicidad)getRowAt(rowIndex);
		switch(columnIndex) {
		case 0: return lista.getName();
		case 1: return lista.isActive();
		}
		// Any column other than 0 or 1 gives null.
		return null;
	}	

}
