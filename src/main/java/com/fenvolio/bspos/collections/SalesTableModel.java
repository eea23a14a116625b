/*
 * Shows Payment items as a seven-column table of sale, bill, dates, observation, amount and user,
 * with translated headers and widths set once in the constructor. getValueAt fetches each payment
 * from the base model by row and formats it per column. Column types are left to the base model,
 * because getColumnClass is not overridden here.
 */
package com.fenvolio.bspos.collections;

import com.fenvolio.propsbs.model.credit.Payment;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class SalesTableModel extends BaseTableModel {

    public SalesTableModel(){
        super(new TableColumn[]{
                new TableColumn(Basic.TEXT.translate("sale"), 60),
                new TableColumn(Basic.TEXT.translate("bill"), 60),
                new TableColumn(Basic.TEXT.translate("date"), 60),
                new TableColumn(Basic.TEXT.translate("observation"), 250),
                new TableColumn(Basic.TEXT.translate("payment date"), 100),
                new TableColumn(Basic.TEXT.translate("amount"), 100),
                new TableColumn(Basic.TEXT.translate("user"), 80)
        });
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list gives an empty string, and an unknown column gives null.
        if(row >= 0 && row < getRowCount()) {
            Payment c = (Payment) getItem(row);
            switch (column){
                case 0: return c.getSaleNumber();
                // Series and number are concatenated directly, for example "B" and 7 give "B7". A
                // missing series gives an empty cell.
                case 1: if(c.getBillSeries() != null) return c.getBillSeries() + c.getBillNumber();
                else return "";
                case 2: return new SimpleDateFormat("dd/MM/yyyy").format(c.getDate());
                case 3: return c.getObservation();
                case 4: if(c.getPaymentDate() != null) return new SimpleDateFormat("dd/MM/yyyy").format(c.getPaymentDate());
                else return null;
                // Amounts are rounded half-up to two places, so 12.345 becomes 12.35. A missing
                // amount or payment date gives a null cell.
                case 5: if(c.getAmount() != null) return c.getAmount().setScale(2, RoundingMode.HALF_UP);
                else return null;
                case 6: return c.getUserName();
            }
        } else return "";
        return null;
    }
}
