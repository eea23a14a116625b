/*
 * A table model for choosing detail lines: column 0 is an editable checkbox and the rest show
 * code, name, quantity, unit price and total read-only. The tick is stored on each ApartadoDet
 * itself through setSelected, so the selection lives in the detail objects the model holds.
 * getSelectedDetails gathers the ticked rows in row order.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SelectableDetTableModel
        extends BaseTableModel {
    
    public SelectableDetTableModel() {
        super(new TableColumn[] {
                new TableColumn(Basic.INSTANCE.get("selection"), 100),
                new TableColumn(Basic.INSTANCE.get("code"), 80),
                new TableColumn(Basic.INSTANCE.get("product"), 250),
                new TableColumn(Basic.INSTANCE.get("quantity"), 80),
                new TableColumn(Basic.INSTANCE.get("unit price"), 80),
                new TableColumn(Basic.INSTANCE.get("total"), 80)
            }
        );
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 is Boolean so the table renders and edits it as a checkbox; columns 3 to 5 are
        // declared BigDecimal.
        switch(columnIndex){
            case 0: return Boolean.class;
            case 1: return String.class;
            case 2: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the selection column accepts edits; everything else is display only.
        if(columnIndex == 0)
            return true;
        else
            return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row or an unknown column yields an empty string instead of throwing.
        if(rowIndex >= 0 && rowIndex<rows.size()){
            ApartadoDet detail = (ApartadoDet) rows.get(rowIndex);

            switch(columnIndex){
                case 0: return detail.isSelected();
                case 1: return detail.getProduct().getCode();
                case 2: return detail.getProduct().getName();
                case 3: return detail.getQuantity();
                case 4: return detail.getUnitPrice();
                // The total is rounded HALF_UP to two places for display only; the detail's own
                // value is unchanged.
                case 5: return detail.getTotal().setScale(2, RoundingMode.HALF_UP);
                default: return "";
            }
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Out-of-range rows are ignored, and so is every column but 0.
        if(rowIndex < 0 || rowIndex >= rows.size())
            return;
            
        ApartadoDet detail = (ApartadoDet) rows.get(rowIndex);
            
        switch(columnIndex){
            case 0: 
                // Writes straight into the detail object, so anything else holding the same
                // ApartadoDet sees the new selection.
                detail.setSelected((Boolean) value); 
                return;
            default: return;
        }
    }

    /**
     * Package-private; RemoveDetailsDialog reads the selection through this. An empty list means
     * nothing is ticked.
     */
    List<ApartadoDet> getSelectedDetails() {
        List<ApartadoDet> list = new ArrayList<ApartadoDet>();
        for (ApartadoDet det : (List<ApartadoDet>) (List) rows) {
            if(det.isSelected())
                list.add(det);
        }
        return list;
    }
}
