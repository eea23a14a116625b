/*
 * Table model that shows routes as rows with name, description and active-status columns, reading
 * each row's Ruta from the base class by index.
 */
package com.fenvolio.bspos.route2;

import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class RouteTableModel extends EntityForm {

	public RouteTableModel() {
		super(
			new TableColumn[] {
				new TableColumn(Basic.instance.get("name"), 100),
				new TableColumn(Basic.instance.get("description"), 250),
				new TableColumn(Basic.instance.get("status"), 50)
			}
		);
	}

	@Override
	public Class<?> getColumnClass(int mColIndex) {
		switch(mColIndex) {
			
			// The status column reports Boolean so that a JTable draws it as a check box; every
			// other column is text.
			case 2:
				return Boolean.class;
			default:
				return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows outside 0 to getRowCount()-1 yield an empty string instead of failing; an unknown
		// column index yields null.
		if(rowIndex<0 || rowIndex>=getRowCount())
			return "";
		Ruta r = (Ruta) getEntity(rowIndex);
		switch(columnIndex) {
			case 0:
				return r.getName();
			case 1:
				return r.getDescription();
			case 2:
				return r.getActive();
		}
		return null;
	}
}
