/*
 * Renders a table cell as a label that shows its value's text over alternating row backgrounds.
 * Any cell whose value equals the translated word "total" is painted green; this is the same word
 * ClientBalanceTableModel shows for a row with no client name.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.text.Basic;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TotalHighlightRenderer extends CaptionLabel2 implements TableCellRenderer {

    /**
     * Creates a new instance of TotalHighlightRenderer
     */
    public TotalHighlightRenderer() {
        super();
        // The default font is applied only when an application context exists, so the renderer can
        // still be built without one.
        if (AppContext.current != null) {
            applyDefaultFont();
        }
        // The label must be opaque, or the background set below would not be painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setText(value.toString());
        setForeground(Color.BLACK);
        // Even rows are white unless selected, in which case they take the table's background; odd
        // rows always take the table's background.
        if (row % 2 == 0) {
            if (isSelected) {
                setBackground(table.getBackground());
            } else {
                setBackground(Color.WHITE);
            }
        } else {
            setBackground(table.getBackground());
        }
        
        // The match uses the translation current at render time, so it holds only while the model
        // and the renderer use the same language setting.
        if(value.equals(Basic.language.translate("total"))){
            setForeground(Color.BLACK);
            setBackground(Color.GREEN);
        }
        
        // The same label is returned for every cell, which is why text and both colours are reset
        // on each call.
        return this;
    }

    private void applyDefaultFont() {
        setFont(FontSettings.defaultFont);
    }
}
