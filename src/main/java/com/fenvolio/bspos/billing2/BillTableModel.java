/*
 * Turns BillRow objects into a ten-column table: emission date, document id, client name, issuer
 * and receiver RFC, paid flag, paid date, pay condition, folio and total. Dates are formatted as
 * dd/MM/yyyy HH:mm, the pay condition is shown through Inside.BUNDLE, and the total is rounded to
 * two decimals. Row ordering comes from a PaymentComparator, with folio as the sort column.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.BillRow;
import com.fenvolio.propsui.table.Column;
import com.fenvolio.propsui.table.ListTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BillTableModel extends ListTableModel {

    public BillTableModel() {
        super(new Column[]{
                    new Column(Basic.BUNDLE.get("emission"), 60),
                    new Column(Basic.BUNDLE.get("id"), 40),
                    new Column(Basic.BUNDLE.get("client"), 200),
                    new Column(Basic.BUNDLE.get("issuing"), 60),
                    new Column(Basic.BUNDLE.get("receiver"), 60),
                    new Column(Basic.BUNDLE.get("paid"), 10),
                    new Column(Basic.BUNDLE.get("paid date"), 5),
                    new Column(Basic.BUNDLE.get("pay condition"), 5),
                    new Column(Basic.BUNDLE.get("folio"), 5),
                    new Column(Basic.BUNDLE.get("total"), 5)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Paid (5) reports Boolean so a JTable draws a check box, and total (9) reports
        // BigDecimal. Everything else, including the formatted dates, is text.
        switch (columnIndex) {
            case 5:
                return Boolean.class;
            case 9:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        BillRow row = (BillRow) getRow(rowIndex);
        switch (columnIndex) {
            case 0:
                return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(row.getEmissionDate());
            case 1:
                return row.getDocumentId();
            case 2:
                return row.getClientName();
            case 3:
                return row.getIssuerRfc();
            case 4:
                return row.getReceiverRfc();
            case 5:
                return row.getPaid();
            case 6:
                // A bill may have no paid date, and null is returned instead of formatting it,
                // which would throw.
                if (row.getPaidDate() != null) {
                    return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(row.getPaidDate());
                }
                return null;
            case 7:
                if (row.getPayCondition() != null) {
                    // The stored condition value serves as the bundle key for the displayed text.
                    return Inside.BUNDLE.get(row.getPayCondition());
                }
                return null;
            case 8:
                return row.getFolio();
            case 9:
                if (row.getTotal() == null) {
                    return null;
                }
                // A total of 10.005 displays as 10.01, and 7 displays as 7.00.
                return row.getTotal().setScale(2, RoundingMode.HALF_UP);
        }
        return null;
    }

    @Override
    protected Comparator createRowComparator() {
        // The comparator is built from the inherited columns and sortOrder fields.
        return new PaymentComparator(super.columns, super.sortOrder);
    }


    @Override
    protected List<Integer> getSortColumns() {
        // Index 8 is the folio column.
        return Arrays.asList(8);
    }

}
