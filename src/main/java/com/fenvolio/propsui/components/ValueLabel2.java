package com.fenvolio.propsui.components;

/**
 * Etiqueta de valor alineada a la izquierda, en negritas.
 */
public class ValueLabel2 extends ValueLabel {

    public ValueLabel2() {
        this("");
    }

    public ValueLabel2(String text) {
        super(text);
        // A later applyPreferences call replaces this font with VALUE_FONT.
        setFont(FontSettings.CAPTION_FONT);
        setHorizontalAlignment(LEFT);
    }
}
