/*
 * Maps the rfcs table: an invoice issuer's tax id, business name, tax regime and address. It also
 * holds the signing key and certificate bytes, the key password, an approval year and a
 * legal-entity flag. All of these are set together by fill, and apart from activo and llave they
 * have only getters. findAll lists every issuer sorted by RFC, and two named queries fetch by id
 * or search the business name regardless of case. Equality uses the generated id, and toString
 * shows the RFC.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** RFC emisor de facturas: datos fiscales, certificado y llave del sello digital. */
@Entity
@Table(name = "rfcs")
@NamedQueries({
    // Returns the same row as a primary-key lookup, but as a query with a named :id parameter.
    @NamedQuery(name = "Rfcs.findById", query = "SELECT r FROM Rfcs r WHERE r.id = :id"),
    @NamedQuery(name = "Rfcs.findByRazonSocialLike", query = "SELECT r FROM Rfcs r WHERE UPPER(r.razonSocial) LIKE UPPER(:razonSocial) ORDER BY r.razonSocial")
})
public class Rfcs implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "rfc")
    private String rfc;

    // Boxed Boolean, so it can be null, unlike the primitive activo flags on Puesto and Recinto.
    @Column(name = "activo")
    private Boolean activo;

    @Column(name = "razon_social")
    private String razonSocial;

    @ManyToOne
    @JoinColumn(name = "cat_reg_impuesto_id")
    private CatRegImpuesto catRegImpuesto;

    @Column(name = "calle")
    private String calle;

    @Column(name = "num_exterior")
    private String numExterior;

    @Column(name = "num_interior")
    private String numInterior;

    @Column(name = "colonia")
    private String colonia;

    @Column(name = "localidad")
    private String localidad;

    @Column(name = "municipio")
    private String municipio;

    @Column(name = "estado")
    private String estado;

    @Column(name = "pais")
    private String pais;

    @Column(name = "codigo_postal")
    private String codigoPostal;

    @Column(name = "referencia")
    private String referencia;

    // Raw bytes of the key, and below it the certificate. The getters return the stored arrays
    // themselves, so a caller that writes into one changes this entity's data.
    @Column(name = "llave")
    private byte[] llave;

    @Column(name = "certificado")
    private byte[] certificado;

    @Column(name = "contrasena")
    private String contrasena;

    @Column(name = "anio_aprobacion")
    private Integer anioAprobacion;

    @Column(name = "persona_moral")
    private Boolean personaMoral;

    public Integer getId() {
        return id;
    }

    public String getRfc() {
        return rfc;
    }

    public Boolean getActive() {
        return activo;
    }

    public void setActive(Boolean activo) {
        this.activo = activo;
    }

    public String getBusinessName() {
        return razonSocial;
    }

    public CatRegImpuesto getTaxRegime() {
        return catRegImpuesto;
    }

    public String getStreet() {
        return calle;
    }

    public String getExteriorNumber() {
        return numExterior;
    }

    public String getInteriorNumber() {
        return numInterior;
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

    public String getState() {
        return estado;
    }

    public String getCountry() {
        return pais;
    }

    public String getPostalCode() {
        return codigoPostal;
    }

    public String getReference() {
        return referencia;
    }

    public byte[] getKey() {
        return llave;
    }

    public void setKey(byte[] llave) {
        this.llave = llave;
    }

    /** Los datos capturados en rfc.RfcFormPanel (PlazoFactory.createRfcs). */
    public void fill(String rfc, Boolean active, String businessName, CatRegImpuesto regime, String street,
            String exterior, String interior, String colony, String locality, String town, String state, String country,
            String postalCode, String reference, byte[] key, byte[] certificate, String password, Integer approvalYear,
            Boolean moralPerson) {
        // Every text, regime, password, year and flag field is overwritten, even with null. The
        // caller must therefore pass the current value of any field it means to keep.
        this.rfc = rfc; this.activo = active; this.razonSocial = businessName; this.catRegImpuesto = regime;
        this.calle = street; this.numExterior = exterior; this.numInterior = interior; this.colonia = colony;
        this.localidad = locality; this.municipio = town; this.estado = state; this.pais = country;
        this.codigoPostal = postalCode; this.referencia = reference; this.contrasena = password;
        this.anioAprobacion = approvalYear; this.personaMoral = moralPerson;
        // Key and certificate are replaced only when a new array is given. Passing null keeps the
        // bytes already stored, so an edit that supplies no new file leaves them unchanged.
        if (key != null) this.llave = key;
        if (certificate != null) this.certificado = certificate;
    }

    public byte[] getCertificate() {
        return certificado;
    }

    public String getPassword() {
        return contrasena;
    }

    public Integer getApprovalYear() {
        return anioAprobacion;
    }

    public Boolean getMoralPerson() {
        return personaMoral;
    }

    // Sorted by the RFC text, not by business name, and inactive issuers are included.
    public static List<Rfcs> findAll() throws AppException {
        return EntityQueries.list(Rfcs.class, "SELECT r FROM Rfcs r ORDER BY r.rfc");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Rfcs && id != null && id.equals(((Rfcs) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns the RFC, which stays null until fill has set it.
        return rfc;
    }
}
