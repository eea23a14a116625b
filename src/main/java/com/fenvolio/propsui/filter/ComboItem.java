package com.fenvolio.propsui.filter;

import java.util.Objects;

/**
 * Un valor con su texto: lo que se guarda o se compara ({@link #getValue()}) y lo que se muestra
 * ({@link #toString()}) en listas, combos y condiciones de filtro.
 */
public class ComboItem {

    private final Object value;
    private final String text;

    public ComboItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComboItem)) {
            return false;
        }
        return Objects.equals(value, ((ComboItem) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // With no text the value is shown; with neither, the text is "null".
        return text == null ? String.valueOf(value) : text;
    }
}
