/*
 * Table model for MermaDet rows in five columns: product code, product name, quantity, unit price
 * and line total. Columns 2 to 4 report BigDecimal and the rest report String. Every number is
 * rounded HALF_UP to two places for display. The line total is computed from the unrounded
 * quantity and price and only then rounded. With quantity 1.005 and price 10.00, the row shows
 * 1.01 and 10.00 but a total of 10.05, so the shown total does not always equal the product of the
 * shown cells. Out-of-range rows give "" and unknown columns give null.
 */
package com.fenvolio.bspos.ullage;

import com.fenvolio.propsbs.persist.MermaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MermaDetTableModel extends BaseTableModel {

    /**
     * Columns:
     *
     * 0 Codigo 80px
     *
     * 1 Producto 250px
     *
     * 2 Cantidad 80px
     *
     * 3 Precio Unitario 80px
     *
     * 4 Totales 80px
     *
     */
    public MermaDetTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.translate("code"), 80),
            new TableColumn(Basic.bundle.translate("product"), 250),
            new TableColumn(Basic.bundle.translate("quantity"), 80),
            new TableColumn(Basic.bundle.translate("unit price"), 80),
            new TableColumn(Basic.bundle.translate("total"), 80)});
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Quantity, unit price and total are numeric; code and name fall through to String.
        switch (column) {
            case 2:
            case 3:
            case 4:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Rows outside the current row list give "" instead of an exception.
        if (row < 0 || row >= getRowCount()) {
            return "";
        }

        MermaDet r = (MermaDet) getRow(row);

        switch (column) {
            case 0:
                // Code and name are read through the row's product, so each MermaDet is expected
                // to carry one.
                return r.getProduct().getCode();
            case 1:
                return r.getProduct().getName();
            case 2:
                return r.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 3:
                return r.getUnitPrice().setScale(2, RoundingMode.HALF_UP);
            case 4:
                // The multiplication uses the full-precision values; rounding happens once at the
                // end.
                return r
                        .getUnitPrice()
                        .multiply(r.getQuantity())
                        .setScale(2, RoundingMode.HALF_UP);

        }

        return null;
    }
}
