package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta de titulo con fondo (encabezados de paneles del restaurante).
 */
public class StyledLabel extends JLabel {

    public StyledLabel() {
        this("");
    }

    public StyledLabel(String text) {
        super(text);
        setFont(FontSettings.CAPTION_FONT);
        // A JLabel paints its background color only when opaque.
        setOpaque(true);
    }
}
