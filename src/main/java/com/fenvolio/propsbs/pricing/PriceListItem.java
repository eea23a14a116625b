package com.fenvolio.propsbs.pricing;

/** Renglon de un reporte de lista de precios: un producto con su precio en la lista. */
public interface PriceListItem extends PricedProduct {

    /** El producto es un paquete (presentacion que contiene otros productos). */
    boolean isPackage();
}
