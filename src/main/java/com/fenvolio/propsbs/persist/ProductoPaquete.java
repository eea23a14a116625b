/*
 * Describes one component of a package product: which product goes into which package, in what
 * quantity, with an additional amount, a note and two flags. The three finders split a package's
 * components into disjoint sets by opcional and grupo. These are the fixed ones (not optional, no
 * group), the optional ones with no group, and the grouped ones regardless of the optional flag,
 * ordered by group. A grupo of null and a grupo of 0 both count as no group.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Componente de un producto paquete: fijo, opcional o de un grupo del que se elige. */
@Entity
@Table(name = "producto_paquete")
public class ProductoPaquete implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * The package product this row belongs to. Producto.hasComponents counts rows by this field.
     */
    @ManyToOne
    @JoinColumn(name = "paquete_id")
    private Producto paquete;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "adicional")
    private BigDecimal adicional;

    /**
     * Null or 0 means no group. A positive value places the component in a group that findGrouped
     * returns together.
     */
    @Column(name = "grupo")
    private Integer grupo;

    @Column(name = "nota")
    private String nota;

    @Column(name = "opcional")
    private boolean opcional;

    @Column(name = "solo_uno")
    private boolean soloUno;

    public Integer getId() {
        return id;
    }

    public Producto getPackage() {
        return paquete;
    }

    public void setPackage(Producto paquete) {
        this.paquete = paquete;
    }

    public Producto getProduct() {
        return producto;
    }

    public void setProduct(Producto producto) {
        this.producto = producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public void setQuantity(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getAdditional() {
        return adicional;
    }

    public void setAdditional(BigDecimal adicional) {
        this.adicional = adicional;
    }

    public Integer getGroup() {
        return grupo;
    }

    public void setGroup(Integer grupo) {
        this.grupo = grupo;
    }

    public String getNote() {
        return nota;
    }

    public void setNote(String nota) {
        this.nota = nota;
    }

    public boolean isOptional() {
        return opcional;
    }

    public void setOptional(boolean opcional) {
        this.opcional = opcional;
    }

    public boolean isJustOne() {
        return soloUno;
    }

    public void setJustOne(boolean soloUno) {
        this.soloUno = soloUno;
    }

    /** Componentes fijos del paquete: no opcionales y sin grupo. */
    public static List<ProductoPaquete> findDefaults(Producto pack) throws AppException {
        // Matches opcional false with grupo null or 0. A negative grupo matches none of the three
        // finders.
        return EntityQueries.list(ProductoPaquete.class, "SELECT c FROM ProductoPaquete c WHERE c.paquete = ?1 AND c.opcional = FALSE"
                + " AND (c.grupo IS NULL OR c.grupo = 0) ORDER BY c.id", pack);
    }

    /** Componentes opcionales del paquete (sin grupo). */
    public static List<ProductoPaquete> findOptionals(Producto pack) throws AppException {
        return EntityQueries.list(ProductoPaquete.class, "SELECT c FROM ProductoPaquete c WHERE c.paquete = ?1 AND c.opcional = TRUE"
                + " AND (c.grupo IS NULL OR c.grupo = 0) ORDER BY c.id", pack);
    }

    /** Componentes del paquete que pertenecen a un grupo, ordenados por grupo. */
    public static List<ProductoPaquete> findGrouped(Producto pack) throws AppException {
        // Takes every component with a positive group, whatever its opcional flag. Rows are sorted
        // by group and then by id, so the members of each group come out together.
        return EntityQueries.list(ProductoPaquete.class, "SELECT c FROM ProductoPaquete c WHERE c.paquete = ?1 AND c.grupo > 0"
                + " ORDER BY c.grupo, c.id", pack);
    }

    @Override
    public boolean equals(Object other) {
        // Two components are equal only when both carry the same non-null id.
        return other instanceof ProductoPaquete && id != null && id.equals(((ProductoPaquete) other).id);
    }

    @Override
    public int hashCode() {
        // Gives 0 while the id is null, and the id's hash once it is assigned.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
