/*
 * Table model for the purchase lines (CompraDet) a return can draw from. It shows the purchase
 * date and ticket, the product code and name, and the quantity bought, already returned and still
 * available; both dialogs treat column 6, available, as the double-click target for entering a
 * return amount.
 */
package com.fenvolio.bspos.providerreturn;

import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class PurchaseDetailTableModel extends BaseTableModel {

    public PurchaseDetailTableModel() {
        super(new TableColumn[]{
                new TableColumn(Basic.BUNDLE.translate("date"), 150),
                new TableColumn(Basic.BUNDLE.translate("purchase"), 80),
                new TableColumn(Basic.BUNDLE.translate("code"), 80),
                new TableColumn(Basic.BUNDLE.translate("product"), 250),
                new TableColumn(Basic.BUNDLE.translate("quantity"), 80),
                new TableColumn(Basic.BUNDLE.translate("returned"), 80),
                new TableColumn(Basic.BUNDLE.translate("available"), 80),});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 4:
            case 5:
            case 6:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows outside 0 to getRowCount()-1 show an empty string, and a column outside 0 to 6
        // gives null.
        if (rowIndex < 0 || rowIndex >= getRowCount()){
            return "";
        }

        CompraDet row = (CompraDet) getRow(rowIndex);
        switch (columnIndex){
            case 0:
                // Shows day/month/year and hours:minutes on a 24-hour clock; a new
                // SimpleDateFormat per call means no formatter instance is shared between calls.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(row.getPurchase().getDate());
            case 1:
                return row.getPurchase().getTicket();
            case 2:
                return row.getProduct().getCode();
            case 3:
                return row.getProduct().getName();
            case 4:
                return row.getQuantity();
            case 5:
                return row.getReturned();
            case 6:
                return row.getAvailable();
        }
        return null;
    }
}
