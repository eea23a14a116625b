/*
 * Maps a client's credit application row: the chosen financing plan, period and amounts, plus the
 * applicant's personal, household, employment and income data. Every field is private and the
 * class has only getters, with no setters and no constructor that sets fields, so the class itself
 * offers no way to set them and its values come from the persistence provider loading a row.
 * Equality and hash use the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Solicitud de credito de un cliente. */
@Entity
@Table(name = "cliente_solicitud")
public class ClienteSolicitud implements Serializable {

    /**
     * Null until the row is inserted; equals and hashCode rely on it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    /**
     * TemporalType.DATE keeps only the date part, as it does for fechaNacimiento.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "fecha")
    private Date fecha;

    /**
     * Many applications may point at one CatPlanFinanciamiento row through
     * cat_plan_financiamiento_id.
     */
    @ManyToOne
    @JoinColumn(name = "cat_plan_financiamiento_id")
    private CatPlanFinanciamiento planFinanciamiento;

    /**
     * Stored as text rather than as a number.
     */
    @Column(name = "periodo")
    private String periodo;

    /**
     * compra and enganche are decimal amounts, read by getPurchase and getHitch.
     */
    @Column(name = "compra")
    private BigDecimal compra;

    @Column(name = "enganche")
    private BigDecimal enganche;

    @Column(name = "estado_civil")
    private String estadoCivil;

    @Column(name = "sexo")
    private String sexo;

    @Column(name = "escolaridad")
    private String escolaridad;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_nacimiento")
    private Date fechaNacimiento;

    @Column(name = "curp")
    private String curp;

    /**
     * The count fields use Integer, so a null column reads as null rather than 0, and callers must
     * check before unboxing.
     */
    @Column(name = "habitantes")
    private Integer habitantes;

    @Column(name = "habitantes_que_trabajan")
    private Integer habitantesQueTrabajan;

    @Column(name = "anios_residencia")
    private Integer aniosResidencia;

    @Column(name = "dependientes")
    private Integer dependientes;

    @Column(name = "forma_residencia")
    private String formaResidencia;

    /**
     * A text column, not a join to the Empresa entity used elsewhere in this package.
     */
    @Column(name = "empresa")
    private String empresa;

    @Column(name = "empresa_direccion")
    private String empresaDireccion;

    @Column(name = "empresa_telefono")
    private String empresaTelefono;

    @Column(name = "puesto")
    private String puesto;

    /**
     * Stored as text, so it has to be parsed before any arithmetic.
     */
    @Column(name = "antiguedad")
    private String antiguedad;

    @Column(name = "tipo_pago")
    private String tipoPago;

    /**
     * sueldo and otrosIngresos are separate decimals; nothing here adds them together.
     */
    @Column(name = "sueldo")
    private BigDecimal sueldo;

    @Column(name = "otros_ingresos")
    private BigDecimal otrosIngresos;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public CatPlanFinanciamiento getFinancingPlan() {
        return planFinanciamiento;
    }

    public String getPeriod() {
        return periodo;
    }

    public BigDecimal getPurchase() {
        return compra;
    }

    /**
     * Returns enganche.
     */
    public BigDecimal getHitch() {
        return enganche;
    }

    public String getCivilStatus() {
        return estadoCivil;
    }

    public String getGender() {
        return sexo;
    }

    public String getScholarity() {
        return escolaridad;
    }

    public Date getBirthDate() {
        return fechaNacimiento;
    }

    public String getCurp() {
        return curp;
    }

    /**
     * Returns the Integer as stored, possibly null.
     */
    public Integer getResidents() {
        return habitantes;
    }

    public Integer getWorkingResidents() {
        return habitantesQueTrabajan;
    }

    public Integer getResidencyYears() {
        return aniosResidencia;
    }

    public Integer getDependants() {
        return dependientes;
    }

    public String getResidencyForm() {
        return formaResidencia;
    }

    public String getCompany() {
        return empresa;
    }

    public String getCompanyAddress() {
        return empresaDireccion;
    }

    public String getCompanyPhone() {
        return empresaTelefono;
    }

    public String getPost() {
        return puesto;
    }

    public String getAntiquity() {
        return antiguedad;
    }

    public String getPaymentType() {
        return tipoPago;
    }

    public BigDecimal getSalary() {
        return sueldo;
    }

    public BigDecimal getOtherIncome() {
        return otrosIngresos;
    }
    @Override
    public boolean equals(Object other) {
        // Compares ids only; an unsaved application equals no object, itself included.
        return other instanceof ClienteSolicitud && id != null && id.equals(((ClienteSolicitud) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints the id, or "null" before the row is saved.
        return String.valueOf(id);
    }
}
