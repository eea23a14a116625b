package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsbs.persist.ProduccionOrdenDet;
import com.fenvolio.propsbs.session.Session;

/**
 * Ordenes de produccion de la sucursal: "open" mientras se capturan (productos y, de cada uno, los componentes
 * no opcionales de su paquete por la cantidad), "active" al terminarse, lista para producirse, y "canceled".
 * Cada cambio se guarda al hacerse.
 */
public class OrderService {

    private final Session session;
    private ProduccionOrden order;
    private String type;

    public OrderService(Session session) {
        this.session = session;
    }

    public OrderService(ProduccionOrden order, Session session) throws AppException {
        this(session);
        // A null order leaves the service empty until process creates one.
        if (order != null) {
            reload(order.getId());
        }
    }

    public ProduccionOrden getOrder() {
        return order;
    }

    public List<ProduccionOrdenDet> getItems() {
        return order.getDetails();
    }

    /** Prepara una orden nueva del tipo context "type". */
    public void setup(Map context) {
        type = (String) context.get("type");
    }

    /** Guarda la orden nueva con el siguiente folio de su tipo en la sucursal. */
    public void process(Map context) throws AppException {
        // Single-element array so the lambda can hand the new id back out.
        int[] id = new int[1];
        // The folio is one more than the highest folio of the same type in the branch, or 1 when
        // there is none. It is computed in the same statement that inserts the row.
        AppContext.persistence.execute(em -> id[0] = ((Number) em.createNativeQuery("INSERT INTO produccion_orden(fecha, folio,"
                + " tipo, usuario_id, estatus, sucursal_id) SELECT now(), COALESCE(MAX(folio), 0) + 1, ?1, ?2, 'open', ?3"
                + " FROM produccion_orden WHERE tipo = ?1 AND sucursal_id = ?3 RETURNING id").setParameter(1, type)
                .setParameter(2, session.user.getId()).setParameter(3, session.branch.getId()).getSingleResult()).intValue());
        reload(id[0]);
    }

    public void addItem(ItemKey key) throws AppException {
        AppContext.persistence.execute(em -> {
            int line = ((Number) em.createNativeQuery("INSERT INTO produccion_orden_det(produccion_orden_id, producto_id, cantidad)"
                    + " VALUES (?1, ?2, ?3) RETURNING id").setParameter(1, order.getId()).setParameter(2, key.getProduct().getId())
                    .setParameter(3, key.getQuantity()).getSingleResult()).intValue();
            // Copies every non-optional component of the product's package, multiplied by the
            // ordered quantity. For example, 2 per package times 3 ordered gives 6. A product with
            // no package rows gets no components.
            em.createNativeQuery("INSERT INTO produccion_orden_det_comp(produccion_orden_det_id, producto_id, cantidad)"
                    + " SELECT ?1, producto_id, cantidad * ?2 FROM producto_paquete WHERE paquete_id = ?3 AND NOT opcional ORDER BY id")
                    .setParameter(1, line).setParameter(2, key.getQuantity()).setParameter(3, key.getProduct().getId()).executeUpdate();
        });
        reload(order.getId());
    }

    public void removeItem(OrderItem item) throws AppException {
        // Components go first because they refer to the line through produccion_orden_det_id.
        execute("DELETE FROM produccion_orden_det_comp WHERE produccion_orden_det_id = ?2", null, item.getId());
        execute("DELETE FROM produccion_orden_det WHERE id = ?2", null, item.getId());
    }

    /** La nueva cantidad del renglon; sus componentes cambian en proporcion. */
    public void setQuantity(BigDecimal quantity, ProduccionOrdenDet detail) throws AppException {
        // Components are scaled before the line changes, because the ratio divides by the line's
        // current quantity. For example, a line of 3 with a component of 6, set to 5, gives 6 * 5
        // / 3 = 10. Swapping the two statements would divide by the new quantity.
        execute("UPDATE produccion_orden_det_comp c SET cantidad = c.cantidad * ?1 / d.cantidad FROM produccion_orden_det d"
                + " WHERE d.id = c.produccion_orden_det_id AND d.id = ?2", quantity, detail.getId());
        execute("UPDATE produccion_orden_det SET cantidad = ?1 WHERE id = ?2", quantity, detail.getId());
    }

    /** Guarda la observacion (params "observation"). */
    public void update(Map params) throws AppException {
        execute("UPDATE produccion_orden SET observacion = ?1 WHERE id = ?2", params.get("observation"), order.getId());
    }

    /** Termina la captura con la observacion (params "observation"): la orden queda "active". */
    public void finish(Map params) throws AppException {
        execute("UPDATE produccion_orden SET observacion = ?1, estatus = 'active' WHERE id = ?2", params.get("observation"), order.getId());
    }

    public void cancel() throws AppException {
        execute("UPDATE produccion_orden SET estatus = 'canceled' WHERE id = ?2", null, order.getId());
    }

    /** Nada que liberar: cada cambio ya se guardo. */
    public void close() {
    }

    /**
     * The id is always bound to ?2, and the value to ?1 only when the statement has one. After
     * each statement the order is reloaded, so getOrder and getItems show the change.
     */
    private void execute(String sql, Object value, Integer id) throws AppException {
        AppContext.persistence.execute(em -> {
            jakarta.persistence.Query query = em.createNativeQuery(sql).setParameter(2, id);
            // JPA rejects a position the query does not declare, so ?1 is bound only when present.
            if (sql.contains("?1")) {
                query.setParameter(1, value);
            }
            query.executeUpdate();
        });
        reload(order.getId());
    }

    private void reload(int id) throws AppException {
        AppContext.persistence.execute(em -> {
            order = em.find(ProduccionOrden.class, id);
            // Touches every line's components so they are loaded while the entity manager is open
            // and can be read afterwards.
            order.getDetails().forEach(det -> det.getComponents().size());
        });
    }
}
