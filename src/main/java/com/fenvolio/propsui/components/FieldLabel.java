package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta de titulo de un campo en formularios de captura.
 */
public class FieldLabel extends JLabel {

    public FieldLabel() {
        this("");
    }

    public FieldLabel(String text) {
        super(text);
        // Same bold caption font as CaptionLabel, without its preferences hook.
        setFont(FontSettings.CAPTION_FONT);
    }
}
