/*
 * Stores workshop process orders and moves them through the workshop with native SQL, run inside
 * AppContext.persistence blocks. The query helper binds positional parameters for every statement.
 * Orders are created PENDING and started to IN_PROCESS, and are later set to FINISHED, ON_HOLD,
 * DELIVERED or CANCELLED. Each item row records the process it is in, and move walks it along a
 * stage list built by stages: the start process, the item's own processes by priority, then the
 * end process. Each method that adds or removes items or processes, or edits their quantities or
 * costs, calls retotal in the same block so the order's stored total stays current.
 */
package com.fenvolio.propsbs.processorder.core;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.processorder.api.dto.item.ItemAddRequest;
import com.fenvolio.propsbs.processorder.api.dto.item.ItemAddResponse;
import com.fenvolio.propsbs.processorder.api.dto.order.OrderInfo;
import com.fenvolio.propsbs.processorder.api.dto.order.OrderUpdateRequest;
import com.fenvolio.propsbs.processorder.core.model.OrderImage;
import com.fenvolio.propsbs.processorder.domain.ProcessOrder;
import com.fenvolio.propsbs.processorder.model.OrderStatus;
import com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep;
import com.fenvolio.propsbs.processorder.model.detail.step.ProcessStepChange;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItem;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItemUpdate;
import com.fenvolio.propsbs.processorder.model.dto.order.ClientOrder;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderState;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderUpdate;
import com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessDetail;
import com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessRequest;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.query.QueryException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * Las ordenes de proceso del taller: su captura (articulos con medidas y procesos, fotos) y su paso por el
 * taller. Cada articulo va por etapas: el proceso inicial de la terminal, sus procesos por prioridad y el
 * proceso final; la orden queda terminada cuando todos sus articulos llegan al final.
 */
public class ProcessOrderService {

    /**
     * Shared select list for item rows; callers append the WHERE condition. Column positions
     * matter: item reads 0–7 into OrderItem, 8 as the current process id and 9 as its name, which
     * is null through the LEFT JOIN when the item has no process yet.
     */
    private static final String ITEMS = "SELECT d.id, pr.clave, pr.nombre, d.ancho, d.alto, d.cantidad, d.precio, d.observacion,"
            + " d.proceso_id, p.nombre FROM orden_proceso_det d JOIN producto pr ON pr.id = d.producto_id"
            + " LEFT JOIN proceso p ON p.id = d.proceso_id WHERE ";

    /**
     * Supplies the user and branch for new orders and the context for the price lookup in addItem.
     */
    private final Session session;

    public ProcessOrderService(Session session) {
        this.session = session;
    }

    // ------------------------------------------------------------------ la orden

    /** Crea la orden pendiente del cliente, en la sucursal y con el usuario de la sesion; devuelve su id. */
    public Integer createDocument(Integer clientId) throws AppException {
        // One-element holder because the lambda cannot assign a local; RETURNING id hands back the
        // generated key as the single result.
        Number[] id = new Number[1];
        AppContext.persistence.execute(em -> id[0] = (Number) query(em, "INSERT INTO orden_proceso(fecha, cliente_id, crea_uid,"
                + " sucursal_id, estatus) VALUES (now(), ?1, ?2, ?3, 'PENDING') RETURNING id", clientId, session.user.getId(),
                session.branch.getId()).getSingleResult());
        return id[0].intValue();
    }

    public void updateOrder(OrderUpdateRequest req) throws AppException {
        // The date becomes a Timestamp and the CAST gives the parameter a timestamp type, which
        // also covers a null date; client and delivery date are both overwritten, null included.
        AppContext.persistence.execute(em -> query(em, "UPDATE orden_proceso SET cliente_id = ?1, fecha_entrega = CAST(?2 AS timestamp)"
                + " WHERE id = ?3", req.getClientId(), req.getDeliverDate() == null ? null : new Timestamp(req.getDeliverDate().getTime()),
                req.getDocumentId()).executeUpdate());
    }

