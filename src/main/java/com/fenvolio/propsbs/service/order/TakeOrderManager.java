package com.fenvolio.propsbs.service.order;

import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.TomaPedido;
import com.fenvolio.propsbs.persist.TomaPedidoDet;
import com.fenvolio.propsbs.persist.Usuario;

/** Las llamadas de una toma de pedidos: cada cliente se marca al tomarle el pedido o al saltarlo. */
public class TakeOrderManager {

    private final TomaPedido takeOrder;

    public TakeOrderManager(TomaPedido takeOrder) {
        this.takeOrder = takeOrder;
    }

    public TomaPedido getTakeOrder() {
        return takeOrder;
    }

    /** Los clientes por llamar, leidos de la base de datos. */
    public List<TomaPedidoDet> getDetails() throws AppException {
        return TomaPedidoDet.forTakeOrder(takeOrder);
    }

    /** Marca la llamada como hecha por el usuario de la sesion. */
    public void markTaken(TomaPedidoDet line) throws AppException {
        Usuario user = AppContext.current.user;
        AppContext.persistence.execute(em -> {
            // The row is read again inside the transaction so the change is written to the stored
            // record, not to the passed-in copy.
            TomaPedidoDet stored = em.find(TomaPedidoDet.class, line.getId());
            stored.setTaken(true);
            // The user is looked up through the same entity manager so the stored reference is
            // managed. With no session user, the call is marked taken with no user.
            stored.setUser(user == null ? null : em.find(Usuario.class, user.getId()));
        });
        // The in-memory line is marked only after the write has gone through.
        line.setTaken(true);
    }

    /** Cierra la toma de pedidos si ya se llamo a todos sus clientes. */
    public void close() throws AppException {
        // This is one conditional UPDATE. If any call of the take order still has tomado false, no
        // row changes and the status stays as it was, with no exception.
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE toma_pedido SET estatus = 'closed' WHERE id = ?1"
                + " AND NOT EXISTS (SELECT 1 FROM toma_pedido_det WHERE toma_pedido_id = ?1 AND NOT tomado)")
                .setParameter(1, takeOrder.getId()).executeUpdate());
    }
}
