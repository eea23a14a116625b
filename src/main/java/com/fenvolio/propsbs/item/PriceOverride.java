package com.fenvolio.propsbs.item;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;

/** Lo que se pide agregar a un documento con el precio que se le da (null: el de la lista de precios). */
public class PriceOverride extends ItemKey {

    private BigDecimal price;

    public PriceOverride(Integer productId, BigDecimal quantity, BigDecimal price) throws AppException {
        super(quantity, Producto.findById(productId));
        this.price = price;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
