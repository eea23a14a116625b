/*
 * Maps one customer line of an order-taking session: which client to call, who handled the call,
 * whether the order was taken and the resulting Pedido. forTakeOrder loads the lines of one
 * session in the same id order that TomaPedido keeps on its own list.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Cliente por llamar en una toma de pedidos, y el pedido que se le tomo. */
@Entity
@Table(name = "toma_pedido_det")
public class TomaPedidoDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "toma_pedido_id")
    private TomaPedido tomaPedido;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "pedido_id")
    private Pedido pedido;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /**
     * tomado and pedido are set by separate setters, so marking a line taken does not by itself
     * attach an order, and attaching an order does not mark it taken.
     */
    @Column(name = "tomado")
    private boolean tomado;

    public Integer getId() {
        return id;
    }

    public TomaPedido getTakeOrder() {
        return tomaPedido;
    }

    public Cliente getClient() {
        return cliente;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public Pedido getOrder() {
        return pedido;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public boolean isTaken() {
        return tomado;
    }

    public void setTaken(boolean tomado) {
        this.tomado = tomado;
    }

    public void setOrder(Pedido pedido) {
        this.pedido = pedido;
    }

    /** Los clientes por llamar de la toma de pedidos, en su orden. */
    public static List<TomaPedidoDet> forTakeOrder(TomaPedido takeOrder) throws AppException {
        // Ordered by id, matching the @OrderBy("id") on TomaPedido.detalles, so both ways of
        // loading a session's lines give the same sequence.
        return EntityQueries.list(TomaPedidoDet.class, "SELECT d FROM TomaPedidoDet d WHERE d.tomaPedido = ?1 ORDER BY d.id", takeOrder);
    }

    @Override
    public boolean equals(Object other) {
        // An unsaved line (null id) equals no other line; hashCode returns 0 for it.
        return other instanceof TomaPedidoDet && id != null && id.equals(((TomaPedidoDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
