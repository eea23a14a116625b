/*
 * Maps an employee row holding contact data, tax identifiers, pay figures, fingerprint bytes
 * (huella), a job post, a branch, a state text and an active flag. Getters and setters expose each
 * column under an English name, and getPost and getPosition both return the same Puesto. The
 * static finders list everyone by name, fetch one by primary key, or match active employees
 * against a fingerprint reading by comparing stored bytes. Equality rests on the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Empleado de la empresa. */
@Entity
@Table(name = "empleado")
@NamedQuery(name = "Empleado.findByNombreLike", query = "SELECT e FROM Empleado e WHERE UPPER(e.nombre) LIKE UPPER(:nombre)")
public class Empleado implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "direccion")
    private String direccion;

    @Column(name = "colonia")
    private String colonia;

    @Column(name = "localidad")
    private String localidad;

    @Column(name = "municipio")
    private String municipio;

    @Column(name = "codigo_postal")
    private String codigoPostal;

    @Column(name = "telefono")
    private String telefono;

    @Column(name = "email")
    private String email;

    @Column(name = "rfc")
    private String rfc;

    @Column(name = "curp")
    private String curp;

    @Column(name = "sueldo")
    private BigDecimal sueldo;

    @Column(name = "infonavit")
    private BigDecimal infonavit;

    @Temporal(TemporalType.DATE)
    @Column(name = "fecha_ingreso")
    private Date fechaIngreso;

    /**
     * Marked LAZY so that queries need not load the byte array up front. JPA providers may treat
     * this as a hint only and load it anyway.
     */
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "huella")
    private byte[] huella;

    @ManyToOne
    @JoinColumn(name = "puesto_id")
    private Puesto puesto;

    /**
     * This is a primitive boolean, so a new Empleado starts inactive until setActive(true) is
     * called.
     */
    @Column(name = "activo")
    private boolean activo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /**
     * estado is stored apart from the activo flag; isActive does not read it.
     */
    @Column(name = "estado")
    private String estado;

    /** MD5 de la contrasena con que el empleado checa en el reloj checador. */
    @Column(name = "contrasena")
    private String contrasena;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public String getAddress() {
        return direccion;
    }

    public String getColony() {
        return colonia;
    }

    public String getLocality() {
        return localidad;
    }

    public String getTown() {
        return municipio;
    }

    public String getPostalCode() {
        return codigoPostal;
    }

    public String getPhone() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getRfc() {
        return rfc;
    }

    public String getCurp() {
        return curp;
    }

    public BigDecimal getSalary() {
        return sueldo;
    }

    public BigDecimal getInfonavit() {
        return infonavit;
    }

    public Date getAdmissionDate() {
        return fechaIngreso;
    }

    public byte[] getFootprint() {
        return huella;
    }

    /**
     * getPost and getPosition are two names for the same puesto reference, and setPost is the only
     * setter for it.
     */
    public Puesto getPost() {
        return puesto;
    }

    public Puesto getPosition() {
        return puesto;
    }

    public boolean isActive() {
        return activo;
    }

    public String getState() {
        return estado;
    }

    public String getPassword() {
        return contrasena;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setAddress(String direccion) {
        this.direccion = direccion;
    }

    public void setColony(String colonia) {
        this.colonia = colonia;
    }

    public void setLocality(String localidad) {
        this.localidad = localidad;
    }

    public void setTown(String municipio) {
        this.municipio = municipio;
    }

    public void setState(String estado) {
        this.estado = estado;
    }

    public void setPostalCode(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setPhone(String telefono) {
        this.telefono = telefono;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public void setCurp(String curp) {
        this.curp = curp;
    }

    public void setSalary(BigDecimal sueldo) {
        this.sueldo = sueldo;
    }

    public void setInfonavit(BigDecimal infonavit) {
        this.infonavit = infonavit;
    }

    public void setAdmissionDate(Date fechaIngreso) {
        this.fechaIngreso = fechaIngreso;
    }

    public void setFootprint(byte[] huella) {
        this.huella = huella;
    }

    public void setPost(Puesto puesto) {
        this.puesto = puesto;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    /**
     * Stores the given text as is, so any hashing has to happen before this call.
     */
    public void setPassword(String contrasena) {
        this.contrasena = contrasena;
    }
    public static List<Empleado> findAll() throws AppException {
        return EntityQueries.list(Empleado.class, "SELECT e FROM Empleado e ORDER BY e.nombre");
    }

    public static Empleado findById(Integer id) throws AppException {
        return EntityQueries.find(Empleado.class, id);
    }

    /** Los empleados activos cuya huella registrada es la dada (los mismos bytes que la lectura). */
    public static List<Empleado> findByFootprint(byte[] footprint) throws AppException {
        // A null or empty reading returns an empty, unmodifiable list without touching the
        // database, so an empty stored huella is never reported as a match.
        if (footprint == null || footprint.length == 0) {
            return java.util.Collections.emptyList();
        }
        // Inactive employees are left out even when their bytes match. The (Object) cast hands the
        // array to the query as one positional parameter. Ordering by id makes several matches
        // come back in a fixed order.
        return EntityQueries.list(Empleado.class, "SELECT e FROM Empleado e WHERE e.activo = TRUE"
                + " AND e.huella = ?1 ORDER BY e.id", (Object) footprint);
    }

    @Override
    public boolean equals(Object other) {
        // Equal only with the same non-null id; unsaved employees equal nothing and hash to 0.
        return other instanceof Empleado && id != null && id.equals(((Empleado) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // The name is the display text and may be null.
        return nombre;
    }
}
