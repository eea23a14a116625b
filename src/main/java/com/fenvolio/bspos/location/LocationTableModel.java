/*
 * Table model that shows a location's name and active flag in two columns, 200 and 50 wide.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class LocationTableModel extends EntityForm {
    public LocationTableModel() {
        super(new TableColumn[] {new TableColumn(Basic.bundle.get("name"), 200), new TableColumn(Basic.bundle.get("status"), 50)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Any index other than 0 reports Boolean, so a table using default renderers shows the
        // status as a checkbox.
        return columnIndex == 0?String.class:Boolean.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows yield an empty string instead of throwing.
        if(rowIndex<0 || rowIndex>=getRowCount())return "";
        Ubicacion location = (Ubicacion)getRow(rowIndex);
        switch(columnIndex){
            case 0: return location.getNombre();
            case 1: return location.isActivo();
            default: return null;
        }
    }
}
