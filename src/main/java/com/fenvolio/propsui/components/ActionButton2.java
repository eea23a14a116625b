package com.fenvolio.propsui.components;

import java.awt.Insets;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Boton secundario (barras de herramientas, teclados, botones pequenos).
 */
public class ActionButton2 extends JButton {

    public ActionButton2() {
        this("");
    }

    public ActionButton2(String text) {
        super(text);
        // The command is fixed to the initial text, so a later setText does not change what
        // listeners receive.
        setActionCommand(text);
        // Subclasses set their own font and margin after super(), which overrides this style.
        applyStyle();
    }

    /** Estilo del boton secundario: fuente normal, margen reducido. */
    public void applyStyle() {
        setFont(FontSettings.DEFAULT_FONT);
        setForeground(Colors.BUTTON_FOREGROUND);
        setMargin(new Insets(2, 6, 2, 6));
        setHorizontalTextPosition(SwingConstants.CENTER);
        // When an icon is set, the text sits centered below it.
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }
}
