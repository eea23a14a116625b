package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta de un campo obligatorio: el titulo se muestra en el color de resaltado.
 */
public class RequiredLabel extends JLabel {

    public RequiredLabel() {
        this("");
    }

    public RequiredLabel(String text) {
        super(text);
        setFont(FontSettings.CAPTION_FONT);
        // Only the color marks the field as required; the text is unchanged.
        setForeground(Colors.HIGHLIGHT);
    }
}
