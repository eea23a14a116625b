/*
 * Holds a charge note billed to a client and implements PayableDocument. importe is the amount
 * owed and aplicado is the amount paid so far. getTotal, getPaidAmount and setPaidAmount read and
 * write the same two fields as getAmount and getApplied, and isPaid, isAplicada and isCancelada
 * derive the note's state from them and from estatus. The note owns its list of applications, and
 * the static methods load notes or sum a branch's non-canceled notes over a period.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.payable.PayableDocument;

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

/** Nota de cargo a un cliente (documento por cobrar). */
@Entity
@Table(name = "cliente_nota_cargo")
public class ClienteNotaCargo implements Serializable, PayableDocument {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "folio")
    private Integer folio;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * May be null before any payment; isPaid and isAplicada both treat null as nothing applied.
     */
    @Column(name = "aplicado")
    private BigDecimal aplicado;

    /**
     * isCancelada and the period total both compare this against the literal "canceled".
     */
    @Column(name = "estatus")
    private String estatus;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "manual")
    private boolean manual;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    /**
     * Cascade ALL carries persist, merge and remove of the note to its applications. Each
     * application must reference this note in its notaCargo field, because that side owns the join
     * column. The list starts empty, so a new note can take applications without a null check.
     */
    @OneToMany(mappedBy = "notaCargo", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ClienteNotaCargoAplicado> aplicaciones = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Integer getFolio() {
        return folio;
    }

    public Date getDate() {
        return fecha;
    }

    public String getDescription() {
        return descripcion;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public BigDecimal getApplied() {
        return aplicado;
    }

    /** El importe de la nota: lo que se cobra. */
    public BigDecimal getTotal() {
        return importe;
    }

    public BigDecimal getPaidAmount() {
        return aplicado;
    }

    public void setPaidAmount(BigDecimal aplicado) {
        this.aplicado = aplicado;
    }

    public String getStatus() {
        return estatus;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public String getType() {
        return tipo;
    }

    public boolean isManual() {
        return manual;
    }

    public Cliente getClient() {
        return cliente;
    }

    public Usuario getUser() {
        return usuario;
    }

    public List<ClienteNotaCargoAplicado> getApplications() {
        return aplicaciones;
    }

    /**
     * Returns the same list object as getApplications.
     */
    public List<ClienteNotaCargoAplicado> getAplicaciones() {
        return aplicaciones;
    }
    /** La nota esta pagada por completo. */
    public boolean isPaid() {
        // compareTo ignores scale, so with importe 100, an applied 100.00 counts as paid, 99.99
        // does not, and an overpayment of 150 also counts; a null on either side gives false.
        return importe != null && aplicado != null && aplicado.compareTo(importe) >= 0;
    }

    /** La nota tiene pagos aplicados. */
    public boolean isAplicada() {
        // Only a positive amount counts; zero, negative or null gives false.
        return aplicado != null && aplicado.signum() > 0;
    }

    public boolean isCancelada() {
        return "canceled".equals(estatus);
    }

    public static ClienteNotaCargo findById(Integer id) throws AppException {
        // Looks the note up by primary key.
        return EntityQueries.find(ClienteNotaCargo.class, id);
    }

    public static List<ClienteNotaCargo> findByCliente(Cliente client) throws AppException {
        return EntityQueries.list(ClienteNotaCargo.class,
                "SELECT n FROM ClienteNotaCargo n WHERE n.cliente = ?1 ORDER BY n.fecha DESC", client);
    }

    /** Total de las notas de cargo activas de la sucursal en el periodo. */
    public static BigDecimal getTotal(Date from, Date to, Sucursal branch) throws AppException {
        // Rows with a null estatus are left out too, because a comparison with NULL is not true in
        // SQL. The period includes from and ends before the value EntityQueries.until derives from
        // to.
        return EntityQueries.sum("SELECT SUM(n.importe) FROM ClienteNotaCargo n WHERE n.sucursal = ?1"
                + " AND n.estatus <> 'canceled' AND n.fecha >= ?2 AND n.fecha < ?3", branch, from, EntityQueries.until(to));
    }

    @Override
    public boolean equals(Object other) {
        // Equality by database id only; a row with a null id equals no other instance.
        return other instanceof ClienteNotaCargo && id != null && id.equals(((ClienteNotaCargo) other).id);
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
