/*
 * Dropdown list using the shared field font, whether built empty or from an item array.
 */
package com.fenvolio.propsui.components;

import javax.swing.JComboBox;

/**
 * Lista desplegable con la fuente comun.
 */
public class ComboBox<E> extends JComboBox<E> {

    public ComboBox() {
        super();
        setFont(FontSettings.FIELD_FONT);
    }

    public ComboBox(E[] items) {
        super(items);
        setFont(FontSettings.FIELD_FONT);
    }
}
