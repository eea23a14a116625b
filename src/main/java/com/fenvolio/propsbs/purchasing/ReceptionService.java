package com.fenvolio.propsbs.purchasing;

import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Recepcion de mercancia sin pedido: un pedido de compra (del tipo que se indique, "manual") cuyos renglones
 * entran al almacen de la sesion al capturarse. Al cerrarse queda surtido ("supply"), listo para justificarse.
 */
public class ReceptionService {

    /**
     * Its code is written both to the stock ledger entry and to kardex_serial.documento, so both
     * records carry the same document type.
     */
    private static final KardexDocumentType TYPE = KardexDocumentType.PURCHASE_ORDER;

    private final Session session;
    /**
     * Null until open() runs; addLine and close read its id and must come after open.
     */
    private PedidoDeCompra order;

    public ReceptionService(Session session) {
        this.session = session;
    }

    public PedidoDeCompra getOrder() {
        return order;
    }

    /** Abre el pedido activo con la descripcion y el tipo de params, del usuario y la sucursal de la sesion. */
    public void open(Map<String, ?> params) throws AppException {
        // Every new order starts as 'active', dated by the database clock, for the session's user
        // and branch.
        AppContext.persistence.execute(em -> {
            Number id = (Number) em.createNativeQuery("INSERT INTO pedido_de_compra (fecha, descripcion, tipo, estatus,"
                    + " usuario_id, sucursal_id) VALUES (now(), ?1, ?2, 'active', ?3, ?4) RETURNING id")
                    .setParameter(1, params.get("description")).setParameter(2, params.get("type"))
                    .setParameter(3, session.user.getId()).setParameter(4, session.branch.getId()).getSingleResult();
            // Loaded by id after the native insert so the entity holds the stored row, including
            // the database-side date.
            order = em.find(PedidoDeCompra.class, id.intValue());
        });
    }

    /**
     * Guarda el renglon y mete su cantidad al lote del pedido, con su kardex ("order purchase"); cada numero de
     * serie queda registrado y ligado al movimiento y al renglon.
     */
    public OrderItem addLine(ReceptionLine line) throws AppException {
        // A one-element array lets the lambda pass the saved line back out.
        PedidoDeCompraDet[] saved = new PedidoDeCompraDet[1];
        AppContext.persistence.execute(em -> {
            Number id = (Number) em.createNativeQuery("INSERT INTO pedido_de_compra_det (pedido_de_compra_id, producto_id,"
                    + " cantidad, costo, factor) VALUES (?1, ?2, ?3, CAST(?4 AS numeric), CAST(?5 AS numeric)) RETURNING id")
                    .setParameter(1, order.getId()).setParameter(2, line.getProduct().getId())
                    .setParameter(3, line.getQuantity()).setParameter(4, line.getCost()).setParameter(5, line.getFactor())
                    .getSingleResult();
            Producto product = em.find(Producto.class, line.getProduct().getId());
            Inventario like = new Inventario();
            // The inventory template carries the order, so the stock entry is tied to this
            // purchase order's lot.
            like.setOrder(em.find(PedidoDeCompra.class, order.getId()));
            StockLedger.put(em, product, em.find(Almacen.class, session.warehouse.getId()), line.getQuantity(), null, like,
                    TYPE, TYPE.getCode(), order.getDescription() + " " + order.getId());
            if (line.getSerials() != null) {
                // Takes the product's kardex row with the highest id as the movement just recorded
                // by put; the serials are linked to it.
                Kardex movement = em.createQuery("SELECT k FROM Kardex k WHERE k.producto = ?1 ORDER BY k.id DESC", Kardex.class)
                        .setParameter(1, product).setMaxResults(1).getSingleResult();
                for (Object serial : line.getSerials()) {
                    // One statement per serial: the CTE inserts the serial number and links its
                    // new id to the movement and to this order line, since documento_id is the
                    // line id, not the order id.
                    em.createNativeQuery("WITH s AS (INSERT INTO numero_serie (producto_id, numero) VALUES (?1, ?2) RETURNING id)"
                            + " INSERT INTO kardex_serial (kardex_id, documento, documento_id, numero_serie_id)"
                            + " SELECT ?3, ?4, ?5, id FROM s").setParameter(1, product.getId())
                            .setParameter(2, String.valueOf(serial)).setParameter(3, movement.getId())
                            .setParameter(4, TYPE.getCode()).setParameter(5, id.intValue()).executeUpdate();
                }
            }
            // Reloaded after the native insert so the caller gets the managed entity.
            saved[0] = em.find(PedidoDeCompraDet.class, id.intValue());
        });
        return saved[0];
    }

    /** El pedido queda surtido. */
    public void close() throws AppException {
        // Sets only the status; lines and the current status are not checked, so closing twice
        // leaves it 'supply'.
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE pedido_de_compra SET estatus = 'supply' WHERE id = ?1")
                .setParameter(1, order.getId()).executeUpdate());
    }
}
