package com.fenvolio.propsui.components;

import javax.swing.JLabel;

/**
 * Etiqueta que muestra informacion (filtros aplicados, estado, datos). Es el
 * tipo que regresan los FilterDataSource en getLabel(); las demas etiquetas de
 * informacion la extienden.
 */
public class InfoLabel extends JLabel {

    public InfoLabel() {
        this("");
    }

    public InfoLabel(String text) {
        super(text);
        // Subclasses that set no font of their own keep this value font.
        setFont(FontSettings.VALUE_FONT);
    }
}
