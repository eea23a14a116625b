/*
 * Table model for a purchase's payment links, one CompraPagoProveedor per row. It shows the
 * payment's date, the payment itself, its user, payment form and observation, and the linked
 * amount rounded to two places. PurchaseDetailDialog fills it and applies its column widths to the
 * table.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ListTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class ProviderPaymentTableModel extends ListTableModel{

    public ProviderPaymentTableModel() {

        super(new ColumnSpec[]{

            new ColumnSpec(Basic.INSTANCE.translate("date"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("id"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("user"), 100),
            new ColumnSpec(Basic.INSTANCE.translate("form payment"), 150),
            new ColumnSpec(Basic.INSTANCE.translate("observation"), 200),
            new ColumnSpec(Basic.INSTANCE.translate("amount"), 80)
        });
    }

    /**
     * Column 5 holds amounts and reports BigDecimal. Columns 0 to 4, and any index outside 0..5,
     * report String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch(columnIndex){

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return String.class;

            case 5:
                return BigDecimal.class;

        }

        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if( rowIndex >=0 && rowIndex < getRowCount() ){

            // Each row must be a CompraPagoProveedor, or this cast fails.
            CompraPagoProveedor pago = (CompraPagoProveedor) getRow(rowIndex);

            switch(columnIndex){

                case 0 :
                    // A new formatter is made on each call and gives a day/month/four-digit-year
                    // text.
                    return new SimpleDateFormat("dd/MM/yyyy").format(pago.getPayment().getDate());
                case 1 :
                    // The id column holds the payment object itself, so the cell text comes from
                    // how the table renders that object.
                    return pago.getPayment();
                case 2 :
                    return pago.getPayment().getUser();
                case 3 :
                    return pago.getPayment().getPaymentForm();
                case 4 :
                    return pago.getPayment().getObservation();
                case 5 :
                    // Rounded half up to two places, so 12.345 shows as 12.35.
                    return pago.getAmount().setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        }

        // A row index outside the list yields an empty string instead of an exception.
        return "";
    }

}
