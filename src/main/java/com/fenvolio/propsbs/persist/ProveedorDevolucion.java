/*
 * Records a return of goods to a supplier at a branch: header data (supplier, branch, user, date,
 * status, total) plus detail lines that each point at a purchase line and the quantity returned
 * from it. Lines are saved and removed with the header through the cascading collection.
 * findPurchaseDetails lists the purchase lines a new return could draw from, those with quantity
 * left to return, querying through the given EntityManagerFactory.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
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

/** Devolucion de mercancia a un proveedor. */
@Entity
@Table(name = "proveedor_devolucion")
public class ProveedorDevolucion implements Serializable {

    /**
     * Generated by the database on insert; null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "proveedor_id")
    private Proveedor proveedor;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Column(name = "fecha")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "observacion")
    private String observacion;

    /**
     * mappedBy puts the foreign key in ProveedorDevolucionDet.proveedorDevolucion: a line added
     * here must also get setProviderReturn(this), or its proveedor_devolucion_id column is written
     * as null. Cascade ALL persists and deletes lines with the header; they load ordered by id.
     */
    @OneToMany(mappedBy = "proveedorDevolucion", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ProveedorDevolucionDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Proveedor getProvider() {
        return proveedor;
    }

    public void setProvider(Proveedor proveedor) {
        this.proveedor = proveedor;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setObservation(String observacion) {
        this.observacion = observacion;
    }

    public Usuario getUser() {
        return usuario;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public Date getDate() {
        return fecha;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * Returns the field itself, not a copy, so adding to it changes what is cascaded on save.
     */
    public List<ProveedorDevolucionDet> getDetails() {
        return detalles;
    }

    /** Lineas de compras no canceladas del producto al proveedor que aun tienen cantidad por devolver. */
    public static List<CompraDet> findPurchaseDetails(Producto product, Proveedor provider, EntityManagerFactory factory) throws AppException {
        // A line qualifies while cantidad exceeds devuelto, a null devuelto counting as 0: bought
        // 10 with 4 returned keeps it listed, 10 returned drops it. Most recent purchases come
        // first, ties broken by line id.
        return EntityQueries.list(factory, CompraDet.class, "SELECT d FROM CompraDet d WHERE d.producto = ?1"
                + " AND d.compra.proveedor = ?2 AND d.compra.estatus <> 'canceled'"
                + " AND d.cantidad > COALESCE(d.devuelto, 0) ORDER BY d.compra.fecha DESC, d.id", product, provider);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProveedorDevolucion && id != null && id.equals(((ProveedorDevolucion) other).id);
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
