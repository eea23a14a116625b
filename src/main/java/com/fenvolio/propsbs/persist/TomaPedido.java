/*
 * Maps a phone order-taking session for a branch: its date, user, status text and the ordered list
 * of customer lines (TomaPedidoDet). getCurrent picks the open session of the branch held in
 * AppContext, so it depends on that shared session state being set. Detail lines are linked
 * through the TomaPedidoDet side of the relation and cascade with their parent.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Jornada de toma de pedidos (por telefono) de una sucursal. */
@Entity
@Table(name = "toma_pedido")
public class TomaPedido implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Column(name = "estatus")
    private String estatus;

    /**
     * mappedBy makes TomaPedidoDet.tomaPedido the owning side, so a line's link is stored from
     * that field; cascade ALL carries persist, merge and remove from the session to its lines.
     */
    @OneToMany(mappedBy = "tomaPedido", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<TomaPedidoDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public List<TomaPedidoDet> getDetails() {
        // Returns the mapped list itself, not a copy, so changes made through it change this
        // entity's collection.
        return detalles;
    }

    /** La toma de pedidos abierta ("active") mas reciente de la sucursal de la sesion, o null. */
    public static TomaPedido getCurrent() throws AppException {
        // With no current context the branch stays null and is still passed to the query as is.
        Sucursal branch = AppContext.current == null ? null : AppContext.current.branch;
        return EntityQueries.first(TomaPedido.class, "SELECT t FROM TomaPedido t WHERE t.estatus = 'active' AND t.sucursal = ?1"
                + " ORDER BY t.fecha DESC, t.id DESC", branch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TomaPedido && id != null && id.equals(((TomaPedido) other).id);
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
