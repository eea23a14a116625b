package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de solo lectura que muestra un dato calculado.
 */
public class DisplayField extends JTextField {

    public DisplayField() {
        this("");
    }

    public DisplayField(String text) {
        super(text);
        setFont(FontSettings.FIELD_FONT);
        // Read-only like AmountField but left-aligned.
        setEditable(false);
    }
}
