/*
 * Keeps one production under capture and writes every change straight to the database with native
 * SQL. After each write, reload refreshes production and items from the stored rows. A run starts
 * with begin or loadOrder, which insert a produccion row in status "operation". add and remove
 * then change its lines and component rows, produce moves stock and sets the status to "active",
 * and close discards a run left without lines. Component stock is checked before each write that
 * adds components and again before producing.
 */
package com.fenvolio.propsbs.process;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Produccion;
import com.fenvolio.propsbs.persist.ProduccionDet;
import com.fenvolio.propsbs.persist.ProduccionDetComp;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsbs.persist.ProduccionOrdenDet;
import com.fenvolio.propsbs.persist.ProduccionOrdenDetComp;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockException;
import com.fenvolio.propsbs.stock.StockLedger;

import jakarta.persistence.EntityManager;

/**
 * Una produccion en captura: se guarda al empezar (estatus "operation") y con cada producto y sus componentes,
 * que deben tener existencia en el almacen. Al producir salen los componentes y entran los productos al lote
 * y caducidad dados (kardex "production") y la produccion queda "active". Tomar una orden de produccion
 * "active" la copia a una produccion nueva y deja la orden en "production".
 */
public class ProductionSession {

    /**
     * Supplies the user and branch stamped on new productions, and the branch's default warehouse
     * used by loadOrder and produce.
     */
    private final Session session;
    /**
     * Null until begin, loadOrder or the loading constructor sets it; add, remove and produce read
     * its id or status.
     */
    private Produccion production;
    /**
     * Replaced by reload after each write; produce and close test whether it is empty.
     */
    private List<ProduccionDet> items = new ArrayList<>();

    public ProductionSession(Session session) {
        this.session = session;
    }

    /**
     * Reads the production by id, so the passed instance itself is not kept.
     */
    public ProductionSession(Produccion production, Session session) throws AppException {
        this(session);
        reload(production.getId());
    }

    public Produccion getProduction() {
        return production;
    }

    public List<ProduccionDet> getItems() {
        return items;
    }

    /** Empieza la produccion del tipo params "type" en la sucursal de la sesion. */
    public void begin(Map params) throws AppException {
        // Holder for the id returned inside the lambda.
        int[] id = new int[1];
        AppContext.persistence.execute(em -> id[0] = insert(em, (String) params.get("type"), null));
        reload(id[0]);
    }

    /** Agrega el producto con sus componentes elegidos (cantidad de cada uno por unidad producida). */
    public void add(ProductionChange change) throws AppException {
        // A linked map keeps component order and sums a product that is listed more than once.
        Map<Producto, BigDecimal> parts = new LinkedHashMap<>();
        for (Object each : change.getComponents()) {
            ProductoPaquete part = (ProductoPaquete) each;
            // Component quantities are per produced unit, so they are scaled: 2 per unit for 3
            // units needs 6.
            parts.merge(part.getProduct(), part.getQuantity().multiply(change.getQuantity()), BigDecimal::add);
        }
        // Stock is checked in the change's own warehouse before anything is written; a shortage
        // throws StockException and nothing is added.
        check(parts, change.getWarehouse());
        AppContext.persistence.execute(em -> insertLine(em, production.getId(), change.getProduct(), change.getQuantity(), parts));
        reload(production.getId());
    }

    public void remove(OrderItem item) throws AppException {
        AppContext.persistence.execute(em -> {
            // Component rows go first, since they refer to the line through produccion_det_id.
            em.createNativeQuery("DELETE FROM produccion_det_comp WHERE produccion_det_id = ?1").setParameter(1, item.getId()).executeUpdate();
            em.createNativeQuery("DELETE FROM produccion_det WHERE id = ?1").setParameter(1, item.getId()).executeUpdate();
        });
        reload(production.getId());
    }

