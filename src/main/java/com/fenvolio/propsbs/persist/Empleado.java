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

    @Basic(fetch = FetchType.LAZY)
    @Column(name = "huella")
    private byte[] huella;

    @ManyToOne
    @JoinColumn(name = "puesto_id")
    private Puesto puesto;

    @Column(name = "activo")
    private boolean activo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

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

    public Puesto getPost() {
        return puesto;
    }

    public Puesto getPosition() {
        return puesto;
    }

    public boolean isActive() {
        return activo;
    }
    public static List<Empleado> findAll() throws AppException {
        return EntityQueries.list(Empleado.class, "SELECT e FROM Empleado e ORDER BY e.nombre");
    }

    public static Empleado findById(Integer id) throws AppException {
        return EntityQueries.find(Empleado.class, id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Empleado && id != null && id.equals(((Empleado) other).id);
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
