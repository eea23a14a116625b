package com.fenvolio.propsui.components;

/**
 * Etiqueta de informacion de las pantallas de existencias.
 */
public class AppInfoLabel extends InfoLabel {

    public AppInfoLabel() {
        this("");
    }

    public AppInfoLabel(String text) {
        super(text);
        // Replaces the value font set by InfoLabel with the default label font.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
