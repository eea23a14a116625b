/*
 * Shows found posts in two columns: the name as text and the active flag as a Boolean.
 */
package com.fenvolio.bspos.post;

import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;

public class PostTableModel extends EntityForm {
    public PostTableModel()  {
        super(new TableColumn[] {
            new TableColumn(Basic.text.get("name"), 250),
            new TableColumn(Basic.text.get("status"), 50)
        } );
    }

    /**
     * Column 1 reports Boolean so a JTable draws the active flag as a checkbox; all other columns
     * are strings.
     */
    public Class<?> getColumnClass(int column) {
        if(column==1)
            return Boolean.class;
        else
            return String.class;
    }

    /**
     * Rows out of range give an empty string; columns other than 0 and 1 give null.
     */
    public Object getValueAt(int row, int column) {
        if(row<0 || row>=getRowCount())
            return "";

        Puesto data = (Puesto)getItem(row);
        switch(column)
        {
            case 0: return data.getName();
            case 1: return data.isActive();
        }
        return null;
    }

}
