/*
 * Shows one day's expense-like records in a three-column table, reading each row as a
 * GastoPedidoDeCompra, a Nomina or otherwise a GastoGeneral. For each column it checks the row's
 * type with instanceof and calls that type's own getter, so one row list may mix the three kinds.
 * MovementsDialog fills it through setRows.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class MovementTableModel extends BaseTableModel {

    public MovementTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.language.translate("date"), 100),
            new TableColumn(Basic.language.translate("description"), 300),
            new TableColumn(Basic.language.translate("amount"), 100)
        });
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only column 0 is reported as text; columns 1 and 2 report BigDecimal.
        if (columnIndex == 0) {
            return String.class;
        }
        return BigDecimal.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range indexes give an empty string rather than an exception.
        if(rowIndex >= 0 && rowIndex < getRowCount()) {
            Object o = getRow(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Description
                    if (o instanceof GastoPedidoDeCompra) {
                        return ((GastoPedidoDeCompra)o).getDescription();
                    } else if (o instanceof Nomina) {
                        return ((Nomina)o).getDescription();
                    } else {
                        // Any row that is neither of the first two types is cast to GastoGeneral,
                        // so a row of any other type throws ClassCastException here.
                        return ((GastoGeneral) o).getDescription();
                    }
                case 1:
                    if (o instanceof GastoPedidoDeCompra) {
                        return ((GastoPedidoDeCompra) o).getDetail();
                    } else if (o instanceof Nomina) {
                        // Nomina has no detail, so this column shows an empty string for it.
                        return "";
                    } else {
                        return ((GastoGeneral) o).getDetail();
                    }
                case 2:
                    if (o instanceof GastoPedidoDeCompra) {
                        return ((GastoPedidoDeCompra)o).getAmount();
                    } else if (o instanceof Nomina) {
                        return ((Nomina)o).getAmount();
                    } else {
                        return ((GastoGeneral) o).getAmount();
                    }
                default:
                    return null;
            }
        } else {
            return "";
        }
    }
}
