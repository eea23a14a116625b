/*
 * Lists payment entries as payment form name and amount. Only entries that allow it can have their
 * amount edited, and an attached cheque's amount follows each edit. getPayableRows gives the
 * caller the rows that carry money, with the cash row lacking a document moved to the end.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class PaymentAllocationTableModel extends BaseTableModel 
{

    public PaymentAllocationTableModel()
    {
        super(
            new TableColumn[] {
                new TableColumn(Basic.instance.translate("payment form"), 200),
                new TableColumn(Basic.instance.translate("amount"), 10)
            }
        );
    }


    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class<?> returnValue;

        switch(columnIndex) {
            case 0: returnValue = String.class;
                break;

            default: returnValue = BigDecimal.class;
        }

        return returnValue;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        PaymentEntry allocation = (PaymentEntry)this.getRowAt(rowIndex);
        
        return (columnIndex == 1 && allocation.isAmountEditable());
    }
    

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object returnValue;

        if (rowIndex >= 0 && rowIndex < super.getRowCount()) {
            PaymentEntry allocation = (PaymentEntry)this.getRowAt(rowIndex);

            switch(columnIndex) {
                case 0: returnValue = allocation.getFormaDePago().getName();
                    break;

                // A null amount shows as an empty cell. Other amounts are rounded half-up to two
                // decimals for display, so 9.995 shows as 10.00.
                case 1: returnValue = (allocation.getAmount() != null) ? allocation.getAmount().setScale(2, RoundingMode.HALF_UP) : null;
                    break;

                default: returnValue = null;
            }
        } else
            returnValue = "";

        return returnValue;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (rowIndex >= 0 && rowIndex < super.getRowCount()) {
            PaymentEntry allocation = (PaymentEntry)this.getRowAt(rowIndex);
            switch(columnIndex) {
                case 1: 
                    // JTable's editor builds a BigDecimal because getColumnClass reports that
                    // class for this column. An attached cheque is given the same amount, so the
                    // two stay equal after the edit.
                    allocation.setAmount((BigDecimal)value);
                    if (allocation.getCheque() != null)
                        allocation.getCheque().setAmount(allocation.getAmount());
                    break;
            }
        } 
    }
    
    /**
     * Skips rows whose amount is null or not positive and keeps the rest in table order. The cash
     * row without a document is then moved last; if several such rows exist, only the last one
     * found is moved. Rows of cash 50, card 30 and a zero row give card 30, then cash 50.
     */
    List<PaymentEntry> getPayableRows(){
        List<PaymentEntry> payableRows = new ArrayList<PaymentEntry>();
        PaymentEntry change = null;
        
        for (PaymentEntry row : (List<PaymentEntry>) (List) this.rows){
            if (row.getAmount() == null)
                continue;
            if (row.getAmount().compareTo(BigDecimal.ZERO) > 0){
                payableRows.add(row);
                if (row.getFormaDePago().isCash() && row.getDocument() == null)
                    change = row;
            }
        }
        
        // the cash row without a document goes last
        if (change != null){
            payableRows.remove(change);
            payableRows.add(change);
        }
        
        return payableRows;
    }

}
