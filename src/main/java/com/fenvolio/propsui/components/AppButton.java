/*
 * JButton whose constructors apply the shared button font and foreground color; the no-argument
 * form passes empty text.
 */
package com.fenvolio.propsui.components;

import javax.swing.JButton;

/**
 * Boton de las pantallas de existencias.
 */
public class AppButton extends JButton {

    public AppButton() {
        this("");
    }

    public AppButton(String text) {
        super(text);
        setFont(FontSettings.BUTTON_FONT);
        setForeground(Colors.BUTTON_FOREGROUND);
    }
}
