/*
 * Table model for FormaDePago rows showing alias, code, name and status, each column 100 wide,
 * with titles passed through Basic.messages.translate.
 */
package com.fenvolio.bspos.payform;

import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class PayFormTableModel extends EntityForm {
    
    public PayFormTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.messages.translate("alias"), 100),
            new TableColumn(Basic.messages.translate("code"), 100),
            new TableColumn(Basic.messages.translate("name"), 100),
            new TableColumn(Basic.messages.translate("status"), 100)
        });
    }

    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex){
            // Status is Boolean so a JTable's default renderer can draw it as a check box; the
            // other columns are String.
            case 3: return Boolean.class;
            default: return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        // Out-of-range rows give an empty string, while an unknown column on a valid row gives
        // null.
        if(row >= 0 && row < getRowCount()){
            FormaDePago payForm = (FormaDePago)getEntityAt(row);
            switch (column) {
                case 0: return payForm.getAlias();
                case 1: return payForm.getCode();
                case 2: return payForm.getName();
                case 3: return payForm.getStatus();
                default: return null;
            }
        }
        return "";
    }
}
