package com.fenvolio.propsui.components;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Lista de elementos de una sola seleccion.
 */
public class ItemList extends JList<Object> {

    /**
     * Every instance allows one selected row at a time.
     */
    public ItemList() {
        super();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setFont(FontSettings.DEFAULT_FONT);
    }

    /** Estilo de lista para pantallas tactiles: fuente y renglones grandes. */
    public void applyStyle() {
        // Set the font first: the row height below is measured from the current font.
        setFont(FontSettings.TOUCH_FONT);
        // Row height is the font's line height plus 12 pixels of padding; a 20-pixel line gives
        // 32-pixel rows.
        setFixedCellHeight(getFontMetrics(getFont()).getHeight() + 12);
    }
}
