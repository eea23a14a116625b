package com.fenvolio.propsbs.catalog;

import com.fenvolio.propsbs.persist.Producto;

/** Una pieza de un producto con numero de serie (persist.NumeroSerie), como la elige la venta. */
public interface Serial {

    /**
     * This is the id of the piece, not of its product, which comes from getProduct.
     */
    Integer getId();

    Producto getProduct();
}
