package com.fenvolio.propsbs.item;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.Producto;

/**
 * Lo que se pide agregar a un documento: cantidad, producto, el almacen del que sale (o al que entra) y,
 * si el usuario lo eligio, la entrada al lote de la que sale.
 */
public class ItemKey {

    /**
     * Quantity and product are fixed at construction. Everything else may be set afterwards.
     */
    private final BigDecimal quantity;
    private final Producto product;
    private Almacen warehouse;
    private InventarioDet inventoryDetail;
    private BigDecimal price;
    /**
     * The list is untyped, and its contents are not checked here.
     */
    private List<?> components;

    public ItemKey(BigDecimal quantity, Producto product) {
        // The warehouse stays null until setDocumentNumber sets one.
        this(quantity, product, null);
    }

    public ItemKey(BigDecimal quantity, Producto product, Almacen warehouse) {
        this.quantity = quantity;
        this.product = product;
        this.warehouse = warehouse;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public Producto getProduct() {
        return product;
    }

    public Almacen getWarehouse() {
        return warehouse;
    }

    /** La entrada al lote elegida (null: sale de los lotes del mas antiguo al mas reciente). */
    public InventarioDet getInventoryDetail() {
        return inventoryDetail;
    }

    public void setInventoryDetail(InventarioDet inventoryDetail) {
        this.inventoryDetail = inventoryDetail;
    }

    /** Alias del almacen: el que resuelve {@code DocumentNumber.forProduct} para el producto. */
    public void setDocumentNumber(Almacen warehouse) {
        // Overwrites whatever warehouse was given to the constructor.
        this.warehouse = warehouse;
    }

    /** El precio que se le da (null: el de la lista de precios). */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /** Los componentes elegidos de un paquete (null: los de omision). */
    public List<?> getComponents() {
        return components;
    }

    public void setComponents(List<?> components) {
        this.components = components;
    }
}
