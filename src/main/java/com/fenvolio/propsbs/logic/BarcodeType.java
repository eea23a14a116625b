package com.fenvolio.propsbs.logic;

/** Simbologia del codigo de barras de las etiquetas de un producto; NONE: el producto no lleva etiqueta. */
public enum BarcodeType {
    /**
     * Not a symbology: no label is printed for the product.
     */
    NONE,
    CODE128,
    EAN13
}
