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
    @NamedQuery(name = "Plazo.findByNombreLike",
            query = "SELECT x FROM Plazo x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class Plazo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "iva")
    private BigDecimal iva;

    @Column(name = "interes")
    private BigDecimal interes;

    @Column(name = "dias_plazo")
    private Integer diasPlazo;

    @Column(name = "dias_comercializacion")
    private Integer diasComercializacion;

    @Column(name = "valor_comercial")
    private BigDecimal valorComercial;

    @Column(name = "gastos")
    private BigDecimal gastos;

    @Column(name = "gasto")
    private BigDecimal gasto;

    @Column(name = "gasto_iva")
    private BigDecimal gastoIva;

    @Column(name = "almacenaje")
    private BigDecimal almacenaje;

    @Column(name = "almacenaje2")
    private BigDecimal almacenaje2;

    @Column(name = "almacenaje_iva")
    private BigDecimal almacenajeIva;

    @Column(name = "interes_moratorio")
    private BigDecimal interesMoratorio;

    @Column(name = "interes_moratorio2")
    private BigDecimal interesMoratorio2;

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

    public String getName() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean getStatus() {
        return activo;
    }

    public boolean isActive() {
        return activo;
    }

    public BigDecimal getIva() {
        return iva;
    }

    public BigDecimal getInterest() {
        return interes;
    }

    public Integer getTermDays() {
        return diasPlazo;
    }

    public Integer getCommercializationDays() {
        return diasComercializacion;
    }

    public BigDecimal getCommercialValue() {
        return valorComercial;
    }

    public BigDecimal getExpenses() {
        return gastos;
    }

    public BigDecimal getExpense() {
        return gasto;
    }

    public BigDecimal getExpenseIva() {
        return gastoIva;
    }

    public BigDecimal getStorage() {
        return almacenaje;
    }

    public BigDecimal getStorage2() {
        return almacenaje2;
    }

    public BigDecimal getStorageIva() {
        return almacenajeIva;
    }

    public BigDecimal getInterestArrears() {
        return interesMoratorio;
    }

    public BigDecimal getInterestArrears2() {
        return interesMoratorio2;
    }

    public BigDecimal getTotalAnnualCost() {
        return costoAnualTotal;
    }

    public BigDecimal getTotalMonthlyCost() {
        return costoMensualTotal;
    }

    public BigDecimal getTotalDailyCost() {
        return costoDiarioTotal;
    }

    public BigDecimal getAnnualInterestRate() {
        return tasaInteresAnual;
    }

    public BigDecimal getCommissionStorage() {
        return comisionAlmacenaje;
    }

    public BigDecimal getAppraisal() {
        return avaluo;
    }

    public BigDecimal getCommercialization() {
        return comercializacion;
    }

    public BigDecimal getContractReplacement() {
        return reposicionContrato;
    }

    public BigDecimal getEndeavor() {
        return empeno;
    }

    public BigDecimal getAdministration() {
        return administracion;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Plazo && id != null && id.equals(((Plazo) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }
}
