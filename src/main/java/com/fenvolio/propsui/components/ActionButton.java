package com.fenvolio.propsui.components;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Boton de accion principal de las formas (aceptar, guardar, cancelar...).
 * Es un ActionButton2 con la fuente de botones principales: las formas que
 * publican sus botones como ActionButton2 pueden regresar cualquiera de los dos.
 */
public class ActionButton extends ActionButton2 {

    public ActionButton() {
        this("");
    }

    public ActionButton(String text) {
        super(text);
        setFont(FontSettings.BUTTON_FONT);
        // This runs after ActionButton2.applyStyle, so this font and margin replace the smaller
        // secondary ones.
        setMargin(new Insets(4, 10, 4, 10));
    }

    /** Estilo para pantallas tactiles: fuente grande y boton amplio. */
    public void applyTouchStyle() {
        setFont(FontSettings.TOUCH_FONT);
        setMargin(new Insets(8, 8, 8, 8));
        setFocusable(false);
        // The size is measured after the touch font and margin are set, so it reflects them.
        Dimension size = getPreferredSize();
        // Each side is at least 64 pixels, and larger sides are kept: 50x30 becomes 64x64 and
        // 120x30 becomes 120x64.
        Dimension touch = new Dimension(Math.max(size.width, 64), Math.max(size.height, 64));
        setMinimumSize(touch);
        setPreferredSize(touch);
    }
}
