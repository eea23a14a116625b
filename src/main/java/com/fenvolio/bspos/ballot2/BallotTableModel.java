/*
 * BallotBrowser's default table model: thirteen columns of Boleta data ending with the outstanding
 * balance, which is derived per row. The constructor fixes titles and widths, and getValueAt maps
 * each column index to a ballot getter, translating the status key and formatting dates as
 * dd/MM/yyyy text.
 */
package com.fenvolio.bspos.ballot2;

import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class BallotTableModel extends BaseTableModel {

    public BallotTableModel() {
        super(new TableColumn[] {
                new TableColumn(Basic.TEXT.translate("folio"),60),
                new TableColumn(Basic.TEXT.translate("client"),200),
                new TableColumn(Basic.TEXT.translate("status"),60),
                new TableColumn(Basic.TEXT.translate("category"),80),
                new TableColumn(Basic.TEXT.translate("date"),80),
                new TableColumn(Basic.TEXT.translate("expiration"),80),
                new TableColumn(Basic.TEXT.translate("commercialization"),80),
                new TableColumn(Basic.TEXT.translate("payment date"),80),
                new TableColumn(Basic.TEXT.translate("original"),60),
                new TableColumn(Basic.TEXT.translate("loan"),100),
                new TableColumn(Basic.TEXT.translate("term"),150),
                new TableColumn(Basic.TEXT.translate("total"),100),
                new TableColumn(Basic.TEXT.translate("balance"),100),
        });
    }
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            // Loan (9), total (11) and balance (12) are declared BigDecimal; term (10) is reported
            // as String like the other columns.
            case 9:
            case 11:
            case 12:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the model yields an empty string, so getItem is never called with a bad
        // index.
        if(rowIndex >= 0 && rowIndex < getRowCount()){
            Boleta b = (Boleta)getItem(rowIndex);
            switch(columnIndex){
                case 0:
                    return b.getFolio();
                case 1:
                    return b.getClient();
                case 2:
                    // The status is held as a key such as "in force" and shown through Inside's
                    // translation.
                    return Inside.TEXT.translate(b.getStatus());
                case 3:
                    return b.getCategory();
                case 4:
                    return new SimpleDateFormat("dd/MM/yyyy").format(b.getDate());
                case 5:
                    return new SimpleDateFormat("dd/MM/yyyy").format(b.getExpirationDate());
                case 6:
                    return new SimpleDateFormat("dd/MM/yyyy").format(b.getCommercializationDate());
                case 7:
                    // A ballot with no payment date gets a null cell; the other date columns need
                    // non-null dates for format.
                    if(b.getPaymentDate() == null) return null;
                    return new SimpleDateFormat("dd/MM/yyyy").format(b.getPaymentDate());
                case 8:
                    return b.getOriginal();
                case 9:
                    return b.getLoan();
                case 10:
                    return b.getTerm();
                case 11:
                    return b.getTotal();
                // Example: amount due 150.00 and amount paid 40.00 give a balance of 110.00.
                case 12:
                    // outstanding balance: amount due minus amount paid
                    return b.getAmountDue().subtract(b.getAmountPaid());
            }
        }else return "";
        // Reached for a valid row when the column index is outside 0 to 12.
        return null;
    }
    
    
}
