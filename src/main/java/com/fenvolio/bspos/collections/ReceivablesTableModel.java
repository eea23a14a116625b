/*
 * Presents a list of Receivable items as a nine-column table. The constructor fixes the translated
 * headers and widths. getColumnClass tells the table which columns hold text and which hold
 * numbers. getValueAt turns each receivable into a cell value on demand. Rows are fetched through
 * getItem from the base model, so the list of receivables lives there and this class only formats
 * it.
 */
package com.fenvolio.bspos.collections;

import com.fenvolio.propsbs.model.credit.Receivable;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class ReceivablesTableModel extends BaseTableModel {

    public ReceivablesTableModel(){
        super(new TableColumn[]{
                new TableColumn(Basic.TEXT.translate("date"), 80),
                new TableColumn(Basic.TEXT.translate("client"), 250),
                new TableColumn(Basic.TEXT.translate("note"), 150),
                new TableColumn(Basic.TEXT.translate("bill"), 100),
                new TableColumn(Basic.TEXT.translate("term"), 40),
                new TableColumn(Basic.TEXT.translate("due date"), 80),
                new TableColumn(Basic.TEXT.translate("overdue"), 100),
                new TableColumn(Basic.TEXT.translate("amount"), 100),
                new TableColumn(Basic.TEXT.translate("balance"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Columns 0–3 and 5 are text. Term, overdue, amount and balance (columns 4, 6, 7 and 8)
        // fall to the default and are reported as BigDecimal.
        switch (column) {
            case 0: case 1: case 2: case 3: case 5: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list yields an empty string and never reaches getItem. An in-range row
        // with a column outside 0–8 falls through to null at the end.
        if(row >= 0 && row < getRowCount()) {
            Receivable c = (Receivable) getItem(row);
            switch (column){
                case 0: return new SimpleDateFormat("dd/MM/yyyy").format(c.getDate());
                case 1: return c.getClientName();
                case 2: return c.getNote();
                // Series and number are joined with no separator, so series "A" and number 123
                // give "A123". Without a series the cell is blank even if a number exists.
                case 3: if(c.getBillSeries() != null) return c.getBillSeries() + c.getBillNumber();
                else return "";
                case 4: return c.getTerm();
                case 5: if(c.getDueDate() != null) return new SimpleDateFormat("dd/MM/yyyy").format( c.getDueDate() );
                else return null;
                case 6: {
                    BigDecimal toPay = c.getOverdueAmount();
                    // The surcharge is added only when an overdue amount exists. An overdue amount
                    // of 100.00 with a surcharge of 5.50 shows 105.50. A null overdue amount
                    // leaves the cell null whatever the surcharge.
                    if(c.getSurcharge() != null && toPay != null) toPay = toPay.add( c.getSurcharge() );
                    if(toPay != null) return toPay.setScale(2, RoundingMode.HALF_UP); else return null;
                }
                case 7: {
                    if(c.getDueAmount() != null) return c.getDueAmount().setScale(2, RoundingMode.HALF_UP);
                    else return null;
                }
                case 8: {
                    // total plus surcharge, minus the amount
                    BigDecimal toPay = c.getTotal();
                    // Total and amount are used here without a null check, so both must be set.
                    // For example, total 200 plus surcharge 10 minus amount 150.004 gives 59.996,
                    // which rounds half-up to 60.00.
                    if(c.getSurcharge() != null) toPay = toPay.add( c.getSurcharge() );
                    return toPay.subtract( c.getAmount() ).setScale(2, RoundingMode.HALF_UP);
                }
            }
        } else return "";
        return null;
    }
}
