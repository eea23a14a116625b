package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de texto con la fuente comun.
 */
public class TextField extends JTextField {

    public TextField() {
        this("");
    }

    public TextField(String text) {
        super(text);
        // Every constructor reaches here, so every instance starts with the field font.
        applyStyle();
    }

    /** Fuente de los campos de captura. */
    public void applyStyle() {
        setFont(FontSettings.FIELD_FONT);
    }

    /** Verdadero si el campo no tiene texto. */
    public boolean isEmpty() {
        String text = getText();
        // Spaces count as text here; isBlank treats whitespace-only text as empty.
        return text == null || text.isEmpty();
    }

    /** Verdadero si el campo no tiene texto o solo espacios. */
    public boolean isBlank() {
        String text = getText();
        return text == null || text.isBlank();
    }
}
