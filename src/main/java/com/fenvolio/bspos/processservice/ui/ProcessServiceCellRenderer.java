/*
 * Renders ChargeType values in a list or combo box as their translated key by passing that text to
 * the default renderer in place of the value; any other value, including null, renders as an empty
 * string.
 */
package com.fenvolio.bspos.processservice.ui;

import com.fenvolio.propsbs.processservice.domain.ChargeType;
import com.fenvolio.propsui.text.Basic;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ProcessServiceCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) { 
        String name = "";
        if(value instanceof ChargeType) {
            ChargeType orderService = (ChargeType) value;
            name = Basic.INSTANCE.translate(orderService.getKey());
        }
        return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
    }

}
