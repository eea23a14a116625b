package com.fenvolio.propsui.components;

/**
 * Etiqueta que describe las condiciones (filtros) aplicadas a una consulta.
 */
public class ConditionLabel extends InfoLabel {

    public ConditionLabel() {
        this("");
    }

    public ConditionLabel(String text) {
        super(text);
        // The same color instance as the buttons. The font comes from InfoLabel.
        setForeground(Colors.BUTTON_FOREGROUND);
    }
}
