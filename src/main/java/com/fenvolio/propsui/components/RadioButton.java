package com.fenvolio.propsui.components;

import javax.swing.JRadioButton;

/**
 * Boton de opcion con la fuente comun.
 */
public class RadioButton extends JRadioButton {

    public RadioButton() {
        this("");
    }

    public RadioButton(String text) {
        super(text);
        // Both constructors reach this line, so every button gets the common font.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
