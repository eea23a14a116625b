package com.fenvolio.propsui.components;

/**
 * Etiqueta de estado (resultado de la ultima consulta u operacion).
 */
public class StatusLabel extends InfoLabel {

    public StatusLabel() {
        this("");
    }

    public StatusLabel(String text) {
        super(text);
        // Set after super(text), so it replaces any font InfoLabel applied.
        setFont(FontSettings.DEFAULT_FONT);
    }
}
