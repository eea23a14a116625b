package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta de titulo alineada a la derecha, junto a su campo.
 */
public class CaptionLabel2 extends JLabel {

    public CaptionLabel2() {
        this("");
    }

    public CaptionLabel2(String text) {
        super(text);
        // The two apply methods switch font and alignment together, so one label can serve as a
        // title or as a value.
        applyCaptionStyle();
    }

    /** Estilo de titulo: negritas, alineada a la derecha. */
    public void applyCaptionStyle() {
        setFont(FontSettings.CAPTION_FONT);
        setHorizontalAlignment(RIGHT);
    }

    /** Estilo de valor: fuente normal, alineada a la izquierda. */
    public void applyValueStyle() {
        setFont(FontSettings.VALUE_FONT);
        setHorizontalAlignment(LEFT);
    }
}
