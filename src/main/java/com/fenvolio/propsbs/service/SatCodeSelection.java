package com.fenvolio.propsbs.service;

/**
 * Una clave del catalogo SAT de productos y servicios ({@code cat_sat_producto}) que se elige al
 * asignar la clave SAT a los productos: su clave ({@code "50202306"}) y su descripcion. Las carga
 * {@link SatCodeCatalog}.
 */
public class SatCodeSelection extends CatalogEntry {

    public SatCodeSelection(String code, String description) {
        // Codes are stored without surrounding spaces; a null code stays null.
        super(code == null ? null : code.trim(), description);
    }
}
