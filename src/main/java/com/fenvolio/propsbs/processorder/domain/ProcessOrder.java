/*
 * JPA entity for the orden_proceso table. It implements several read interfaces, so one loaded
 * order can serve as a list row, a board card, a status holder and order info. The client and the
 * creating user are many-to-one links, and the getters built on them return null when a link is
 * missing. Balance, paid and locked are worked out from total and compost on each call, not
 * stored. Items are not persisted and stay null until setItems is called.
 */
package com.fenvolio.propsbs.processorder.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.processorder.api.dto.order.OrderInfo;
import com.fenvolio.propsbs.processorder.model.OrderStatus;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItem;
import com.fenvolio.propsbs.processorder.model.dto.order.ClientOrder;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderState;
import com.fenvolio.propsbs.processorder.model.dto.order.OrderUpdate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Transient;

/**
 * Orden de proceso del taller: un cliente encarga articulos (productos con medidas) que pasan por procesos
 * hasta entregarse. Lleva su total (articulos y procesos) y lo abonado; la escriben ProcessOrderService y
 * PaymentApplier.
 */
@Entity
@Table(name = "orden_proceso")
public class ProcessOrder implements Serializable, ClientOrder, OrderState, OrderUpdate, OrderInfo {

    /**
     * Filled in by the database identity column, so it is null until the order has been persisted
     * and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date date;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_entrega")
    private Date deliverDate;

    /**
     * May be null; getClientId and getClientName check for that instead of throwing.
     */
    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente client;

    /**
     * Creator of the order, joined through crea_uid; only its user name is exposed through
     * getUserName.
     */
    @ManyToOne
    @JoinColumn(name = "crea_uid")
    private Usuario user;

    /**
     * Stored as the constant's name, so renaming an OrderStatus constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "estatus")
    private OrderStatus status;

    @Column(name = "total")
    private BigDecimal total;

    /**
     * Mapped to the pagado column; it is the only paid amount that isPaid and getBalance read.
     */
    @Column(name = "pagado")
    private BigDecimal compost;

    /**
     * Transient, so JPA neither loads nor saves it; the caller fills it.
     */
    @Transient
    private List<OrderItem> items;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public Date getDeliverDate() {
        return deliverDate;
    }

    public Cliente getClient() {
        return client;
    }

    @Override
    public Integer getClientId() {
        return client == null ? null : client.getId();
    }

    @Override
    public String getClientName() {
        return client == null ? null : client.getName();
    }

    @Override
    public String getUserName() {
        return user == null ? null : user.getUserName();
    }

    @Override
    public OrderStatus getStatus() {
        return status;
    }

    @Override
    public BigDecimal getTotal() {
        return total;
    }

    /** Lo abonado a la orden. */
    @Override
    public BigDecimal getCompost() {
        return compost;
    }

    public void setCompost(BigDecimal compost) {
        this.compost = compost;
    }

    /** Lo que falta por pagar. */
    public BigDecimal getBalance() {
        // Throws NullPointerException if either amount is null, and goes negative on overpayment:
        // total 100, compost 120 gives -20.
        return total.subtract(compost);
    }

    public boolean isPaid() {
        // Needs a positive total, so a zero-total order is never paid: total 0, compost 0 gives
        // false, while total 100, compost 100 gives true.
        return total.signum() > 0 && compost.compareTo(total) >= 0;
    }

    /** Pagada: sus articulos ya no se cambian. */
    @Override
    public boolean isLocked() {
        // There is no separate lock flag, so the order locks or unlocks as soon as compost or
        // total changes.
        return isPaid();
    }

    @Override
    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }
}
