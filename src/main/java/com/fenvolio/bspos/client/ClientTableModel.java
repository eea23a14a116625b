/*
 * Table model for the client list, with id, name, street, phone and status per Cliente row.
 * getColumnClass and getValueAt share the same column indexes, so the types they report have to
 * stay aligned.
 */
package com.fenvolio.bspos.client;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class ClientTableModel extends EntityForm
{
    public ClientTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.get("id"),50),
            new TableColumn(Basic.bundle.get("name"),200),
            new TableColumn(Basic.bundle.get("street"),50),
            new TableColumn(Basic.bundle.get("phone"),50),
            new TableColumn(Basic.bundle.get("status"),50),
        });
    }
    

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            // Id is reported as Integer and status as Boolean, matching the values returned for
            // columns 0 and 4; JTable's default renderers use these classes to choose how each
            // cell is drawn.
            case 0: return Integer.class;
            case 4: return Boolean.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside the model's range returns an empty string.
        if(rowIndex<0 || rowIndex>= getRowCount()) return "";
        Cliente entity = (Cliente) getItem(rowIndex);
        
        switch (columnIndex) {
            case 0: return entity.getId();
            case 1: return entity.getName();
            case 2: return entity.getStreet();
            case 3: return entity.getPhone();
            case 4: return entity.getStatus();
        }
        // Any column index other than 0 to 4 yields null.
        return null;
    }
}
