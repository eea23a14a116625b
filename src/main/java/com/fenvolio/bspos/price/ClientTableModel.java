/*
 * Table model that shows a list of Cliente records in three columns, id, name and email, each
 * header translated and given a number: 100, 350 and 150.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

/**
 * Table model for displaing a list of clients
 */
public class ClientTableModel extends BaseTableModel {

    /**
     * Sets columns for table
     */
    public ClientTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.translator.translate("id"), 100),
            new TableColumn(Basic.translator.translate("name"), 350),
            new TableColumn(Basic.translator.translate("email"), 150),});
    }
    /**
     * Determines table cell value type
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            // The id column reports Integer and every other column String, so JTable can pick a
            // renderer to suit each type.
            return Integer.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int rw, int cl) {
        // A row index outside 0 to getRowCount() minus 1 gives an empty string instead of failing.
        if (rw < 0 || rw >= this.getRowCount()) {
            return "";
        } else {
            // The cast expects every item in the model to be a Cliente; a column past 2 gives
            // null.
            Cliente cliente = (Cliente) getItem(rw);
            switch (cl) {
                case 0:
                    return cliente.getId();
                case 1:
                    return cliente.getName();
                case 2:
                    return cliente.getEmail();
                default:
                    return null;
            }
        }
    }
}
