package com.fenvolio.propsui.components;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Lista de una sola seleccion con la fuente comun.
 */
public class ListBox extends JList<Object> {

    public ListBox() {
        super();
        // Same single selection and font as ItemList, without the touch style.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFont(FontSettings.DEFAULT_FONT);
    }
}