    public void cancelDocument(Integer id) throws AppException {
        // Only the status changes; items, their processes and images stay.
        status(id, OrderStatus.CANCELLED);
    }

    public ProcessOrder getProcessOrder(Integer id) throws AppException {
        ProcessOrder[] order = new ProcessOrder[1];
        // em.find gives null for an unknown id.
        AppContext.persistence.execute(em -> order[0] = em.find(ProcessOrder.class, id));
        return order[0];
    }

    /** La orden con sus articulos (null si aun no se crea). */
    public OrderInfo getOrderInfo(Integer id) throws AppException {
        // A null id means the order was not created yet, so there is nothing to load.
        if (id == null) {
            return null;
        }
        ProcessOrder order = getProcessOrder(id);
        // All items are loaded (process null) and set on the entity before it is returned as
        // OrderInfo.
        order.setItems(findItems(null, id));
        return order;
    }

    public BigDecimal getTotal(Integer id) throws AppException {
        return getProcessOrder(id).getTotal();
    }

    /**
     * The same entity serves as the ClientOrder and OrderState views.
     */
    public ClientOrder findOrder(Integer id) throws AppException {
        return getProcessOrder(id);
    }

    public OrderState getOrderState(Integer id) throws AppException {
        return getProcessOrder(id);
    }

    /**
     * Las ordenes que cumplen el filtro de las pantallas: columnas de {@code pc}, la orden con el proceso de cada
     * uno de sus articulos ({@code pc.fecha, pc.estatus, pc.proceso_id...}).
     *
     * @param process solo las que tienen articulos en ese proceso (null: todas)
     */
    public List<OrderSummary> findOrders(String filter, String process) throws AppException {
        List<OrderSummary> list = new ArrayList<>();
        // The inner select pairs each order with the process of each of its items, giving one row
        // per item, or one row with a null process through the LEFT JOIN when there are none. The
        // filter can therefore test order columns and pc.proceso_id alike. The outer IN yields
        // each matching order once, sorted by date and id. Integer.valueOf makes a non-numeric
        // process throw NumberFormatException before the query runs.
        AppContext.persistence.execute(em -> list.addAll(em.createNativeQuery("SELECT o.* FROM orden_proceso o WHERE o.id IN"
                + " (SELECT pc.id FROM (SELECT h.*, d.proceso_id FROM orden_proceso h LEFT JOIN orden_proceso_det d"
                + " ON d.orden_proceso_id = h.id) pc WHERE " + filter
                + (process == null ? "" : " AND pc.proceso_id = " + Integer.valueOf(process)) + ") ORDER BY o.fecha, o.id",
                ProcessOrder.class).getResultList()));
        return list;
    }

    public List<OrderSummary> findOrders(String filter) throws AppException {
        return findOrders(filter, null);
    }

    /** Las ordenes del reporte de la lista. */
    public List<OrderSummary> getReport(String filter) throws QueryException {
        // Converts to QueryException, keeping the message and cause, for callers that expect the
        // report query's exception type.
        try {
            return findOrders(filter);
        } catch (AppException ex) {
            throw new QueryException(ex.getMessage(), ex);
        }
    }

    /** Inicia la orden: sus articulos entran al proceso inicial. */
    public OrderUpdate startOrder(Integer startId, Integer endId, Integer orderId) throws AppException {
        // Every item of the order is put in startId, whatever process it held, before the status
        // changes.
        AppContext.persistence.execute(em -> query(em, "UPDATE orden_proceso_det SET proceso_id = ?1 WHERE orden_proceso_id = ?2",
                startId, orderId).executeUpdate());
        return status(orderId, OrderStatus.IN_PROCESS);
    }

    public OrderUpdate deliverOrder(Integer orderId) throws AppException {
        return status(orderId, OrderStatus.DELIVERED);
    }

    /**
     * Two separate persistence runs: the update, then a fresh read of the order that is returned.
     */
    private ProcessOrder status(Integer orderId, OrderStatus status) throws AppException {
        AppContext.persistence.execute(em -> query(em, "UPDATE orden_proceso SET estatus = ?1 WHERE id = ?2", status.name(), orderId)
                .executeUpdate());
        return getProcessOrder(orderId);
    }

