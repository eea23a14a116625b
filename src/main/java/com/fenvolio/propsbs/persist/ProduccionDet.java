/*
 * Represents one product yielded by a production run, with its quantity and cost, and owns the
 * components consumed to make it. Components are ProduccionDetComp children saved and removed with
 * this row by cascade and loaded in id order. The class offers only getters, so its values change
 * only through what the persistence layer loads.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.propsbs.item.OrderItem;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

/** Producto que resulta de una produccion. */
@Entity
@Table(name = "produccion_det")
public class ProduccionDet implements Serializable, OrderItem {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of the link to the run: Produccion's detalles list is filled from this
     * produccion_id column.
     */
    @ManyToOne
    @JoinColumn(name = "produccion_id")
    private Produccion produccion;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Column(name = "costo")
    private BigDecimal costo;

    /**
     * Inverse side: each component's own produccionDet reference decides which row it belongs to,
     * and cascade ALL carries saves and deletes down to the components.
     */
    @OneToMany(mappedBy = "produccionDet", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<ProduccionDetComp> componentes = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Produccion getProduccion() {
        return produccion;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getQuantity() {
        return cantidad;
    }

    public BigDecimal getCost() {
        return costo;
    }

    public List<ProduccionDetComp> getComponents() {
        return componentes;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and match; an unsaved row has hashCode 0.
        return other instanceof ProduccionDet && id != null && id.equals(((ProduccionDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
