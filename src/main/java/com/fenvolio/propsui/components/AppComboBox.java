package com.fenvolio.propsui.components;

import javax.swing.JComboBox;

/**
 * Lista desplegable de las pantallas de existencias.
 */
public class AppComboBox<E> extends JComboBox<E> {

    public AppComboBox() {
        super();
        // Uses the field font, the same one as AppTextField.
        setFont(FontSettings.FIELD_FONT);
    }
}
