/*
 * Persists a pawn ticket with its folio numbers, client, category, location, term, status,
 * life-cycle dates and money figures, and holds its pledged items as BoletaDet rows cascaded from
 * it. The static methods are branch reports. Each sums loan capital, or charges over the loan,
 * across tickets filtered by status values and, where a period applies, by the payment or sale
 * timestamp. The status text and the date column set at each transition therefore decide which
 * report a ticket counts in. Equality uses the generated id, while toString shows the folio.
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

/** Boleta de empeno: prestamo con prenda en garantia. */
@Entity
@Table(name = "boleta")
public class Boleta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Current ticket number, shown by toString; folioOriginal keeps a separate number read through
     * getOriginalFolio and getOriginal.
     */
    @Column(name = "folio")
    private Integer folio;

    @Column(name = "folio_original")
    private Integer folioOriginal;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    @ManyToOne
    @JoinColumn(name = "categoria_id")
    private Categoria categoria;

    @ManyToOne
    @JoinColumn(name = "ubicacion_id")
    private Ubicacion ubicacion;

    @Column(name = "plazo")
    private Integer plazo;

    /**
     * Reports match these exact values: 'in force' and 'separate' count as lent capital,
     * 'alienated' as garment stock, and 'paid', 'countersigned' and 'sold' as recoveries or
     * profit.
     */
    @Column(name = "estatus")
    private String estatus;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    /**
     * DATE columns keep only the day, unlike the TIMESTAMP dates around them.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_vencimiento")
    private Date fechaVencimiento;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_comercializacion")
    private Date fechaComercializacion;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_enajenacion")
    private Date fechaEnajenacion;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_venta")
    private Date fechaVenta;

    /**
     * The period reports for paid and countersigned tickets filter on this column; those for sold
     * tickets filter on fechaVenta.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha_pago")
    private Date fechaPago;

    /**
     * Loan capital; every report sums it or subtracts it from another amount.
     */
    @Column(name = "prestamo")
    private BigDecimal prestamo;

    @Column(name = "interes")
    private BigDecimal interes;

    @Column(name = "almacenaje")
    private BigDecimal almacenaje;

    @Column(name = "gastos")
    private BigDecimal gastos;

    @Column(name = "iva")
    private BigDecimal iva;

    /**
     * total minus prestamo is what the countersign and paid profit reports count as interest and
     * charges.
     */
    @Column(name = "total")
    private BigDecimal total;

    @Column(name = "importe_adeudo")
    private BigDecimal importeAdeudo;

    @Column(name = "importe_pagado")
    private BigDecimal importePagado;

    /**
     * The only amount with a setter; getSoldProfit subtracts the loan from it.
     */
    @Column(name = "precio_venta")
    private BigDecimal precioVenta;

    @Column(name = "comprador")
    private String comprador;

    @ManyToOne
    @JoinColumn(name = "venta_id")
    private Venta venta;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * Starts as an empty list, so it is never null on a new ticket. With mappedBy, the foreign key
     * is written from BoletaDet.boleta, and CascadeType.ALL carries persist, merge and remove from
     * the ticket to its items.
     */
    @OneToMany(mappedBy = "boleta", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<BoletaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Integer getFolio() {
        return folio;
    }

    public Integer getOriginalFolio() {
        return folioOriginal;
    }

    public Integer getOriginal() {
        return folioOriginal;
    }

    public Cliente getClient() {
        return cliente;
    }

    public Cliente getAccount() {
        return cliente;
    }

    public Categoria getCategory() {
        return categoria;
    }

    public Ubicacion getLocation() {
        return ubicacion;
    }

    public Integer getTerm() {
        return plazo;
    }

    public String getStatus() {
        return estatus;
    }

    public Date getDate() {
        return fecha;
    }

    public Date getExpiration() {
        return fechaVencimiento;
    }

    public Date getExpirationDate() {
        return fechaVencimiento;
    }

    public Date getCommercialization() {
        return fechaComercializacion;
    }

    public Date getCommercializationDate() {
        return fechaComercializacion;
    }

    public Date getAlienated() {
        return fechaEnajenacion;
    }

    public Date getAlienation() {
        return fechaEnajenacion;
    }

    public Date getSold() {
        return fechaVenta;
    }

    public Date getPaymentDate() {
        return fechaPago;
    }

    public BigDecimal getLoan() {
        return prestamo;
    }

    public BigDecimal getInterest() {
        return interes;
    }

    public BigDecimal getStorage() {
        return almacenaje;
    }

    public BigDecimal getExpense() {
        return gastos;
    }

    public BigDecimal getIva() {
        return iva;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getAmountDue() {
        return importeAdeudo;
    }

    public BigDecimal getAmountPaid() {
        return importePagado;
    }

    public BigDecimal getSalePrice() {
        return precioVenta;
    }

    public void setSalePrice(BigDecimal precioVenta) {
        this.precioVenta = precioVenta;
    }

    public String getBuyer() {
        return comprador;
    }

    public Venta getSale() {
        return venta;
    }

    public Usuario getUser() {
        return usuario;
    }

    /**
     * Returns the mapped list itself, so changes made through it change the ticket's collection.
     */
    public List<BoletaDet> getDetails() {
        return detalles;
    }
    /** Boletas que cumplen la condicion del panel de busqueda (alias A). */
    public static List<Boleta> find(String condition) throws AppException {
        // The condition is passed to EntityQueries.filter with the table name "boleta" and the
        // ordering "A.folio", so its text must use the alias A.
        return EntityQueries.filter(Boleta.class, "boleta", condition, "A.folio");
    }

    /** Capital prestado en boletas vigentes de la sucursal. */
    public static BigDecimal getBallotInvestment(Sucursal branch) throws AppException {
        // Both 'in force' and 'separate' tickets count; there is no date filter, so the sum
        // reflects statuses at query time.
        return EntityQueries.sum("SELECT SUM(b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus IN ('in force', 'separate')", branch);
    }

    /** Capital invertido en prendas enajenadas que aun no se venden. */
    public static BigDecimal getGarmentInvestment(Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'alienated'", branch);
    }

    /** Capital recuperado por desempeno (boletas pagadas en el periodo). */
    public static BigDecimal getRecoveryByPayment(Date from, Date to, Sucursal branch) throws AppException {
        // The lower bound is compared with >=, and the upper bound with < against the value
        // EntityQueries.until derives from to.
        return EntityQueries.sum("SELECT SUM(b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'paid' AND b.fechaPago >= ?2 AND b.fechaPago < ?3", branch, from, EntityQueries.until(to));
    }

    /** Capital recuperado por la venta de prendas en el periodo. */
    public static BigDecimal getRecoveryBySale(Date from, Date to, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'sold' AND b.fechaVenta >= ?2 AND b.fechaVenta < ?3", branch, from, EntityQueries.until(to));
    }

    /** Intereses y cargos cobrados al refrendar boletas en el periodo. */
    public static BigDecimal getCountersignProfit(Date from, Date to, Sucursal branch) throws AppException {
        // Per ticket the charge is total minus loan; for example, a total of 1150 on a loan of
        // 1000 adds 150.
        return EntityQueries.sum("SELECT SUM(b.total - b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'countersigned' AND b.fechaPago >= ?2 AND b.fechaPago < ?3",
                branch, from, EntityQueries.until(to));
    }

    /** Intereses y cargos cobrados al desempenar boletas en el periodo. */
    public static BigDecimal getPaidProfit(Date from, Date to, Sucursal branch) throws AppException {
        // Same arithmetic as getCountersignProfit, but over tickets whose status is 'paid'.
        return EntityQueries.sum("SELECT SUM(b.total - b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'paid' AND b.fechaPago >= ?2 AND b.fechaPago < ?3", branch, from, EntityQueries.until(to));
    }

    /** Ganancia de las prendas vendidas en el periodo (precio de venta menos prestamo). */
    public static BigDecimal getSoldProfit(Date from, Date to, Sucursal branch) throws AppException {
        // For example, a sale price of 1300 on a loan of 1000 adds 300; tickets with no sale price
        // give a null difference, which SUM skips.
        return EntityQueries.sum("SELECT SUM(b.precioVenta - b.prestamo) FROM Boleta b WHERE b.sucursal = ?1"
                + " AND b.estatus = 'sold' AND b.fechaVenta >= ?2 AND b.fechaVenta < ?3", branch, from, EntityQueries.until(to));
    }

    @Override
    public boolean equals(Object other) {
        // Equal only for matching non-null ids; an unsaved ticket equals no object.
        return other instanceof Boleta && id != null && id.equals(((Boleta) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the folio rather than the id.
        return String.valueOf(folio);
    }
}
