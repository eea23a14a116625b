package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de captura de nombres y descripciones.
 */
public class NameField extends JTextField {

    public NameField() {
        this("");
    }

    public NameField(String text) {
        super(text);
        setFont(FontSettings.FIELD_FONT);
    }

    /** Verdadero si el campo no tiene texto o solo espacios. */
    public boolean isEmpty() {
        // Whitespace-only text counts as empty, unlike TextField.isEmpty, which treats spaces as
        // text.
        String text = getText();
        return text == null || text.trim().isEmpty();
    }
}
