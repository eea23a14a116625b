package com.fenvolio.propsui.lookup;

/**
 * Dialogo de busqueda de productos que abre un campo de captura de producto
 * ({@code ProductEntryPanel.createSearchDialog}): se muestra modal y al cerrarse da el producto elegido,
 * o {@code null} si se cancelo. Lo implementan los dialogos de busqueda de la biblioteca
 * ({@link com.fenvolio.propsui.cell.CellInfo} y sus variantes) y los propios de la aplicacion.
 */
public interface LookupDialog {

    /**
     * Same signature as Component.setVisible, so a dialog subclass satisfies it as is. For a modal
     * dialog, setVisible(true) returns only after it closes.
     */
    void setVisible(boolean visible);

    /** El objeto elegido, o {@code null}. */
    Object getSelectedProduct();

    /**
     * Alias of getSelectedProduct, so implementations override only that; null still means
     * cancelled.
     */
    default Object getSelectedItem() {
        return getSelectedProduct();
    }
}
