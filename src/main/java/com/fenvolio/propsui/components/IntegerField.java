package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de captura de enteros. Los getters regresan null si el campo esta
 * vacio o el texto no es un entero.
 */
public class IntegerField extends JTextField {

    public IntegerField() {
        super();
        setHorizontalAlignment(RIGHT);
        setFont(FontSettings.FIELD_FONT);
    }

    /** Interpreta un texto como entero; null si esta vacio o no es valido. */
    private static Integer parse(String text) {
        if (text == null) {
            return null;
        }
        // Commas and every space are removed first: "1,234" reads as 1234, and "1 234" also reads
        // as 1234.
        String clean = text.replace(",", "").replace(" ", "").trim();
        if (clean.isEmpty()) {
            return null;
        }
        try {
            // A sign is accepted. A value outside the int range throws, so "3000000000" gives
            // null.
            return Integer.valueOf(clean);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** Entero capturado, o null si el campo esta vacio o no es un entero. */
    public Integer getInteger() {
        return parse(getText());
    }

    public Integer getIntegerValue() {
        return getInteger();
    }

    public Integer getNumber() {
        return getInteger();
    }

    public Integer getValue() {
        return getInteger();
    }

    public Integer getIntValue() {
        return getInteger();
    }

    /** Muestra un entero; null deja el campo vacio. */
    public void setInteger(Integer value) {
        setText(value == null ? "" : value.toString());
    }

    public void setIntegerValue(Integer value) {
        setInteger(value);
    }

    public void setIntValue(Integer value) {
        setInteger(value);
    }

    /** Solo muestra un entero: otro texto deja el campo vacio. */
    @Override
    public void setText(String text) {
        // Text that is not an integer clears the field. Valid text is kept as given, so "1,234"
        // stays "1,234".
        super.setText(parse(text) == null ? "" : text);
    }

    /** Verdadero si el campo no tiene texto. */
    public boolean isEmpty() {
        String text = getText();
        // This checks only for blank text, so typed "abc" is not empty even though getInteger
        // returns null.
        return text == null || text.trim().isEmpty();
    }

    public boolean isBlank() {
        return isEmpty();
    }
}
