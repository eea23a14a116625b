/*
 * Turns EnvaseRelacion rows into seven table columns: two flags, then the product code and name,
 * the wrapping code and name, and the tare. The column classes tell the table to show the flags as
 * booleans and the tare as a BigDecimal. Each cell is read from the stored row when it is
 * requested.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class EnvaseRelacionTableModel extends BaseTableModel {

    public EnvaseRelacionTableModel() {
        // The two "code" columns are different: index 2 is the product's code and index 4 is the
        // wrapping's code.
        super(new TableColumn[]{
                    new TableColumn(Basic.bundle.getText("ask"), 60),
                    new TableColumn(Basic.bundle.getText("automatic"), 60),
                    new TableColumn(Basic.bundle.getText("code"), 60),
                    new TableColumn(Basic.bundle.getText("product"), 250),
                    new TableColumn(Basic.bundle.getText("code"), 60),
                    new TableColumn(Basic.bundle.getText("wrapping"), 250),
                    new TableColumn(Basic.bundle.getText("tare"), 60)
                });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The indexes here must match those in getValueAt: 0 and 1 are booleans, 6 is the tare,
        // and every other column is text.
        switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return Boolean.class;
            case 6:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside 0..getRowCount()-1 gives an empty string for any column, including the
        // boolean and BigDecimal ones.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        EnvaseRelacion r = (EnvaseRelacion) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return r.getPreguntar();
            case 1:
                return r.getAutomatico();
            case 2:
                // Columns 2–5 go through the related Producto and Envase, so each row needs both
                // of them set.
                return r.getProducto().getCodigo();
            case 3:
                return r.getProducto().getNombre();
            case 4:
                return r.getEnvase().getCodigo();
            case 5:
                return r.getEnvase().getNombre();
            case 6:
                return r.getTara();
            default:
                return "";
        }
    }
}
