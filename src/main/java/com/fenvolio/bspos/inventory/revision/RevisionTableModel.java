/*
 * Supplies the rows of the revision list: id, person in charge, status, date and type of each
 * InventarioRevision. Status and type are stored as keys and shown through the Inside bundle.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.propsbs.persist.InventarioRevision;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

/**
 * Table model listing inventory revisions.
 */
public class RevisionTableModel extends BaseTableModel {
    
    public RevisionTableModel() {
        super(new TableColumn[] {
            new TableColumn(Basic.bundle.translate("id"), 60),
            new TableColumn(Basic.bundle.translate("in charge"), 60),
            new TableColumn(Basic.bundle.translate("status"), 60),
            new TableColumn(Basic.bundle.translate("date"), 60),
            new TableColumn(Basic.bundle.translate("type"), 60)
        });
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list, such as -1, yields an empty string.
        if(row < 0  || row >= getRowCount()) return "";
        InventarioRevision rev = (InventarioRevision) getRow(row);
        switch(column) {
            case 0:
                return rev.getId();
            case 1:
                return rev.getResponsible();
            case 2:
                return Inside.bundle.translate(rev.getStatus());
            case 3:
                // A new formatter is built on each call because a SimpleDateFormat keeps mutable
                // state and must not be shared across threads; day and month are padded to two
                // digits.
                return new SimpleDateFormat("dd/MM/yyyy").format(rev.getDate());
            case 4:
                return Inside.bundle.translate(rev.getType());
            default:
                return null;
        }
    }



}
