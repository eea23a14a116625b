package com.fenvolio.propsbs.catalog;

/** Tipos de producto: los valores de la columna producto.tipo (Producto.getType()). */
public final class ProductType {

    /** Producto comun. */
    public static final String STANDARD = "product";
    /** Producto que se controla por numero de serie. */
    public static final String SERIAL = "serial";
    /** Alias de {@link #SERIAL}. */
    public static final String SERIALIZED = SERIAL;

    /**
     * This class only holds constants and is never instantiated.
     */
    private ProductType() {
    }
}