    // ------------------------------------------------------------------ el paso de los articulos por el taller

    /** Los articulos de la orden (o solo los que estan en ese proceso), con su etapa entre los procesos inicial y final de la terminal. */
    public List<OrderItem> findItems(String process, Integer orderId) throws AppException {
        // The start and end processes frame each item's stage count in the listing.
        Integer start = AppContext.settings.getInteger("process start");
        Integer end = AppContext.settings.getInteger("process end");
        List<OrderItem> items = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // With a process, only items currently in it are listed, and Integer.valueOf throws on
            // a non-numeric value; rows come back in item id order.
            Query q = process == null ? query(em, ITEMS + "d.orden_proceso_id = ?1 ORDER BY d.id", orderId)
                    : query(em, ITEMS + "d.orden_proceso_id = ?1 AND d.proceso_id = ?2 ORDER BY d.id", orderId, Integer.valueOf(process));
            for (Object row : q.getResultList()) {
                // Each row also runs the stages query for its item, in the same EntityManager.
                items.add(item(em, (Object[]) row, start, end));
            }
        });
        return items;
    }

    /** Pasa el articulo a su siguiente etapa; si esta en un proceso supervisado sin supervisar, la orden queda en espera. */
    public OrderItemUpdate advanceItem(Integer startId, Integer endId, Integer itemId, Integer orderId) throws AppException {
        return move(startId, endId, itemId, orderId, 1);
    }

    /** Regresa el articulo a su etapa anterior. */
    public OrderItemUpdate revertItem(Integer startId, Integer endId, Integer itemId, Integer orderId) throws AppException {
        return move(startId, endId, itemId, orderId, -1);
    }

    private OrderItemUpdate move(Integer startId, Integer endId, Integer itemId, Integer orderId, int step) throws AppException {
        OrderItemUpdate[] result = new OrderItemUpdate[1];
        AppContext.persistence.execute(em -> {
            // Stage list for this item, e.g. [start, cut, paint, end].
            List<Integer> stages = stages(em, itemId, startId, endId);
            Object current = query(em, "SELECT proceso_id FROM orden_proceso_det WHERE id = ?1", itemId).getSingleResult();
            // An item whose current process is not in the list, such as one with a null process,
            // is treated as being at the first stage.
            int at = Math.max(0, stages.indexOf(current));
            OrderStatus status = em.find(ProcessOrder.class, orderId).getStatus();
            // Advancing is blocked while the item's current stage is one of its processes marked
            // supervised in proceso but not yet supervised for this item. In that case nothing
            // moves and the order goes ON_HOLD. Reverting skips this check.
            if (step > 0 && ((Number) query(em, "SELECT count(*) FROM orden_proceso_det_proceso s JOIN proceso p ON p.id = s.proceso_id"
                    + " WHERE s.orden_proceso_det_id = ?1 AND s.proceso_id = ?2 AND p.supervisado AND NOT s.supervisado", itemId,
                    stages.get(at)).getSingleResult()).intValue() > 0) {
                status = OrderStatus.ON_HOLD;
            } else {
                // Clamped to the list, so advancing from the end or reverting from the start keeps
                // the item where it is; with [start, cut, paint, end] and at 1, advancing gives 2
                // (paint).
                at = Math.max(0, Math.min(stages.size() - 1, at + step));
                query(em, "UPDATE orden_proceso_det SET proceso_id = ?1 WHERE id = ?2", stages.get(at), itemId).executeUpdate();
                // Counts items not in the end process; IS DISTINCT FROM also counts items whose
                // process is null.
                Number behind = (Number) query(em, "SELECT count(*) FROM orden_proceso_det WHERE orden_proceso_id = ?1"
                        + " AND proceso_id IS DISTINCT FROM ?2", orderId, endId).getSingleResult();
                // With no item left behind, the order becomes FINISHED. Otherwise, an advance or a
                // revert out of FINISHED sets IN_PROCESS, and any other revert keeps the status,
                // so an ON_HOLD order stays on hold.
                status = behind.intValue() == 0 ? OrderStatus.FINISHED
                        : step > 0 || status == OrderStatus.FINISHED ? OrderStatus.IN_PROCESS : status;
            }
            // Written in both branches, including ON_HOLD when the move was blocked.
            query(em, "UPDATE orden_proceso SET estatus = ?1 WHERE id = ?2", status.name(), orderId).executeUpdate();
            Object name = query(em, "SELECT nombre FROM proceso WHERE id = ?1", stages.get(at)).getSingleResult();
            // Reports the name of the stage the item is now in and its 1-based position, e.g.
            // "3/4" for paint.
            result[0] = new OrderItemUpdate((String) name, (at + 1) + "/" + stages.size(), status);
        });
        return result[0];
    }

    /** Las etapas del articulo: el proceso inicial, sus procesos por prioridad y el final. */
    private static List<Integer> stages(EntityManager em, Object itemId, Integer startId, Integer endId) {
        // LinkedHashSet keeps first-seen order and drops repeats, so a process listed twice, or
        // equal to startId, appears once at its first position.
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        ids.add(startId);
        for (Object id : query(em, "SELECT s.proceso_id FROM orden_proceso_det_proceso s JOIN proceso p ON p.id = s.proceso_id"
                + " WHERE s.orden_proceso_det_id = ?1 ORDER BY p.prioridad, s.id", itemId).getResultList()) {
            ids.add(((Number) id).intValue());
        }
        // Removing then re-adding endId puts it last even if the item also lists it among its
        // processes, while startId stays first.
        ids.remove(endId);
        ids.add(endId);
        return new ArrayList<>(ids);
    }

    // ------------------------------------------------------------------ los articulos y sus procesos

    /** Agrega el producto, con su precio de la lista por omision, en el proceso inicial. */
    public ItemAddResponse addItem(ItemAddRequest req) throws AppException {
        // Price comes from PriceCalculator for the session, with both extra arguments null, and is
        // computed before the transaction opens.
        BigDecimal price = new PriceCalculator(session).calculate(Producto.findById(req.getProductId()), null, null).getPrice();
        Number[] id = new Number[1];
        AppContext.persistence.execute(em -> {
            // The item starts in req.getProcessId() with its price stored on the row; retotal then
            // adds quantity × price to the order total.
            id[0] = (Number) query(em, "INSERT INTO orden_proceso_det(orden_proceso_id, producto_id, proceso_id, cantidad, precio)"
                    + " VALUES (?1, ?2, ?3, ?4, ?5) RETURNING id", req.getDocumentId(), req.getProductId(), req.getProcessId(),
                    req.getQuantity(), price).getSingleResult();
            retotal(em, req.getDocumentId());
        });
        // Reloaded in a new run so the response carries the stored row, its stage info and its
        // process list, still empty for a new item.
        return getItem(id[0].intValue());
    }

    public void removeItem(Integer orderId, Integer itemId) throws AppException {
        AppContext.persistence.execute(em -> {
            // Process rows of the item go first so none is left pointing at the deleted item; the
            // order is then retotalled.
            query(em, "DELETE FROM orden_proceso_det_proceso WHERE orden_proceso_det_id = ?1", itemId).executeUpdate();
            query(em, "DELETE FROM orden_proceso_det WHERE id = ?1", itemId).executeUpdate();
            retotal(em, orderId);
        });
    }

    /** Guarda las medidas, la observacion y la cantidad del articulo. */
    public void updateItem(Integer orderId, OrderItemUpdate req) throws AppException {
        AppContext.persistence.execute(em -> {
            // Width, height, observation and quantity are all overwritten, null included.
            query(em, "UPDATE orden_proceso_det SET ancho = ?1, alto = ?2, observacion = ?3, cantidad = ?4 WHERE id = ?5",
                    req.getWidth(), req.getHeight(), req.getObservation(), req.getQuantity(), req.getId()).executeUpdate();
            retotal(em, orderId);
        });
    }

    public void setItemAmount(Integer orderId, Integer itemId, BigDecimal amount) throws AppException {
        AppContext.persistence.execute(em -> {
            // Only the quantity changes, then the order total is recomputed.
            query(em, "UPDATE orden_proceso_det SET cantidad = ?1 WHERE id = ?2", amount, itemId).executeUpdate();
            retotal(em, orderId);
        });
    }

    /** El articulo con sus procesos. */
    public OrderItem getItem(Integer itemId) throws AppException {
        Integer start = AppContext.settings.getInteger("process start");
        Integer end = AppContext.settings.getInteger("process end");
        OrderItem[] item = new OrderItem[1];
        // getSingleResult needs exactly one row for itemId; JPA throws when there is none or more
        // than one.
        AppContext.persistence.execute(em -> item[0] = item(em, (Object[]) query(em, ITEMS + "d.id = ?1", itemId).getSingleResult(),
                start, end));
        // Processes are loaded in a separate persistence run after the row.
        item[0].setProcesses(getItemProcesses(itemId));
        return item[0];
    }

    /**
     * Maps one ITEMS row. Stage info is the 1-based position of the current process in stages,
     * e.g. "2/4", or "0/4" when that process is not among the stages, as with a null process
     * before startOrder.
     */
    private static OrderItem item(EntityManager em, Object[] r, Integer start, Integer end) {
        OrderItem item = new OrderItem((Integer) r[0], (String) r[1], (String) r[2], (BigDecimal) r[3], (BigDecimal) r[4],
                (BigDecimal) r[5], (BigDecimal) r[6], (String) r[7]);
        List<Integer> stages = stages(em, r[0], start, end);
        item.setStage((String) r[9]);
        item.setStageInfo((stages.indexOf(r[8]) + 1) + "/" + stages.size());
        return item;
    }

    /** Los procesos del articulo, por prioridad. */
    public List<ProcessStep> getItemProcesses(Integer itemId) throws AppException {
        List<ProcessStep> steps = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Same priority-then-id order as stages, so the list matches the stage sequence
            // between start and end.
            for (Object row : query(em, "SELECT s.id, p.nombre, s.supervisado, s.observacion, s.cantidad, s.costo FROM"
                    + " orden_proceso_det_proceso s JOIN proceso p ON p.id = s.proceso_id WHERE s.orden_proceso_det_id = ?1"
                    + " ORDER BY p.prioridad, s.id", itemId).getResultList()) {
                Object[] r = (Object[]) row;
                steps.add(new ProcessStep((Integer) r[0], (String) r[1], (Boolean) r[2], (String) r[3], (BigDecimal) r[4],
                        (BigDecimal) r[5]));
            }
        });
        return steps;
    }

    /** Agrega el proceso al articulo con el costo del proceso; se cobra por la cantidad del articulo, o una vez si es por servicio. */
    public void addProcess(ItemProcessRequest req) throws AppException {
        AppContext.persistence.execute(em -> {
            // INSERT ... SELECT copies the process cost and sets the quantity to 1 for PER_SERVICE
            // processes, otherwise to the item's current quantity. If either id does not exist, no
            // row is inserted. Example: an item of quantity 3 with a per-unit cost of 10 adds 30
            // to the total after retotal.
            query(em, "INSERT INTO orden_proceso_det_proceso(orden_proceso_det_id, proceso_id, cantidad, costo) SELECT d.id, p.id,"
                    + " CASE WHEN p.tipo_cobro = 'PER_SERVICE' THEN 1 ELSE d.cantidad END, p.costo FROM orden_proceso_det d, proceso p"
                    + " WHERE d.id = ?1 AND p.id = ?2", req.getItemId(), req.getProcessId()).executeUpdate();
            retotal(em, req.getOrderId());
        });
    }

    /** Marca (o desmarca) el proceso como supervisado; la orden en espera sigue en proceso. */
    public void saveProcessDetail(ItemProcessDetail req) throws AppException {
        AppContext.persistence.execute(em -> {
            // Flips the flag, so a second call undoes the mark. An ON_HOLD order goes back to
            // IN_PROCESS so the item can be advanced again; other statuses are left alone.
            query(em, "UPDATE orden_proceso_det_proceso SET supervisado = NOT supervisado WHERE id = ?1", req.getId()).executeUpdate();
            query(em, "UPDATE orden_proceso SET estatus = 'IN_PROCESS' WHERE id = ?1 AND estatus = 'ON_HOLD'", req.getOrderId())
                    .executeUpdate();
        });
    }

    /** Guarda la observacion, la cantidad y el costo editados de un proceso de un articulo. */
    public void save(ProcessStepChange change) throws AppException {
        AppContext.persistence.execute(em -> {
            // The process row is keyed by change.getKey(); its order is found through the item row
            // so it can be retotalled.
            query(em, "UPDATE orden_proceso_det_proceso SET observacion = ?1, cantidad = ?2, costo = ?3 WHERE id = ?4",
                    change.getObservation(), change.getQuantity(), change.getCost(), change.getKey()).executeUpdate();
            retotal(em, query(em, "SELECT d.orden_proceso_id FROM orden_proceso_det_proceso s JOIN orden_proceso_det d"
                    + " ON d.id = s.orden_proceso_det_id WHERE s.id = ?1", change.getKey()).getSingleResult());
        });
    }

    /** El total de la orden: sus articulos y los procesos de sus articulos. */
    private static void retotal(EntityManager em, Object orderId) {
        // Total is the sum of item quantity × price plus the sum of process quantity × cost over
        // all the order's items, and coalesce makes an empty part 0. Example: 2 × 50 plus a
        // process of 2 × 10 gives 120.
        query(em, "UPDATE orden_proceso o SET total = (SELECT coalesce(sum(d.cantidad * d.precio), 0) FROM orden_proceso_det d"
                + " WHERE d.orden_proceso_id = o.id) + (SELECT coalesce(sum(s.cantidad * s.costo), 0) FROM orden_proceso_det_proceso s"
                + " JOIN orden_proceso_det d ON d.id = s.orden_proceso_det_id WHERE d.orden_proceso_id = o.id) WHERE o.id = ?1", orderId)
                .executeUpdate();
    }

    // ------------------------------------------------------------------ fotos

    public List<OrderImage> getImages(Integer orderId) throws AppException {
        List<OrderImage> images = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Images come back in id order as rows of id and bytes.
            for (Object row : query(em, "SELECT id, imagen FROM orden_proceso_imagen WHERE orden_proceso_id = ?1 ORDER BY id", orderId)
                    .getResultList()) {
                images.add(new OrderImage((Integer) ((Object[]) row)[0], (byte[]) ((Object[]) row)[1]));
            }
        });
        return images;
    }

    public OrderImage addImage(Integer orderId, byte[] data) throws AppException {
        Number[] id = new Number[1];
        AppContext.persistence.execute(em -> id[0] = (Number) query(em, "INSERT INTO orden_proceso_imagen(orden_proceso_id, imagen)"
                + " VALUES (?1, ?2) RETURNING id", orderId, data).getSingleResult());
        // Built from the new id and the given data, without reading the row back.
        return new OrderImage(id[0].intValue(), data);
    }

    public void removeImage(Integer orderId, Integer imageId) throws AppException {
        // Matching on both ids means an image id from another order deletes nothing.
        AppContext.persistence.execute(em -> query(em, "DELETE FROM orden_proceso_imagen WHERE id = ?1 AND orden_proceso_id = ?2",
                imageId, orderId).executeUpdate());
    }

    /**
     * Binds params in order to ?1, ?2 and so on; each statement here numbers its placeholders to
     * match its argument order.
     */
    private static Query query(EntityManager em, String sql, Object... params) {
        Query query = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
