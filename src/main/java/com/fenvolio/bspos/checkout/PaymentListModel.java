/*
 * Table model for a list of Pago records, showing date, id, user and amount. LayawayPaymentsFrame
 * fills it through setRows and sums the same amounts for its total.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

@SuppressWarnings("serial")
public class PaymentListModel extends BaseTableModel {

    public PaymentListModel() {
        super(new TableColumn[]{
                new TableColumn(Basic.basicTexts.translate("date"), 80),
                new TableColumn(Basic.basicTexts.translate("id"), 80),
                new TableColumn(Basic.basicTexts.translate("user"), 250),
                new TableColumn(Basic.basicTexts.translate("amount"), 80)
        });
    }

    /**
     * Only the amount column is numeric; date, id and user are returned from getValueAt as
     * strings.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 3:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Pago pago;

        // A row outside the model's range yields an empty string.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }

        pago = (Pago) getRow(rowIndex);

        switch (columnIndex) {
            case 0:
                // The date is shown as two-digit day, month and four-digit year, with a new
                // formatter per call.
                return new SimpleDateFormat("dd/MM/yyyy").format( pago.getDate());

            case 1:
                return pago.getId().toString();

            case 2:
                return pago.getUser().toString();

            case 3:
                // Unlike the layaway models, the amount is returned at its stored scale, without
                // rounding.
                return pago.getAmount();

        }

        // A column index past 3 returns null.
        return null;
    }

}
