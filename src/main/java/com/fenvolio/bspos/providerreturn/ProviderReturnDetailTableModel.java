/*
 * Table model for the lines of the return being built. Each row is a ProveedorDevolucionDet,
 * showing the purchase ticket and the product code and name from its purchase line, then the
 * returned quantity, that line's unit price and the detail's total.
 */
package com.fenvolio.bspos.providerreturn;

import com.fenvolio.propsbs.persist.ProveedorDevolucionDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class ProviderReturnDetailTableModel extends BaseTableModel {

    public ProviderReturnDetailTableModel() {
        super(new TableColumn[]{
                new TableColumn(Basic.BUNDLE.translate("purchase"), 80),
                new TableColumn(Basic.BUNDLE.translate("code"), 80),
                new TableColumn(Basic.BUNDLE.translate("product"), 250),
                new TableColumn(Basic.BUNDLE.translate("returned"), 80),
                new TableColumn(Basic.BUNDLE.translate("unit price"), 80),
                new TableColumn(Basic.BUNDLE.translate("total"), 80),});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 3:
            case 4:
            case 5:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row yields an empty string instead of an exception, and a column outside
        // 0 to 5 yields null.
        if (rowIndex < 0 || rowIndex >= getRowCount()){
            return "";
        }

        ProveedorDevolucionDet row = (ProveedorDevolucionDet) getRow(rowIndex);
        switch (columnIndex){
            case 0:
                return row.getPurchaseDetail().getPurchase().getTicket();
            case 1:
                return row.getPurchaseDetail().getProduct().getCode();
            case 2:
                return row.getPurchaseDetail().getProduct().getName();
            case 3:
                return row.getReturned();
            case 4:
                return row.getPurchaseDetail().getUnitPrice();
            case 5:
                return row.getTotal();
        }
        return null;
    }


}
