package com.fenvolio.propsui.components;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Boton de barra de herramientas (icono arriba del texto, sin foco).
 */
public class ToolButton extends JButton {

    public ToolButton() {
        this("");
    }

    public ToolButton(String text) {
        super(text);
        setFont(FontSettings.DEFAULT_FONT);
        // Clicking does not take focus away from the current field.
        setFocusable(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        // Icon above, text centered below.
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }
}
