package com.fenvolio.propsbs.restaurant.service;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.service.model.TakeoutOrder;

/** Los pedidos para llevar: ordenes (comanda) de la sucursal sin mesa, numeradas por sucursal. */
public class TakeoutService {

    /** Los pedidos para llevar pendientes de la sucursal: sin cuenta o con cuenta por pagar. */
    public List<TakeoutOrder> findTakeoutOrders(int branchId) throws AppException {
        List<TakeoutOrder> orders = new ArrayList<>();
        // Only orders without a table count as takeout. RestaurantService.OPEN is appended right
        // after "AND" with no space, so it must begin with its own leading space.
        for (Object[] r : RestaurantService.rows("SELECT o.id, o.numero, o.fecha, o.cuenta_id, m.nombre, o.total FROM comanda o"
                + " LEFT JOIN mesero m ON m.id = o.mesero_id WHERE o.mesa_id IS NULL AND o.sucursal_id = ?1 AND"
                + RestaurantService.OPEN + " ORDER BY o.numero", branchId)) {
            // The indexes follow the SELECT column order. cuenta_id stays null until the order has
            // a bill, and the waiter name is null when the LEFT JOIN finds no waiter.
            orders.add(new TakeoutOrder(((Number) r[0]).longValue(), ((Number) r[1]).intValue(), ((Timestamp) r[2]).toLocalDateTime(),
                    r[3] == null ? null : ((Number) r[3]).longValue(), (String) r[4], (BigDecimal) r[5]));
        }
        return orders;
    }

    /** Da de alta un pedido para llevar del mesero, con el siguiente numero de la sucursal. */
    public void createOrder(int branchId, int waiterId) throws AppException {
        // The number is MAX + 1 over this branch's takeout orders only, so the first is 1 and
        // table orders do not share this sequence.
        AppContext.persistence.execute(em -> RestaurantService.update(em, "INSERT INTO comanda(sucursal_id, mesero_id, numero)"
                + " SELECT ?1, ?2, COALESCE(MAX(numero), 0) + 1 FROM comanda WHERE sucursal_id = ?1 AND mesa_id IS NULL", branchId, waiterId));
    }
}
