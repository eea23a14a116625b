package com.fenvolio.propsui.components;

import java.awt.Cursor;
import javax.swing.JLabel;

/**
 * Etiqueta con aspecto de liga (texto azul, cursor de mano).
 */
public class LinkLabel extends JLabel {

    public LinkLabel() {
        // Delegates so both constructors get the accent color and hand cursor.
        this("");
    }

    public LinkLabel(String text) {
        // Only the look of a link; clicks need a listener added elsewhere.
        super(text);
        setForeground(Colors.accent);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
