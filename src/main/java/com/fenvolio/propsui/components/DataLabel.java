package com.fenvolio.propsui.components;

/**
 * Etiqueta que muestra un dato de un documento.
 */
public class DataLabel extends ValueLabel {

    public DataLabel() {
        this("");
    }

    public DataLabel(String text) {
        super(text);
        // Left-aligned text, unlike DisplayLabel, which right-aligns amounts.
        setHorizontalAlignment(LEFT);
    }
}
