/*
 * Pairs a table model with the CashCutTable that shows it, so callers replace the rows in one
 * call. setItems first stores the list in the model and then tells the table that all of its data
 * changed, so it redraws. getTable and getView return the same table.
 */
package com.fenvolio.bspos.report2;

import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.table.BaseTableModel;

import java.util.List;

import javax.swing.event.TableModelEvent;

public class ListTableBinding {

    private final BaseTableModel model;
    private final CashCutTable table;

    public ListTableBinding(BaseTableModel model, 
            CashCutTable table)
    {
        this.model = model;
        this.table = table;
    }

    /**
     * @return the table
     */
    public CashCutTable getTable() {
        return table;
    }

    public CashCutTable getView() {
        return table;
    }

    public void setItems(List items) {
        model.setRows(items);
        // A TableModelEvent built from only the model marks every row as changed, so the table
        // reloads everything.
        table.tableChanged(new TableModelEvent(model));
    }

}
