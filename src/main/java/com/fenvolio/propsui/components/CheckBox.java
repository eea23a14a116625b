/*
 * Checkbox with the shared default font; both shorter constructors delegate to the full one,
 * starting unselected.
 */
package com.fenvolio.propsui.components;

import javax.swing.JCheckBox;

/**
 * Casilla de seleccion con la fuente comun.
 */
public class CheckBox extends JCheckBox {

    public CheckBox() {
        // No text, unselected.
        this("", false);
    }

    public CheckBox(String text) {
        this(text, false);
    }

    public CheckBox(String text, boolean selected) {
        super(text, selected);
        setFont(FontSettings.DEFAULT_FONT);
    }
}
