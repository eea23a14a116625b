package com.fenvolio.propsui.components;

/**
 * Etiqueta que muestra un importe o cantidad (alineada a la derecha).
 */
public class DisplayLabel extends ValueLabel {

    public DisplayLabel() {
        this("");
    }

    public DisplayLabel(String text) {
        super(text);
        // Right alignment lines up amounts and quantities by their last digit.
        setHorizontalAlignment(RIGHT);
    }
}
