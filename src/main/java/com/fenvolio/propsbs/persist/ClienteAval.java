/*
 * Stores the people linked to a client, one row each: co-owners, beneficiaries and credit
 * references, with an aval flag for the endorsing reference and an activo flag. Each row points to
 * its Cliente through cliente_id, and setClient is the only member here that sets that link. Most
 * fields are read-only, with setters only for client, type, name, address and active state. The
 * two static finders each pick one row, and the ORDER BY decides which row that is.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/**
 * Aval, cotitular o beneficiario de un cliente. El tipo distingue el renglon ({@link #CO_OWNER},
 * {@link #BENEFICIARY}, o las referencias de la solicitud de credito: "family", "reference",
 * "reference two"); el aval es la referencia marcada como aval.
 */
@Entity
@Table(name = "cliente_aval")
public class ClienteAval implements Serializable {

    /** Tipo del cotitular de la cuenta del cliente */
    public static final String CO_OWNER = "co-owner";
    /** Tipo del beneficiario del cliente */
    public static final String BENEFICIARY = "beneficiary";

    /**
     * Assigned by the database identity column on insert, so it stays null until the row is
     * inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    /**
     * findByType matches this value with plain string equality, so it must equal the constants or
     * the other type strings exactly.
     */
    @Column(name = "tipo")
    private String tipo;

    /**
     * Independent of tipo: findEndorsement selects the endorsement by this flag alone, whatever
     * the row's type.
     */
    @Column(name = "aval")
    private boolean aval;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "direccion")
    private String direccion;

    @Column(name = "colonia")
    private String colonia;

    @Column(name = "delegacion")
    private String delegacion;

    @Column(name = "poblacion")
    private String poblacion;

    @Column(name = "codigo_postal")
    private String codigoPostal;

    @Column(name = "parentesco")
    private String parentesco;

    @Column(name = "celular")
    private String celular;

    @Column(name = "telefono")
    private String telefono;

    @Column(name = "nota")
    private String nota;

    @Column(name = "trabajo_empresa")
    private String trabajoEmpresa;

    @Column(name = "trabajo_direccion")
    private String trabajoDireccion;

    @Column(name = "trabajo_telefono")
    private String trabajoTelefono;

    @Column(name = "trabajo_puesto")
    private String trabajoPuesto;

    @Column(name = "trabajo_sueldo")
    private BigDecimal trabajoSueldo;

    @Column(name = "credito_empresa")
    private String creditoEmpresa;

    @Column(name = "credito_direccion")
    private String creditoDireccion;

    @Column(name = "credito_telefono")
    private String creditoTelefono;

    @Column(name = "credito_importe")
    private BigDecimal creditoImporte;

    /**
     * In findEndorsement, active rows sort ahead of inactive ones because TRUE orders after FALSE
     * and the sort is descending.
     */
    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public boolean isEndorsement() {
        return aval;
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

    public String getDelegation() {
        return delegacion;
    }

    public String getVillage() {
        return poblacion;
    }

    public String getPostalCode() {
        return codigoPostal;
    }

    public String getRelationship() {
        return parentesco;
    }

    public String getMobile() {
        return celular;
    }

    public String getPhone() {
        return telefono;
    }

    public String getNote() {
        return nota;
    }

    public String getWorkCompany() {
        return trabajoEmpresa;
    }

    public String getWorkAddress() {
        return trabajoDireccion;
    }

    public String getWorkPhone() {
        return trabajoTelefono;
    }

    public String getWorkPost() {
        return trabajoPuesto;
    }

    public BigDecimal getWorkSalary() {
        return trabajoSueldo;
    }

    public String getCreditCompany() {
        return creditoEmpresa;
    }

    public String getCreditAddress() {
        return creditoDireccion;
    }

    public String getCreditPhone() {
        return creditoTelefono;
    }

    public BigDecimal getCreditAmount() {
        return creditoImporte;
    }

    public boolean isActive() {
        return activo;
    }

    public String getType() {
        return tipo;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setAddress(String direccion) {
        this.direccion = direccion;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    /** El renglon mas reciente del cliente con ese tipo, o null. */
    public static ClienteAval findByType(Cliente client, String type) throws AppException {
        // Descending id puts the row with the highest identity value first; for co-owner rows with
        // ids 4 and 9, row 9 is returned.
        return EntityQueries.first(ClienteAval.class,
                "SELECT a FROM ClienteAval a WHERE a.cliente = ?1 AND a.tipo = ?2 ORDER BY a.id DESC", client, type);
    }

    /** El aval del cliente (el activo si lo hay, si no el mas reciente), o null. */
    public static ClienteAval findEndorsement(Cliente client) throws AppException {
        // With an inactive aval id 7 and an active aval id 3, activo DESC puts row 3 first; if
        // both are inactive, id DESC picks row 7.
        return EntityQueries.first(ClienteAval.class,
                "SELECT a FROM ClienteAval a WHERE a.cliente = ?1 AND a.aval = TRUE ORDER BY a.activo DESC, a.id DESC", client);
    }
    /**
     * Equality follows the database id only, so two loaded copies of the same row are equal, while
     * a row whose id is still null equals no other instance.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ClienteAval && id != null && id.equals(((ClienteAval) other).id);
    }

    @Override
    public int hashCode() {
        // Unsaved rows all hash to 0 and the hash changes once the id is assigned, so a row added
        // to a hash-based set before saving may not be found there afterwards.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns the name as stored, which may be null.
        return nombre;
    }
}
