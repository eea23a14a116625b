/*
 * Maps a weighing session for a customer at a branch and owns its weighed lines (PesoDet) through
 * a cascading one-to-many. Saving or deleting the session does the same to its lines, and removing
 * a line from the list deletes that line. The status starts as "open", isClosed checks for
 * "closed", and setEstatus accepts any string. The named query Peso.byFechaSucursal selects one
 * branch's sessions for one calendar day by comparing only the date part of the timestamp.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import com.fenvolio.common.error.AppException;

/** Pesada de producto de un cliente. */
@Entity
@Table(name = "peso")
@NamedQueries({
    // FUNCTION('DATE', ...) calls the database's DATE function on both sides so the time of day is
    // ignored; ?1 is any moment of the wanted day and ?2 is the branch id.
    @NamedQuery(name = "Peso.byFechaSucursal",
            query = "SELECT p FROM Peso p WHERE FUNCTION('DATE', p.fecha) = FUNCTION('DATE', ?1) AND p.sucursal.id = ?2 ORDER BY p.id")
})
public class Peso implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    // mappedBy "peso" means PesoDet.peso holds the foreign key, so a line added to this list must
    // also have its peso set. The PesoDet constructor does this. orphanRemoval deletes any line
    // dropped from the list.
    @OneToMany(mappedBy = "peso", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("id")
    private List<PesoDet> detalles = new ArrayList<>();

    @Column(name = "observacion")
    private String observacion;

    /** Tara de cada envase, la que toman los renglones que se pesan */
    @Column(name = "tara")
    private BigDecimal tara;

    /** "open" mientras se captura, "closed" al pasarla a la venta */
    @Column(name = "estatus")
    private String estatus = "open";

    public Integer getId() {
        return id;
    }

    public Date getFecha() {
        return fecha;
    }

    public Cliente getCliente() {
        return cliente;
    }

    // Alias that returns the same customer as getCliente.
    public Cliente getClient() {
        return cliente;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setSucursal(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    // Returns the managed list itself, so adding or removing elements is persisted through the
    // cascade and orphan removal.
    public List<PesoDet> getDetalles() {
        return detalles;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public BigDecimal getTara() {
        return tara;
    }

    public void setTara(BigDecimal tara) {
        this.tara = tara;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public boolean isClosed() {
        // A status other than exactly "closed", null included, counts as not closed.
        return "closed".equals(estatus);
    }

    public static Peso findById(Integer id) throws AppException {
        return EntityQueries.find(Peso.class, id);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by database id only; while id is null, this returns false for any argument.
        return other instanceof Peso && id != null && id.equals(((Peso) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved sessions all hash to 0, and the hash changes once the id is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
