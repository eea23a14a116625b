package com.fenvolio.propsbs.logic;

/** Que presentaciones muestra la lista de precios: todas, solo unidades o solo paquetes. */
public enum UnitFilter {
    ALL,
    UNITS,
    PACKAGES
}
