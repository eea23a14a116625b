package com.fenvolio.propsui.components;

import javax.swing.JCheckBox;

/**
 * Casilla de seleccion de las pantallas de existencias.
 */
public class AppCheckBox extends JCheckBox {

    public AppCheckBox() {
        this("");
    }

    public AppCheckBox(String text) {
        super(text);
        // Same plain font as CheckBox. Empty text is the default.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
