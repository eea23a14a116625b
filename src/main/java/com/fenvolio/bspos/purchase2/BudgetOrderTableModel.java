/*
 * Shows purchase-order budget records as a two-column table of observation text and amount, with
 * translated headers. The base model holds the rows; getValueAt casts each one to
 * PedidoDeCompraPresupuesto and reads the getter that matches the column.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsbs.persist.PedidoDeCompraPresupuesto;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class BudgetOrderTableModel extends BaseTableModel {

    public BudgetOrderTableModel() {
        super(new TableColumn[]{
                    new TableColumn(Basic.texts.translate("observation"), 200),
                    new TableColumn(Basic.texts.translate("amount"), 100),});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) return String.class;
        return BigDecimal.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index outside 0 to getRowCount()-1 yields an empty string. A valid row with a
        // column other than 0 or 1 falls through the switch and yields null.
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            PedidoDeCompraPresupuesto item = (PedidoDeCompraPresupuesto) getRow(rowIndex);
            switch (columnIndex) {
                case 0: {
                    return item.getObservation();
                }
                case 1: {
                    return item.getAmount();
                }
            }
        } else {
            return "";
        }
        return null;
    }
}