    /** Copia la orden a una produccion nueva de su tipo; la orden queda "production". */
    public void loadOrder(ProduccionOrden order) throws AppException {
        Map<ProduccionOrdenDet, Map<Producto, BigDecimal>> lines = new LinkedHashMap<>();
        Map<Producto, BigDecimal> all = new LinkedHashMap<>();
        // Order component quantities are used as stored, without scaling by the line quantity.
        for (ProduccionOrdenDet det : order.getDetails()) {
            Map<Producto, BigDecimal> parts = new LinkedHashMap<>();
            for (ProduccionOrdenDetComp part : det.getComponents()) {
                parts.merge(part.getProduct(), part.getQuantity(), BigDecimal::add);
                // Totals are kept across all lines, because several lines can draw on the same
                // component.
                all.merge(part.getProduct(), part.getQuantity(), BigDecimal::add);
            }
            lines.put(det, parts);
        }
        // Checked once against the branch's default warehouse before anything is inserted.
        check(all, session.branch.getDefaultWarehouse());
        int[] id = new int[1];
        AppContext.persistence.execute(em -> {
            // The new production keeps the order's type and id; the lines and the order status
            // change are written in the same execute call.
            id[0] = insert(em, order.getType(), order.getId());
            for (Map.Entry<ProduccionOrdenDet, Map<Producto, BigDecimal>> line : lines.entrySet()) {
                insertLine(em, id[0], line.getKey().getProduct(), line.getKey().getQuantity(), line.getValue());
            }
            em.createNativeQuery("UPDATE produccion_orden SET estatus = 'production', produccion_id = ?1 WHERE id = ?2")
                    .setParameter(1, id[0]).setParameter(2, order.getId()).executeUpdate();
        });
        reload(id[0]);
    }

    /** Produce: params "lote" y "expire date" del lote al que entran los productos. */
    public void produce(Map params) throws AppException {
        // Also rejects a production that was already produced, since its status is no longer
        // operation.
        if (items.isEmpty() || !"operation".equals(production.getStatus())) {
            throw new BusinessException("production without products");
        }
        Almacen warehouse = session.branch.getDefaultWarehouse();
        // Components are summed across lines, so each product is taken out in one movement.
        Map<Producto, BigDecimal> parts = new LinkedHashMap<>();
        for (ProduccionDet det : items) {
            for (ProduccionDetComp part : det.getComponents()) {
                parts.merge(part.getProduct(), part.getQuantity(), BigDecimal::add);
            }
        }
        // Checked again because stock may have changed since the lines were added.
        check(parts, warehouse);
        Inventario lot = new Inventario();
        lot.setBatch((String) params.get("lote"));
        lot.setExpirationDate((Date) params.get("expire date"));
        // Operation label shared by every kardex movement of this production.
        String operation = "production " + production.getId();
        AppContext.persistence.execute(em -> {
            for (Map.Entry<Producto, BigDecimal> part : parts.entrySet()) {
                // Components leave the warehouse before the produced products enter it.
                StockLedger.take(em, part.getKey(), warehouse, part.getValue(), null, KardexDocumentType.PRODUCTION,
                        operation, production.getType());
            }
            for (ProduccionDet det : items) {
                // Products enter the given lot and expiration date one line at a time, without
                // summing.
                StockLedger.put(em, det.getProduct(), warehouse, det.getQuantity(), null, lot, KardexDocumentType.PRODUCTION,
                        operation, production.getType());
            }
            em.createNativeQuery("UPDATE produccion SET estatus = 'active', lote = ?1, caducidad = CAST(?2 AS date) WHERE id = ?3")
                    .setParameter(1, lot.getBatch()).setParameter(2, lot.getExpirationDate())
                    .setParameter(3, production.getId()).executeUpdate();
        });
        // The in-memory copy is updated to match, so a later close keeps the production and a
        // second produce is rejected.
        production.setStatus("active");
        production.setLote(lot.getBatch());
        production.setExpireDate(lot.getExpirationDate());
    }

