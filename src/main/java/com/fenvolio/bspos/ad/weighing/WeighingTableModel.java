/*
 * Presents PesoDet rows held by ColumnTableModel as seven columns with translated headers and
 * fixed widths. Each numeric value is formatted for display at the moment its cell is read.
 */
package com.fenvolio.bspos.ad.weighing;

import com.fenvolio.propsbs.persist.PesoDet;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ColumnTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeighingTableModel extends ColumnTableModel {

    public WeighingTableModel() {
        super(new ColumnSpec[]{new ColumnSpec(Basic.instance.get("code"), 100),
                new ColumnSpec(Basic.instance.get("product"), 250),
                new ColumnSpec(Basic.instance.get("container"), 40),
                new ColumnSpec(Basic.instance.get("gross"), 80),
                new ColumnSpec(Basic.instance.get("clean"), 80),
                new ColumnSpec(Basic.instance.get("average"), 80),
                new ColumnSpec(Basic.instance.get("price"), 80)});
    }

    /**
     * Rows outside the model yield an empty string instead of failing. Values are rounded half-up
     * for display only: a gross of 12.345 shows as 12.35, 2.5 containers show as 3, and a line
     * with no container value shows 0.
     */
    @Override
    public Object getValueAt(int row, int column) {
        if (row >= 0 && row < getRowCount()) {
            PesoDet det = (PesoDet) getRow(row);
            switch (column) {
                case 0:
                    return det.getProducto().getCodigo();
                case 1:
                    return det.getProducto().getNombre();
                case 2:
                    return det.getEnvases() != null ? det.getEnvases().setScale(0, RoundingMode.HALF_UP) : 0;
                case 3:
                    return det.getBruto().setScale(2, RoundingMode.HALF_UP);
                case 4:
                    return det.getLimpio().setScale(2, RoundingMode.HALF_UP);
                case 5:
                    return det.getPromedio().setScale(2, RoundingMode.HALF_UP);
                case 6:
                    return det.getPrecio().setScale(2, RoundingMode.HALF_UP);
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Columns 2 to 6 are declared BigDecimal, so JTable picks its number renderer for them.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }
}
