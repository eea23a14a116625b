/*
 * Keeps one pawn term configuration as a JPA entity: its name, whether it is active, the term and
 * commercialization lengths in days, and a set of rates, fees, storage charges, iva amounts and
 * total cost figures, each stored as a plain column. The class does no arithmetic with these
 * values. It only stores them and exposes them through getters and setters whose English names
 * differ from the Spanish columns. Lookups by name go through the named query declared on the
 * class, and equality rests on the database id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Plazo de empeno: dias, intereses, cargos y costos. */
@Entity
@Table(name = "plazo")
@NamedQueries({
    // Case-insensitive match on the name, sorted by name. The caller must put any % wildcards into
    // the parameter, since none are added here. A null parameter makes UPPER(:nombre) null, so no
    // row matches.
    @NamedQuery(name = "Plazo.findByNombreLike",
            query = "SELECT x FROM Plazo x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class Plazo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    // Also what toString returns, so anything that prints a Plazo shows this name, or null when it
    // is unset.
    @Column(name = "nombre")
    private String nombre;

    // Primitive boolean, so a new instance starts inactive (false) until setActive is called.
    @Column(name = "activo")
    private boolean activo;

    @Column(name = "iva")
    private BigDecimal iva;

    @Column(name = "interes")
    private BigDecimal interes;

    // Day counts are Integer objects, so unlike activo they can be null when unset; callers doing
    // arithmetic on them must check for that.
    @Column(name = "dias_plazo")
    private Integer diasPlazo;

    @Column(name = "dias_comercializacion")
    private Integer diasComercializacion;

    @Column(name = "valor_comercial")
    private BigDecimal valorComercial;

    // gastos and gasto are separate columns with separate accessors (getExpenses and getExpense);
    // neither is derived from the other here.
    @Column(name = "gastos")
    private BigDecimal gastos;

    @Column(name = "gasto")
    private BigDecimal gasto;

    @Column(name = "gasto_iva")
    private BigDecimal gastoIva;

    @Column(name = "almacenaje")
    private BigDecimal almacenaje;

    // almacenaje and almacenaje2 are independent columns, and neither accessor reads the other;
    // the same holds for interesMoratorio and interesMoratorio2.
    @Column(name = "almacenaje2")
    private BigDecimal almacenaje2;

    @Column(name = "almacenaje_iva")
    private BigDecimal almacenajeIva;

    @Column(name = "interes_moratorio")
    private BigDecimal interesMoratorio;

    @Column(name = "interes_moratorio2")
    private BigDecimal interesMoratorio2;

    // The annual, monthly and daily total costs are stored as given. Nothing in this class derives
    // one from another, so changing one does not update the others.
    @Column(name = "costo_anual_total")
    private BigDecimal costoAnualTotal;

    @Column(name = "costo_mensual_total")
    private BigDecimal costoMensualTotal;

    @Column(name = "costo_diario_total")
    private BigDecimal costoDiarioTotal;

    @Column(name = "tasa_interes_anual")
    private BigDecimal tasaInteresAnual;

    @Column(name = "comision_almacenaje")
    private BigDecimal comisionAlmacenaje;

    @Column(name = "avaluo")
    private BigDecimal avaluo;

    @Column(name = "comercializacion")
    private BigDecimal comercializacion;

    @Column(name = "reposicion_contrato")
    private BigDecimal reposicionContrato;

    @Column(name = "empeno")
    private BigDecimal empeno;

    @Column(name = "administracion")
    private BigDecimal administracion;

    public Integer getId() {
        return id;
    }

    // getName and getNombre both read nombre, and setNombre is the only way to change it.
    public String getName() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    // getStatus and isActive both read activo, and setActive is its only setter.
    public boolean getStatus() {
        return activo;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public BigDecimal getIva() {
        return iva;
    }

    public void setIva(BigDecimal iva) {
        this.iva = iva;
    }

    public BigDecimal getInterest() {
        return interes;
    }

    public void setInterest(BigDecimal interes) {
        this.interes = interes;
    }

    public Integer getTermDays() {
        return diasPlazo;
    }

    public void setTermDays(Integer diasPlazo) {
        this.diasPlazo = diasPlazo;
    }

    public Integer getCommercializationDays() {
        return diasComercializacion;
    }

    public void setCommercializationDays(Integer diasComercializacion) {
        this.diasComercializacion = diasComercializacion;
    }

    public BigDecimal getCommercialValue() {
        return valorComercial;
    }

    public void setCommercialValue(BigDecimal valorComercial) {
        this.valorComercial = valorComercial;
    }

    public BigDecimal getExpenses() {
        return gastos;
    }

    public void setExpenses(BigDecimal gastos) {
        this.gastos = gastos;
    }

    public BigDecimal getExpense() {
        return gasto;
    }

    public void setExpense(BigDecimal gasto) {
        this.gasto = gasto;
    }

    public BigDecimal getExpenseIva() {
        return gastoIva;
    }

    public void setExpenseIva(BigDecimal gastoIva) {
        this.gastoIva = gastoIva;
    }

    public BigDecimal getStorage() {
        return almacenaje;
    }

    public void setStorage(BigDecimal almacenaje) {
        this.almacenaje = almacenaje;
    }

    public BigDecimal getStorage2() {
        return almacenaje2;
    }

    public void setStorage2(BigDecimal almacenaje2) {
        this.almacenaje2 = almacenaje2;
    }

    public BigDecimal getStorageIva() {
        return almacenajeIva;
    }

    public void setStorageIva(BigDecimal almacenajeIva) {
        this.almacenajeIva = almacenajeIva;
    }

    public BigDecimal getInterestArrears() {
        return interesMoratorio;
    }

    public void setInterestArrears(BigDecimal interesMoratorio) {
        this.interesMoratorio = interesMoratorio;
    }

    public BigDecimal getInterestArrears2() {
        return interesMoratorio2;
    }

    public void setInterestArrears2(BigDecimal interesMoratorio2) {
        this.interesMoratorio2 = interesMoratorio2;
    }

    public BigDecimal getTotalAnnualCost() {
        return costoAnualTotal;
    }

    public void setTotalAnnualCost(BigDecimal costoAnualTotal) {
        this.costoAnualTotal = costoAnualTotal;
    }

    public BigDecimal getTotalMonthlyCost() {
        return costoMensualTotal;
    }

    public void setTotalMonthlyCost(BigDecimal costoMensualTotal) {
        this.costoMensualTotal = costoMensualTotal;
    }

    public BigDecimal getTotalDailyCost() {
        return costoDiarioTotal;
    }

    public void setTotalDailyCost(BigDecimal costoDiarioTotal) {
        this.costoDiarioTotal = costoDiarioTotal;
    }

    public BigDecimal getAnnualInterestRate() {
        return tasaInteresAnual;
    }

    public void setAnnualInterestRate(BigDecimal tasaInteresAnual) {
        this.tasaInteresAnual = tasaInteresAnual;
    }

    public BigDecimal getCommissionStorage() {
        return comisionAlmacenaje;
    }

    public void setCommissionStorage(BigDecimal comisionAlmacenaje) {
        this.comisionAlmacenaje = comisionAlmacenaje;
    }

    public BigDecimal getAppraisal() {
        return avaluo;
    }

    public void setAppraisal(BigDecimal avaluo) {
        this.avaluo = avaluo;
    }

    public BigDecimal getCommercialization() {
        return comercializacion;
    }

    public void setCommercialization(BigDecimal comercializacion) {
        this.comercializacion = comercializacion;
    }

    public BigDecimal getContractReplacement() {
        return reposicionContrato;
    }

    public void setContractReplacement(BigDecimal reposicionContrato) {
        this.reposicionContrato = reposicionContrato;
    }

    // The accessors of the empeno column are named getEndeavor and setEndeavor.
    public BigDecimal getEndeavor() {
        return empeno;
    }

    public void setEndeavor(BigDecimal empeno) {
        this.empeno = empeno;
    }

    public BigDecimal getAdministration() {
        return administracion;
    }

    public void setAdministration(BigDecimal administracion) {
        this.administracion = administracion;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and match, so unsaved instances never compare
        // equal, not even to themselves.
        return other instanceof Plazo && id != null && id.equals(((Plazo) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns the raw name, which is null for a new instance until setNombre is called.
        return nombre;
    }
}
