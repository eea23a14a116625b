/*
 * Table model for the lines of a finished sale. Each row is a VentaDet. Code, name and batch come
 * from its product and inventory entry. Quantity, unit price and total are rounded for display.
 */
package com.fenvolio.bspos.sale.view;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

/** Los renglones de una venta hecha: clave, producto (su observacion con doble clic), lote, cantidad, precio, total. */
public class DetailTableModel extends BaseTableModel {

    private static final long serialVersionUID = 1L;

    public DetailTableModel() {
        super(new TableColumn(Basic.INSTANCE.translate("code"), 80), new TableColumn(Basic.INSTANCE.translate("product"), 300),
                new TableColumn(Basic.INSTANCE.translate("batch"), 90), new TableColumn(Basic.INSTANCE.translate("quantity"), 70),
                new TableColumn(Basic.INSTANCE.translate("price"), 80), new TableColumn(Basic.INSTANCE.translate("total"), 80));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 3 to 5 (quantity, price, total) report BigDecimal so the table treats them as
        // numbers. The first three columns report text.
        return column >= 3 ? BigDecimal.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        VentaDet d = getRow(row);
        switch (column) {
            case 0:
                return d.getProduct().getCode();
            case 1:
                return d.getProduct().getName();
            case 2:
                // A line with no inventory entry, or whose inventory has no batch, shows an empty
                // string rather than null.
                return d.getEntry() == null || d.getEntry().getInventory().getBatch() == null ? "" : d.getEntry().getInventory().getBatch();
            case 3:
                // Rounds to two decimals with HALF_UP for display only, e.g. 2.345 shows as 2.35;
                // the stored value is unchanged.
                return d.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 4:
                return d.getUnitPrice().setScale(2, RoundingMode.HALF_UP);
            // Column 5 and any other index outside 0 to 4 fall here and show the line total.
            default:
                return d.getTotal().setScale(2, RoundingMode.HALF_UP);
        }
    }
}
