package com.fenvolio.propsui.components;

import javax.swing.JTextArea;

/**
 * Area de texto con la fuente comun y ajuste de lineas por palabra.
 */
public class TextArea extends JTextArea {

    public TextArea() {
        this("");
    }

    public TextArea(String text) {
        super(text);
        setFont(FontSettings.FIELD_FONT);
        setLineWrap(true);
        // Only takes effect with line wrap on: lines break between words, not inside them.
        setWrapStyleWord(true);
    }
}
