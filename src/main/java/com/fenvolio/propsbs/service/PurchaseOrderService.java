package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.projection.ProjectionItem;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Generacion de pedidos de compra de la sucursal (estatus "order", tipo = como se genero) y sus renglones, al
 * precio de costo de cada producto. Al recibirse el pedido queda "active", listo para recibir la mercancia.
 */
public class PurchaseOrderService {

    /** Por tipo de generacion: la condicion sobre los niveles (s: stock, E: existencia) y la cantidad a pedir. */
    private static final Map<String, String[]> LEVELS = Map.of(
            "minimum", new String[]{"E < s.minimo", "s.minimo - E"},
            "maximum", new String[]{"E < s.maximo", "s.maximo - E"},
            "refill point", new String[]{"E <= s.punto_reorden AND s.cantidad_pedido > 0", "s.cantidad_pedido"});

    /**
     * The session supplies the branch and user for every insert made here.
     */
    private final Session session;
    private PedidoDeCompra order;
    /**
     * Never null: it starts empty, and reload() swaps in a fresh list read in order of line id.
     */
    private List<PedidoDeCompraDet> details = new ArrayList<>();

    public PurchaseOrderService(Session session) {
        this.session = session;
    }

    public PurchaseOrderService(PedidoDeCompra order, Session session) {
        this.session = session;
        this.order = order;
        // A failed load is only logged, so the service still builds, with an empty line list.
        try {
            reload();
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Genera un pedido nuevo. params: "type" ("minimum", "maximum", "refill point": los productos de las
     * "categories" (todas si no hay) bajo ese nivel, por lo que les falta, al menos el pedido minimo; "blank": sin
     * renglones; otro: los "products" de una proyeccion con cantidad por pedir).
     */
    public void generate(Map params) throws AppException {
        // Any type is stored on the order; only the keys of LEVELS fill lines from stock, and
        // "products" is read only when the type is not one of them.
        String type = (String) params.get("type");
        // The order row goes in first, in its own execute, because the lines need its id.
        create(type, "order", null);
        int id = order.getId();
        AppContext.persistence.execute(em -> {
            if (LEVELS.containsKey(type)) {
                String[] level = LEVELS.get(type);
                // Category ids are joined as a comma list for the IN clause. An empty or missing
                // list adds no category filter.
                StringBuilder categories = new StringBuilder();
                for (Object category : params.get("categories") == null ? List.of() : (List<?>) params.get("categories")) {
                    categories.append(categories.length() == 0 ? "" : ",").append(((Categoria) category).getId());
                }
                // Both parts of the level are spliced into the SQL text. E is the product's stock
                // summed over every warehouse of the stock row's branch. The amount is the larger
                // of the shortfall and pedido_minimo: minimo 10, E 4, pedido_minimo 12 gives 12,
                // and with pedido_minimo null it gives 6. Cantidad and cantidad_solicitada both
                // start at that amount. The price is the highest cost price of the product, 0 if
                // it has none. Only products with a true estatus are taken.
                em.createNativeQuery("INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad,"
                        + " cantidad_solicitada, precio) SELECT ?1, x.producto_id, x.q, x.q, x.precio FROM (SELECT s.producto_id,"
                        + " GREATEST(" + level[1] + ", COALESCE(s.pedido_minimo, 0)) AS q, COALESCE((SELECT MAX(pp.precio_costo)"
                        + " FROM producto_precio pp WHERE pp.producto_id = p.id), 0) AS precio"
                        + " FROM (SELECT s.*, COALESCE((SELECT SUM(i.cantidad) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                        + " WHERE i.producto_id = s.producto_id AND a.sucursal_id = s.sucursal_id), 0) AS E FROM stock s) s"
                        + " JOIN producto p ON p.id = s.producto_id"
                        + " WHERE s.sucursal_id = ?2 AND p.estatus AND " + level[0]
                        + (categories.length() == 0 ? "" : " AND p.categoria_id IN (" + categories + ")")
                        + " ORDER BY p.clave) x").setParameter(1, id).setParameter(2, session.branch.getId()).executeUpdate();
            } else if (params.get("products") != null) {
                for (Object row : (List<?>) params.get("products")) {
                    ProjectionItem item = (ProjectionItem) row;
                    // Rows with no amount to request, or zero, or a negative one, are skipped.
                    if (item.getToRequest() != null && item.getToRequest().signum() > 0) {
                        insertLine(em, id, item.getId(), item.getToRequest());
                    }
                }
            }
        });
        // Reread the lines so details shows the rows just inserted.
        reload();
    }

    /** Crea un pedido vacio de la sucursal de la sesion con ese tipo, estatus y descripcion. */
    public void create(String type, String status, String description) throws AppException {
        // One-slot array so the lambda can hand back the generated id.
        int[] id = new int[1];
        AppContext.persistence.execute(em -> id[0] = ((Number) em.createNativeQuery("INSERT INTO pedido_de_compra(fecha,"
                + " descripcion, tipo, estatus, usuario_id, sucursal_id) VALUES (now(), ?1, ?2, ?3, ?4, ?5) RETURNING id")
                .setParameter(1, description).setParameter(2, type).setParameter(3, status)
                .setParameter(4, session.user.getId()).setParameter(5, session.branch.getId()).getSingleResult()).intValue());
        // The order is read back as an entity by its new id, and its lines, none yet, are loaded.
        order = find(id[0]);
        reload();
    }

    /**
     * The SELECT from producto inserts nothing when the product id does not exist. The price
     * follows the same rule as in generate: highest cost price, or 0.
     */
    private static void insertLine(EntityManager em, int orderId, Integer productId, BigDecimal quantity) {
        em.createNativeQuery("INSERT INTO pedido_de_compra_det(pedido_de_compra_id, producto_id, cantidad, cantidad_solicitada,"
                + " precio) SELECT ?1, p.id, ?3, ?3, COALESCE((SELECT MAX(pp.precio_costo) FROM producto_precio pp"
                + " WHERE pp.producto_id = p.id), 0) FROM producto p WHERE p.id = ?2")
                .setParameter(1, orderId).setParameter(2, productId).setParameter(3, quantity).executeUpdate();
    }

    public PedidoDeCompra getOrder() {
        return order;
    }

    public List<PedidoDeCompraDet> getDetails() {
        return details;
    }

    /** Importe del pedido: cantidad por precio de sus renglones. */
    public BigDecimal getBudget() {
        // Sums the lines loaded at the last reload. With no lines the result is zero.
        BigDecimal total = BigDecimal.ZERO;
        for (PedidoDeCompraDet detail : details) {
            total = total.add(detail.getTotal());
        }
        return total;
    }

    /** Agrega la cantidad del producto al pedido (a su renglon, si ya lo tiene). */
    public void addItem(ItemKey item) throws AppException {
        // A product already on the order is not given a second line. Its amount grows instead: 3
        // on the line plus 2 added gives 5.
        PedidoDeCompraDet line = PedidoDeCompraDet.findByOrderAndProduct(order, item.getProduct());
        if (line != null) {
            setQuantity(line.getQuantity().add(item.getQuantity()), line);
            return;
        }
        AppContext.persistence.execute(em -> insertLine(em, order.getId(), item.getProduct().getId(), item.getQuantity()));
        reload();
    }

    public void removeDetail(PedidoDeCompraDet detail) throws AppException {
        // No ?1 in this SQL, so the null value is never bound.
        update("DELETE FROM pedido_de_compra_det WHERE id = ?2", null, detail.getId());
    }

    public void setObservation(String observation, PedidoDeCompraDet detail) throws AppException {
        update("UPDATE pedido_de_compra_det SET observacion = ?1 WHERE id = ?2", observation, detail.getId());
    }

    /** La cantidad pedida (y por recibir) del renglon. */
    public void setQuantity(BigDecimal quantity, PedidoDeCompraDet detail) throws AppException {
        // The requested amount is reset together with the amount to receive.
        update("UPDATE pedido_de_compra_det SET cantidad = ?1, cantidad_solicitada = ?1 WHERE id = ?2", quantity, detail.getId());
    }

    /** Borra el pedido con sus renglones. */
    public void delete() throws AppException {
        // Lines go first, so none is left pointing at a deleted order. The order field keeps the
        // removed entity.
        update("DELETE FROM pedido_de_compra_det WHERE pedido_de_compra_id = ?2", null, order.getId());
        update("DELETE FROM pedido_de_compra WHERE id = ?2", null, order.getId());
    }

    /** El pedido se recibio: queda "active" con la observacion (params "observation") como descripcion. */
    public void receive(Map params) throws AppException {
        // The observation replaces whatever description the order had.
        update("UPDATE pedido_de_compra SET estatus = 'active', descripcion = ?1 WHERE id = ?2",
                params.get("observation"), order.getId());
        // Reread so the order field reflects the new status.
        order = find(order.getId());
    }

    /**
     * Shared rule for every statement passed here: the id is always ?2, and value is bound to ?1
     * only when the SQL uses it. Every call ends in a reload.
     */
    private void update(String sql, Object value, Integer id) throws AppException {
        AppContext.persistence.execute(em -> {
            jakarta.persistence.Query query = em.createNativeQuery(sql).setParameter(2, id);
            if (sql.contains("?1")) {
                query.setParameter(1, value);
            }
            query.executeUpdate();
        });
        reload();
    }

    private static PedidoDeCompra find(int id) throws AppException {
        PedidoDeCompra[] found = new PedidoDeCompra[1];
        AppContext.persistence.execute(em -> found[0] = em.find(PedidoDeCompra.class, id));
        return found[0];
    }

    private void reload() throws AppException {
        // The new list is filled first and then swapped in, so details is never left half-filled.
        // With no order it becomes empty.
        List<PedidoDeCompraDet> lines = new ArrayList<>();
        if (order != null) {
            AppContext.persistence.execute(em -> lines.addAll(em.createQuery("SELECT d FROM PedidoDeCompraDet d"
                    + " WHERE d.pedidoDeCompra.id = ?1 ORDER BY d.id", PedidoDeCompraDet.class)
                    .setParameter(1, order.getId()).getResultList()));
        }
        details = lines;
    }
}
