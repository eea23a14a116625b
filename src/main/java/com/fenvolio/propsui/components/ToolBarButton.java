package com.fenvolio.propsui.components;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Boton de la barra de herramientas de las ventanas de documentos.
 */
public class ToolBarButton extends JButton {

    public ToolBarButton() {
        this("");
    }

    public ToolBarButton(String text) {
        super(text);
        setFont(FontSettings.DEFAULT_FONT);
        // Not focusable, so clicking it leaves focus and the caret in the field being edited.
        setFocusable(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        // Text centered under the icon.
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }
}
