package com.fenvolio.propsui.components;

/**
 * Etiqueta que muestra la descripcion del elemento elegido.
 */
public class DescriptionLabel extends ValueLabel {

    public DescriptionLabel() {
        this("");
    }

    public DescriptionLabel(String text) {
        super(text);
        // Left-aligned for descriptive text.
        setHorizontalAlignment(LEFT);
    }
}
