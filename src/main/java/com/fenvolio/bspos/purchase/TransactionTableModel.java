/*
 * Table model for an account statement, one AccountTransaction per row, filled by
 * ProviderPaymentDialog. It shows the timestamp, the translated type and operation, and the
 * transaction, user, applies and payment method fields. It also shows charge, credit and balance,
 * each rounded half up to two places. ProviderPaymentDialog reads the same rows back by index for
 * its selection totals and for the double click.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.propsbs.account.AccountTransaction;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ListTableModel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class TransactionTableModel extends ListTableModel{

    public TransactionTableModel(){

        super(new ColumnSpec[]{
                    new ColumnSpec(Basic.INSTANCE.translate("date"), 120),
                    new ColumnSpec(Basic.INSTANCE.translate("type"), 80),
                    new ColumnSpec(Basic.INSTANCE.translate("operation"), 100),
                    new ColumnSpec(Basic.INSTANCE.translate("transaction"), 120),
                    new ColumnSpec(Basic.INSTANCE.translate("user"), 80),
                    new ColumnSpec(Basic.INSTANCE.translate("applies"), 120),
                    new ColumnSpec(Basic.INSTANCE.translate("method payment"), 120),
                    new ColumnSpec(Basic.INSTANCE.translate("charge"), 100),
                    new ColumnSpec(Basic.INSTANCE.translate("compost"), 100),
                    new ColumnSpec(Basic.INSTANCE.translate("balance"), 100)
                });
    }

    /**
     * Columns 7 to 9 hold charge, credit and balance and report BigDecimal. Every other index
     * reports String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch(columnIndex){
            case 0: case 1: case 2: case 3: case 4: case 5: case 6:
                return String.class;
            case 7: case 8: case 9:
                return BigDecimal.class;
        }

        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if( rowIndex >= 0 && rowIndex < getRowCount() ){

            AccountTransaction pt = (AccountTransaction) getRow(rowIndex);

            switch(columnIndex){
                case 0 :
                    // Formatted day first, with hours and minutes on a 24-hour clock.
                    return new SimpleDateFormat("dd/MM/yyyy HH:mm").format( pt.getDate() );
                case 1 :
                    // Type and operation are codes, passed through Inside translation for display.
                    return Inside.INSTANCE.translate(pt.getType());
                case 2:
                    return Inside.INSTANCE.translate( pt.getOperation() );
                case 3 :
                    return pt.getTransaction();
                case 4 :
                    return pt.getUser();
                case 5 :
                    return pt.getApplies();
                case 6 :
                    return pt.getPaymentMethod();
                case 7 :
                    // Charge or credit may be null, and a null is returned as is. Otherwise the
                    // value is rounded half up, so 7.5 shows as 7.50.
                    if(pt.getCharge() != null) return pt.getCharge().setScale(2, RoundingMode.HALF_UP);
                    return pt.getCharge();
                case 8 :
                    if(pt.getCredit() != null) return pt.getCredit().setScale(2, RoundingMode.HALF_UP);
                    return pt.getCredit();
                case 9 :
                    // Balance is rounded with no null check, so each row must carry a balance.
                    return pt.getBalance().setScale(2, RoundingMode.HALF_UP);
                default:
                    return null;
            }
        }

        // A row index outside the list yields an empty string.
        return "";
    }


}
