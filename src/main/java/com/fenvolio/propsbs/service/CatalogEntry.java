package com.fenvolio.propsbs.service;

/**
 * Una clave de un catalogo del SAT (por ejemplo, una unidad de medida de {@code cat_sat_um}): su clave y
 * su descripcion. Las carga {@link CatalogLoader}.
 */
public class CatalogEntry {

    private final String code;
    private final String description;

    public CatalogEntry(String code, String description) {
        // Null becomes "" so toString never prints "null", e.g. "H87 - Pieza".
        this.code = code == null ? "" : code;
        this.description = description == null ? "" : description;
    }

    /** La clave del SAT ({@code "H87"}). */
    public String getCode() {
        return code;
    }

    /** La descripcion de la clave ({@code "Pieza"}). */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " - " + description;
    }
}
