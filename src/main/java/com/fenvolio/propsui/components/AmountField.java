package com.fenvolio.propsui.components;

import javax.swing.JTextField;

/**
 * Campo de solo lectura que muestra un importe (alineado a la derecha); se le puede dar clic para ver su detalle.
 */
public class AmountField extends JTextField {

    public AmountField() {
        this("");
    }

    public AmountField(String text) {
        super(text);
        setFont(FontSettings.FIELD_FONT);
        // The field is read-only, and right alignment lines amounts up by their last digit.
        setEditable(false);
        setHorizontalAlignment(RIGHT);
    }
}
