package com.fenvolio.bspos.inventory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

/**
 * Elige el pedido de compra del que sale la mercancia: un renglon por pedido con existencia del producto en
 * el almacen (la primera entrada de sus lotes; los lotes sin pedido forman un renglon). La entrada elegida
 * ({@code getSelection()}) lleva al pedido por {@code getInventory().getOrder()}.
 */
public class OrderLinePicker extends EntryPicker {

    private static final long serialVersionUID = 1L;

    /** Existencia por pedido (null: los lotes sin pedido). */
    private final Map<Integer, BigDecimal> stock = new HashMap<>();

    /** En el almacen de la sesion (la venta de mostrador); la cantidad vendida no limita los pedidos mostrados. */
    public OrderLinePicker(Producto product, BigDecimal quantity) {
        this(product, com.fenvolio.propsbs.context.AppContext.current.warehouse);
    }

    public OrderLinePicker(Producto product, Almacen warehouse) {
        super(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("order"), 70),
                new TableColumn(Basic.bundle.translate("date"), 90),
                new TableColumn(Basic.bundle.translate("provider"), 220),
                new TableColumn(Basic.bundle.translate("stock"), 90) });
        try {
            // Sums the stock of every lot of the product in this warehouse, keyed by order id.
            // Lots with a null quantity are skipped. For example, two lots of order 15 holding 4
            // and 6 give 10. The HashMap accepts the null key, so lots without an order sum
            // together.
            for (Inventario lot : Inventario.findByProduct(product)) {
                if (warehouse.equals(lot.getWarehouse()) && lot.getQuantity() != null) {
                    stock.merge(orderId(lot.getOrder()), lot.getQuantity(), BigDecimal::add);
                }
            }
            List<InventarioDet> lines = InventarioDet.findOrderLines(product, warehouse);
            setEntries(lines);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
        completeSetup();
    }

    /**
     * The map key for an order is its id, or null for lots without an order.
     */
    private static Integer orderId(PedidoDeCompra order) {
        return order == null ? null : order.getId();
    }

    @Override
    protected Class<?> getColumnClass(int column) {
        return column == 3 ? BigDecimal.class : String.class;
    }

    @Override
    protected Object getCell(InventarioDet entry, int column) {
        PedidoDeCompra order = entry.getInventory().getOrder();
        switch (column) {
            case 0:
                // "-" marks the row of lots without an order.
                return order == null ? "-" : String.valueOf(order.getId());
            case 1:
                return order == null ? "" : format(order.getDate());
            case 2:
                return order == null || order.getProvider() == null ? "" : order.getProvider().toString();
            case 3:
                // The stock column is the order's total over all its lots in the warehouse, not
                // the quantity of the row's entry.
                return scale(stock.get(orderId(order)));
            default:
                return null;
        }
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("select order");
    }
}
