/*
 * Renders ListOption entries as their translated name. Any other value, including null, shows as
 * an empty cell that keeps the default selection and focus styling.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.service.ListOption;
import com.fenvolio.propsui.text.Basic;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ProductCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        String text = "";
        if (value instanceof ListOption) {
            ListOption category = (ListOption) value;
            text = Basic.labels.translate(category.getName());
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }

}
