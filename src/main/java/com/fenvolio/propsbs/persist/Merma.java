/*
 * Maps the merma table: a loss document for a branch, recorded by a user at a timestamp, with a
 * status string, a description and its detail lines. The header holds its MermaDet lines through a
 * cascading one-to-many, so persisting, merging or removing a Merma applies the same operation to
 * its lines. find is the only query; it loads one document by id through EntityQueries.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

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

/** Documento de merma (producto perdido o danado): "open" mientras se captura, "active" guardado, "canceled". */
@Entity
@Table(name = "merma")
public class Merma implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /**
     * Stored with both date and time, unlike the date-only columns of the payroll entities.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "descripcion")
    private String descripcion;

    /**
     * The foreign key lives on MermaDet.merma (mappedBy). A line added to this list is stored
     * against this document only if setMerma was also called on it with this document. Lines load
     * sorted by their id.
     */
    @OneToMany(mappedBy = "merma", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<MermaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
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

    public String getDescription() {
        return descripcion;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Returns the live field, not a copy, so callers add and remove lines directly through this
     * list.
     */
    public List<MermaDet> getDetails() {
        return detalles;
    }

    public static Merma find(Integer id) throws AppException {
        return EntityQueries.find(Merma.class, id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Merma && id != null && id.equals(((Merma) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
