package com.fenvolio.propsui.components;

/**
 * Etiqueta de encabezado de una lista o reporte.
 */
public class HeaderLabel extends InfoLabel {

    public HeaderLabel() {
        this("");
    }

    public HeaderLabel(String text) {
        super(text);
        // Replaces InfoLabel's value font with the bold caption font.
        setFont(FontSettings.CAPTION_FONT);
    }
}