    /** Deja la produccion; si se empezo sin productos, se descarta. */
    public void close() throws AppException {
        // Only a run still in operation and without lines is deleted; produced or non-empty
        // productions are kept.
        if (production != null && "operation".equals(production.getStatus()) && items.isEmpty()) {
            AppContext.persistence.execute(em -> em.createNativeQuery("DELETE FROM produccion WHERE id = ?1")
                    .setParameter(1, production.getId()).executeUpdate());
            // Cleared so that a repeated close does nothing.
            production = null;
        }
    }

    /** Los componentes deben tener existencia en el almacen. */
    private static void check(Map<Producto, BigDecimal> parts, Almacen warehouse) throws AppException {
        for (Map.Entry<Producto, BigDecimal> part : parts.entrySet()) {
            // Equal stock passes, so a component may be used down to zero.
            BigDecimal available = Inventario.getExistence(part.getKey(), warehouse);
            if (available.compareTo(part.getValue()) < 0) {
                throw new StockException(part.getKey(), available);
            }
        }
    }

    /** La produccion nueva, para entregarse (vencer) el dia en que empieza. */
    private int insert(EntityManager em, String type, Integer orderId) {
        // The due date is the start date, and the CAST types the order id parameter so it can be
        // null when the production does not come from an order.
        return ((Number) em.createNativeQuery("INSERT INTO produccion(tipo, estatus, fecha, fecha_vencimiento, produccion_orden_id,"
                + " usuario_id, sucursal_id) VALUES (?1, 'operation', now(), current_date, CAST(?2 AS integer), ?3, ?4) RETURNING id")
                .setParameter(1, type)
                .setParameter(2, orderId).setParameter(3, session.user.getId()).setParameter(4, session.branch.getId())
                .getSingleResult()).intValue();
    }

    /** El renglon con sus componentes (cantidad total, al costo del producto); su costo es el unitario. */
    private static void insertLine(EntityManager em, int productionId, Producto product, BigDecimal quantity,
            Map<Producto, BigDecimal> parts) {
        // RETURNING gives the new line id, which its component rows and the cost update use.
        int line = ((Number) em.createNativeQuery("INSERT INTO produccion_det(produccion_id, producto_id, cantidad)"
                + " VALUES (?1, ?2, ?3) RETURNING id").setParameter(1, productionId).setParameter(2, product.getId())
                .setParameter(3, quantity).getSingleResult()).intValue();
        for (Map.Entry<Producto, BigDecimal> part : parts.entrySet()) {
            // A component's cost is the product's highest precio_costo, or 0 when it has no price
            // row.
            em.createNativeQuery("INSERT INTO produccion_det_comp(produccion_det_id, producto_id, cantidad, costo) VALUES (?1, ?2, ?3,"
                    + " COALESCE((SELECT MAX(precio_costo) FROM producto_precio WHERE producto_id = ?2), 0))")
                    .setParameter(1, line).setParameter(2, part.getKey().getId()).setParameter(3, part.getValue()).executeUpdate();
        }
        // The line cost is the component total divided by the produced quantity. Components of 6
        // at 2 and 3 at 4 total 24, which over 3 units is 8 each.
        em.createNativeQuery("UPDATE produccion_det SET costo = (SELECT COALESCE(SUM(cantidad * costo), 0) FROM produccion_det_comp"
                + " WHERE produccion_det_id = ?1) / cantidad WHERE id = ?1").setParameter(1, line).executeUpdate();
    }

    /** Lee la produccion con sus renglones y componentes (los renglones apuntan a esta misma produccion). */
    private void reload(int id) throws AppException {
        AppContext.persistence.execute(em -> {
            // A fresh entity from this EntityManager replaces the previous production.
            production = em.find(Produccion.class, id);
            items = new ArrayList<>(production.getDetails());
            // Calling size loads each line's components while the EntityManager is open, so
            // produce can read them later.
            items.forEach(det -> det.getComponents().size());
        });
    }
}
