package com.fenvolio.propsbs.process;

import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.service.PurchaseOrderService;
import com.fenvolio.propsbs.session.Session;

/** Pedidos de compra por recibir ("active"): uno nuevo en blanco, o uno surtido ("supply") que se regresa. */
public class OrderProcess {

    private final Session session;
    private PedidoDeCompra order;

    public OrderProcess(Session session) {
        this.session = session;
    }

    public OrderProcess(PedidoDeCompra order, Session session) {
        this.session = session;
        this.order = order;
    }

    /** Crea el pedido ("active") con la "description" y el "type" de params. */
    public void create(Map params) throws AppException {
        PurchaseOrderService service = new PurchaseOrderService(session);
        service.create((String) params.get("type"), "active", (String) params.get("description"));
        order = service.getOrder();
    }

    /** Regresa el pedido surtido a los pedidos por recibir. */
    public void returnOrder() throws AppException {
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE pedido_de_compra SET estatus = 'active'"
                + " WHERE id = ?1").setParameter(1, order.getId()).executeUpdate());
    }

    public PedidoDeCompra getOrder() {
        return order;
    }

    public Integer getId() {
        return order == null ? null : order.getId();
    }
}
