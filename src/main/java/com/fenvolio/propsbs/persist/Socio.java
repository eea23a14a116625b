/*
 * Maps a membership member: name, active flag, address parts, country, phones, email, a note, and
 * two binary columns holding a fingerprint and a photo. Each column has a plain getter/setter pair
 * with English names over the Spanish fields. Members are found by id through EntityQueries, or
 * through the named queries by partial name or by id. Equality and hashing rest on the generated
 * id alone.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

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

/** Socio (cliente de membresias): datos de contacto, huella y foto. */
@Entity
@Table(name = "socio")
@NamedQueries({
    // The :nombre pattern must carry its own wildcards, and upper-casing both sides makes the
    // match case-insensitive. Socio.findById returns the same row as the static findById, but
    // through a named query.
    @NamedQuery(name = "Socio.findByNombreLike", query = "SELECT s FROM Socio s WHERE UPPER(s.nombre) LIKE UPPER(:nombre) ORDER BY s.nombre"),
    @NamedQuery(name = "Socio.findById", query = "SELECT s FROM Socio s WHERE s.id = :id")
})
public class Socio implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    // This is a primitive boolean, so a new Socio starts inactive (false) until setActive(true) is
    // called.
    @Column(name = "activo")
    private boolean activo;

    @Column(name = "calle")
    private String calle;

    @Column(name = "num_exterior")
    private String numExterior;

    @Column(name = "num_interior")
    private String numInterior;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "colonia")
    private String colonia;

    @Column(name = "localidad")
    private String localidad;

    @Column(name = "codigo_postal")
    private String codigoPostal;

    @Column(name = "municipio")
    private String municipio;

    @Column(name = "estado")
    private String estado;

    // The country is stored as an entity reference through cat_pais_id, whereas estado and
    // municipio are plain text.
    @ManyToOne
    @JoinColumn(name = "cat_pais_id")
    private CatPais catPais;

    @Column(name = "telefono")
    private String telefono;

    @Column(name = "movil")
    private String movil;

    @Column(name = "email")
    private String email;

    @Column(name = "nota")
    private String nota;

    // These raw bytes are stored as given; this class neither checks nor converts the fingerprint
    // data.
    @Column(name = "huella")
    private byte[] huella;

    @Column(name = "foto")
    private byte[] foto;

    public Integer getId() {
        return id;
    }

    // getName and getNombre return the same field, and only setName writes it.
    public String getName() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public String getStreet() {
        return calle;
    }

    public void setStreet(String calle) {
        this.calle = calle;
    }

    public String getExteriorNumber() {
        return numExterior;
    }

    public void setExteriorNumber(String numExterior) {
        this.numExterior = numExterior;
    }

    public String getInteriorNumber() {
        return numInterior;
    }

    public void setInteriorNumber(String numInterior) {
        this.numInterior = numInterior;
    }

    public String getReference() {
        return referencia;
    }

    public void setReference(String referencia) {
        this.referencia = referencia;
    }

    public String getColony() {
        return colonia;
    }

    public void setColony(String colonia) {
        this.colonia = colonia;
    }

    public String getLocality() {
        return localidad;
    }

    public void setLocality(String localidad) {
        this.localidad = localidad;
    }

    public String getPostalCode() {
        return codigoPostal;
    }

    public void setPostalCode(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public String getTown() {
        return municipio;
    }

    public void setTown(String municipio) {
        this.municipio = municipio;
    }

    public String getState() {
        return estado;
    }

    public void setState(String estado) {
        this.estado = estado;
    }

    public CatPais getCountry() {
        return catPais;
    }

    public void setCountry(CatPais catPais) {
        this.catPais = catPais;
    }

    public String getPhone() {
        return telefono;
    }

    public void setPhone(String telefono) {
        this.telefono = telefono;
    }

    public String getMobile() {
        return movil;
    }

    public void setMobile(String movil) {
        this.movil = movil;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return nota;
    }

    public void setNote(String nota) {
        this.nota = nota;
    }

    // The getter returns the array the entity holds rather than a copy, so writing into it changes
    // the entity's value; the same is true of getPhoto and of both setters.
    public byte[] getFootprint() {
        return huella;
    }

    public void setFootprint(byte[] huella) {
        this.huella = huella;
    }

    public byte[] getPhoto() {
        return foto;
    }

    public void setPhoto(byte[] foto) {
        this.foto = foto;
    }

    // This delegates to EntityQueries.find with the entity class and the primary key.
    public static Socio findById(Integer id) throws AppException {
        return EntityQueries.find(Socio.class, id);
    }

    @Override
    public boolean equals(Object other) {
        // Two members with the same id are equal regardless of their other fields, and an unsaved
        // member equals nothing.
        return other instanceof Socio && id != null && id.equals(((Socio) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A display of a Socio shows its name, or null if no name is set.
        return nombre;
    }
}
