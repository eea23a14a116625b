package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta simple de las pantallas de existencias.
 */
public class AppLabel extends JLabel {

    public AppLabel() {
        this("");
    }

    public AppLabel(String text) {
        super(text);
        // Plain default font, not the bold caption font.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
