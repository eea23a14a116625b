/*
 * Maps the ruta table: a route with a name, description, phone, active flag, number of sale copies
 * and a flag for reading the client code. findAll and getList both sort by name; getList keeps
 * only routes marked active. Named queries search by name regardless of case or fetch by id.
 * Equality and hashing rest on the generated id.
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
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Ruta de reparto y venta. */
@Entity
@Table(name = "ruta")
@NamedQueries({
    // The caller adds any % wildcards to :nombre. UPPER on both sides makes the match ignore case.
    @NamedQuery(name = "Ruta.findByNombreLike", query = "SELECT r FROM Ruta r WHERE UPPER(r.nombre) LIKE UPPER(:nombre) ORDER BY r.nombre"),
    @NamedQuery(name = "Ruta.findById", query = "SELECT r FROM Ruta r WHERE r.id = :id")
})
public class Ruta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "telefono")
    private String telefono;

    // Boxed, so it may be null, and a null value matches neither TRUE nor FALSE in getList's
    // filter.
    @Column(name = "activo")
    private Boolean activo;

    // Boxed, like leerCodigoCliente, so callers reading either field must handle null.
    @Column(name = "copias_venta")
    private Integer copiasVenta;

    @Column(name = "leer_codigo_cliente")
    private Boolean leerCodigoCliente;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public String getDescription() {
        return descripcion;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPhone() {
        return telefono;
    }

    public void setPhone(String telefono) {
        this.telefono = telefono;
    }

    public Boolean getActive() {
        return activo;
    }

    public void setActive(Boolean activo) {
        this.activo = activo;
    }

    public Integer getSaleCopies() {
        return copiasVenta;
    }

    public void setSaleCopies(Integer copiasVenta) {
        this.copiasVenta = copiasVenta;
    }

    public Boolean getReadClientCode() {
        return leerCodigoCliente;
    }

    public void setReadClientCode(Boolean leerCodigoCliente) {
        this.leerCodigoCliente = leerCodigoCliente;
    }

    // JPA requires a no-argument constructor to create instances when loading rows.
    public Ruta() {
    }

    public static List<Ruta> findAll() throws AppException {
        return EntityQueries.list(Ruta.class, "SELECT r FROM Ruta r ORDER BY r.nombre");
    }

    public static List<Ruta> getList() throws AppException {
        // activo = TRUE leaves out both inactive routes and those whose activo is null, since a
        // comparison with NULL is never true in SQL.
        return EntityQueries.list(Ruta.class, "SELECT r FROM Ruta r WHERE r.activo = TRUE ORDER BY r.nombre");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ruta && id != null && id.equals(((Ruta) other).id);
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
