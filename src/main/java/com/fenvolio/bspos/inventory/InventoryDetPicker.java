package com.fenvolio.bspos.inventory;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

/**
 * Elige el lote del que sale la mercancia: las entradas a los lotes del producto en el almacen que vienen
 * del pedido de compra (null: los lotes sin pedido) y aun tienen existencia.
 */
public class InventoryDetPicker extends EntryPicker {

    private static final long serialVersionUID = 1L;

    /** En el almacen de la sesion (la venta de mostrador); la cantidad vendida no limita los lotes mostrados. */
    public InventoryDetPicker(PedidoDeCompra order, Producto product, BigDecimal quantity) {
        this(order, product, com.fenvolio.propsbs.context.AppContext.current.warehouse);
    }

    /**
     * The lots are loaded before completeSetup(). If the lookup fails, the error is shown and the
     * picker still opens with no rows.
     */
    public InventoryDetPicker(PedidoDeCompra order, Producto product, Almacen warehouse) {
        super(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("batch"), 120),
                new TableColumn(Basic.bundle.translate("elaboration date"), 100),
                new TableColumn(Basic.bundle.translate("expiration date"), 100),
                new TableColumn(Basic.bundle.translate("entry"), 80),
                new TableColumn(Basic.bundle.translate("stock"), 80) });
        try {
            setEntries(InventarioDet.findByOrder(order, product, warehouse));
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        completeSetup();
    }

    @Override
    protected Class<?> getColumnClass(int column) {
        // Columns 3 and 4 (entry quantity and lot stock) are BigDecimal so they render as numbers.
        // The other columns are text.
        return column >= 3 ? BigDecimal.class : String.class;
    }

    @Override
    protected Object getCell(InventarioDet entry, int column) {
        switch (column) {
            case 0:
                // A lot without a batch shows an empty cell instead of null.
                return entry.getInventory().getBatch() == null ? "" : entry.getInventory().getBatch();
            case 1:
                return format(entry.getInventory().getElaborationDate());
            case 2:
                return format(entry.getInventory().getExpirationDate());
            case 3:
                // Column 3 is this entry's own quantity. Column 4 is the remaining stock of the
                // whole lot.
                return scale(entry.getQuantity());
            case 4:
                return scale(entry.getInventory().getQuantity());
            default:
                return null;
        }
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("select batch");
    }
}
