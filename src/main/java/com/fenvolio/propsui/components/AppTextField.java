package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de texto de las pantallas de existencias.
 */
public class AppTextField extends JTextField {

    public AppTextField() {
        this("");
    }

    public AppTextField(String text) {
        super(text);
        // Left-aligned by default, unlike IntegerField, which right-aligns.
        setFont(FontSettings.FIELD_FONT);
    }
}
