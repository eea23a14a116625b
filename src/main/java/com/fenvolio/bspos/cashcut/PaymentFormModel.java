/*
 * Edits a list of PaymentAmount rows, one per payment form, in a three-column table of form,
 * amount and an optional calculated figure. Only the amount cell is editable, and edits are
 * written straight into the row object. showCalculate, fixed at construction, decides whether the
 * third column shows values or stays blank. sumAmounts and findCashRow read the same row list that
 * the table displays, for use by callers in this package.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cash.PaymentAmount;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.util.List;

public class PaymentFormModel extends BaseTableModel
{
/**
 * When false, the "calculate" column still exists, but every cell in it returns null.
 */
private final boolean showCalculate;

public PaymentFormModel(boolean showCalculate)
{
    super(new TableColumn[]
            {
            	new TableColumn(Basic.translator.tr("form payment"), 200),
            	new TableColumn(Basic.translator.tr("amount"), 100),
            	new TableColumn(Basic.translator.tr("calculate"), 100),
            });
    
    this.showCalculate=showCalculate;
}
    
@Override 
public Class<?> getColumnClass(int columnIndex)
{
    // Only the form column is typed as text; amount, calculate and any other index report
    // BigDecimal.
    if(columnIndex == 0)
        return String.class;
    
    return BigDecimal.class;
}

@Override public boolean isCellEditable(int row, int col)
{ 
    // Only the amount column accepts edits.
    if(col == 1)
        return true;

    return false; 
}
    
@Override
public Object getValueAt(int row, int column)
{
    // An out-of-range row returns an empty string. An in-range row with an unknown column returns
    // null.
    if((row >= 0) && ( row < getRowCount()))
    { 
        PaymentAmount payment=(PaymentAmount)getRow(row);
        switch(column)
        { 
            case 0:
                return payment.getPaymentForm();
            case 1:
            	return payment.getAmount();
            case 2:
                // When showCalculate is false, control drops out of the switch to the null return
                // below.
                if(showCalculate)
                    return payment.getCalculated();
        }
        return null;
    }
    return "";
}    
@Override
public void setValueAt(Object value, int row, int column)
{    
    if((row >= 0) && (row < getRowCount()))
    { 
        // Only column 1 is written. The value is cast to BigDecimal, which matches what
        // getColumnClass reports for that column. Other columns are ignored.
        PaymentAmount payment=(PaymentAmount)getRow(row);
        switch(column)
        {
            case 1:
                payment.setAmount((BigDecimal) value);
                break;
        }
    }
}
/**
 * Adds every non-null amount, skipping blanks. With no rows or all-null amounts it returns ZERO;
 * amounts of 10.00, null and 2.50 give 12.50.
 */
BigDecimal sumAmounts()
{
	BigDecimal sum=BigDecimal.ZERO;
	
	// The raw double cast views the base class's row list as PaymentAmount without a copy.
	for(PaymentAmount payment : (List<PaymentAmount>) (List) rows)
		if(payment.getAmount() != null)
			sum=sum.add(payment.getAmount());
	
	return sum;
}

/**
 * Looks up the cash payment form, then returns the first row whose form equals it, or null when
 * none matches. A failed lookup propagates as AppException.
 */
PaymentAmount findCashRow() throws AppException
{
    FormaDePago form=FormaDePago.find(CashPaymentKind.CASH);
    
    for(PaymentAmount payment : (List<PaymentAmount>) (List) rows)
    {
        if(payment.getPaymentForm().equals(form))
            return payment;
    }
    
    return null;
}
}
