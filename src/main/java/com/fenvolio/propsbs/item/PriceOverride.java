package com.fenvolio.propsbs.item;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Producto;

/** Lo que se pide agregar a un documento con el precio que se le da (null: el de la lista de precios) y su envase. */
public class PriceOverride extends ItemKey {

    /**
     * boxCount and relation are set only by the six-argument constructor.
     */
    private BigDecimal boxCount;
    private EnvaseRelacion relation;
    private List<?> serials;

    public PriceOverride(Integer productId, BigDecimal quantity, BigDecimal price) throws AppException {
        // The product is loaded by id before anything else, and an AppException from findById
        // propagates out of the constructor.
        super(quantity, Producto.findById(productId));
        setPrice(price);
    }

    public PriceOverride(BigDecimal boxCount, EnvaseRelacion relation, BigDecimal price, BigDecimal quantity,
            Producto product, Almacen warehouse) {
        super(quantity, product, warehouse);
        this.boxCount = boxCount;
        this.relation = relation;
        setPrice(price);
    }

    /** El producto a su precio de lista. */
    public PriceOverride(BigDecimal quantity, Producto product) {
        // No price is set, so getPrice returns null, which means the list price.
        super(quantity, product);
    }

    /** El renglon de los envases que se lleva el cliente con {@code productQuantity} del producto envasado. */
    public PriceOverride(BigDecimal boxCount, Producto container, BigDecimal productQuantity) {
        // The line's quantity is boxCount, and its product is the container.
        super(boxCount, container);
    }

    /** Cuantos envases (cajas) son. */
    public BigDecimal getBoxCount() {
        return boxCount;
    }

    /** La relacion del producto con su envase (null: sin envase). */
    public EnvaseRelacion getRelation() {
        return relation;
    }

    /** Los numeros de serie elegidos (productos con serie). */
    public List<?> getSerials() {
        return serials;
    }

    public void setSerials(List<?> serials) {
        this.serials = serials;
    }
}
