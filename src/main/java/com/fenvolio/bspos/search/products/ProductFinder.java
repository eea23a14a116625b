package com.fenvolio.bspos.search.products;

import com.fenvolio.propsui.search.TableSearchDialog;
import com.fenvolio.propsui.text.Basic;

/**
 * Busqueda avanzada del catalogo de productos: por codigo, nombre o descripcion, activos e inactivos
 * (sin los productos del sistema). Devuelve el {@code Producto} elegido.
 */
public class ProductFinder extends TableSearchDialog {

    /** @param text texto con que empieza la busqueda (vacio: el usuario lo escribe) */
    public ProductFinder(String text) {
        // Only a non-empty starting text runs the search at once. Null or empty text leaves the
        // field for the user, and a null searchField skips the preset search.
        if (searchField != null && text != null && !text.isEmpty()) {
            searchField.setText(text);
            search();
        }
    }

    @Override
    protected String getTableName() {
        return "producto";
    }

    @Override
    protected String[] getColumnTitles() {
        return new String[] {Basic.bundle.translate("code"), Basic.bundle.translate("name"),
            Basic.bundle.translate("description"), Basic.bundle.translate("type")};
    }

    @Override
    protected String[] getColumnNames() {
        // These are database columns in the same order as the titles, classes and widths. All four
        // arrays must keep the same length.
        return new String[] {"clave", "nombre", "descripcion", "tipo"};
    }

    @Override
    protected Class[] getColumnClasses() {
        return new Class[] {String.class, String.class, String.class, String.class};
    }

    @Override
    protected Integer[] getColumnWidths() {
        return new Integer[] {90, 250, 250, 80};
    }

    @Override
    protected int getSearchColumnCount() {
        // Code, name and description are searched, matching the class description. Type is only
        // shown.
        return 3;
    }

    @Override
    protected String getSearchColumn() {
        return "nombre";
    }

    @Override
    protected String getOrderColumn() {
        return "nombre";
    }

    @Override
    protected String getWhereClause() {
        // Hides system products. Active and inactive products both stay listed.
        return "de_sistema = false";
    }

    @Override
    protected Integer getSearchMode() {
        return ALL_WORDS;
    }

    @Override
    protected String getFindQuery() {
        // Named query that loads the chosen Producto by its id.
        return "Producto.findById";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.bundle.translate("search product");
    }
}
