package com.fenvolio.propsui.components;

/**
 * Etiqueta de texto libre (puede llevar HTML).
 */
public class TextLabel extends InfoLabel {

    public TextLabel() {
        this("");
    }

    public TextLabel(String text) {
        super(text);
        // Set after super(text); HTML in the text can still set its own sizes.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
