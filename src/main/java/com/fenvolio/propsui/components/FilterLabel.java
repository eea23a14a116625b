package com.fenvolio.propsui.components;

/**
 * Etiqueta que muestra el filtro aplicado a una lista.
 */
public class FilterLabel extends InfoLabel {

    public FilterLabel() {
        this("");
    }

    public FilterLabel(String text) {
        super(text);
        // The same color instance as the buttons, as reference comparisons require.
        setForeground(Colors.BUTTON_FOREGROUND);
    }
}
