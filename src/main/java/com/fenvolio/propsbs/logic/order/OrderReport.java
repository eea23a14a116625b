package com.fenvolio.propsbs.logic.order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.prefs.UserPreferences;

/** Los renglones impresos de uno o varios pedidos: por producto, el pedido, su clave, nombre, cantidad, precio y observacion. */
public class OrderReport {

    private final List<Pedido> orders;
    private final List<Map<String, ?>> rows = new ArrayList<>();

    /** @param settings la configuracion de reportes de la sesion (el pedido no toma nada de ella) */
    public OrderReport(List<Pedido> orders, UserPreferences settings) {
        this.orders = orders;
    }

    /** Lee de la base de datos los productos de cada pedido. */
    public void generate() throws AppException {
        // Cleared first so calling generate again does not duplicate rows.
        rows.clear();
        for (Pedido order : orders) {
            for (PedidoDet d : PedidoDet.forOrder(order)) {
                // A HashMap keeps no key order; the report reads the fixed upper-case keys.
                Map<String, Object> row = new HashMap<>();
                // The order id, not its daily number.
                row.put("ORDER", order.getId());
                row.put("CODE", d.getProduct().getCode());
                row.put("NAME", d.getProduct().getName());
                row.put("QUANTITY", d.getQuantity());
                row.put("PRICE", d.getPrice());
                row.put("NOTES", d.getNotes());
                rows.add(row);
            }
        }
    }

    public List<Map<String, ?>> getRows() {
        // The live list; the next generate clears it.
        return rows;
    }
}
