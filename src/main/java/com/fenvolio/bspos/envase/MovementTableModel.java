/*
 * Table model for container movements. Each row is a Movement shown as date, client, container
 * product, translated type, quantity and reference. Formatting is done per cell in getValueAt.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.propsbs.report.envase.Movement;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/** Movimientos de envases (prestamos y devoluciones a clientes); el ultimo renglon lleva el total. */
public class MovementTableModel extends BaseTableModel {

    public MovementTableModel() {
        super(new TableColumn[]{
                    new TableColumn(Basic.bundle.getText("date"), 120),
                    new TableColumn(Basic.bundle.getText("client"), 250),
                    new TableColumn(Basic.bundle.getText("wrapping"), 250),
                    new TableColumn(Basic.bundle.getText("type"), 80),
                    new TableColumn(Basic.bundle.getText("quantity"), 80),
                    new TableColumn(Basic.bundle.getText("sale"), 80)
                });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the quantity column is numeric; every other column, including the already formatted
        // date, is text.
        if (columnIndex == 4) {
            return BigDecimal.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows give an empty string.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        Movement m = (Movement) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                // Day/month/year with 24-hour time; a missing date shows blank.
                return m.getDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(m.getDate());
            case 1:
                return m.getClient();
            case 2:
                return m.getProduct();
            case 3:
                // The type code is used as the bundle key, and a null type shows blank.
                return m.getType() == null ? "" : Basic.bundle.getText(m.getType());
            case 4:
                // The quantity is returned as stored, with no rounding.
                return m.getAmount();
            case 5:
                return m.getReference();
            // Unknown column indexes show blank.
            default:
                return "";
        }
    }
}
