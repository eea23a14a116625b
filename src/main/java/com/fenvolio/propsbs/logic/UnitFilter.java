package com.fenvolio.propsbs.logic;

/** Que presentaciones muestra la lista de precios: todas, solo unidades o solo paquetes. */
public enum UnitFilter {
    ALL,
    UNITS,
    PACKAGES;

    /** Nombres con que el mantenimiento de precios llama a las unidades y a los paquetes. */
    public static final UnitFilter PRODUCTS = UNITS;
    /**
     * PRODUCTS and SERVICES are the same objects as UNITS and PACKAGES; values() returns only the
     * three constants.
     */
    public static final UnitFilter SERVICES = PACKAGES;
}
