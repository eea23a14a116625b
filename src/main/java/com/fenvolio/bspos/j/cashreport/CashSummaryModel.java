/*
 * Shows CashMovement entries as three columns: the translated movement type, its amount, and a
 * balance. Both figures are rounded half-up to two decimals on every read.
 */
package com.fenvolio.bspos.j.cashreport;

import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CashSummaryModel extends BaseTableModel
{
public CashSummaryModel()
{
    super(new TableColumn[]
            {
            new TableColumn(Basic.translator.tr("type"), 100),
            new TableColumn(Basic.translator.tr("amount"), 100),
            new TableColumn(Basic.translator.tr("balance"), 100),            
            });
}
    
@Override
public Class <?> getColumnClass(int columnIndex)
{
    switch(columnIndex)
    {
        // Only the type column is text. Cases 1 and 2 have no return of their own and fall through
        // to the BigDecimal return, as does any other index.
        case 0: //Tipo
            return String.class;
        case 1: //monto
        case 2: //Existencia de caja
    }
 
    return BigDecimal.class;
}

@Override
public Object getValueAt(int row, int column)
{
    int rowCount=getRowCount();
    
    // An out-of-range row gives an empty string, and an unknown column gives null.
    if((row >= 0) && ( row < rowCount))
    { 
        CashMovement cash=(CashMovement)getRow(row);
        switch(column)
        {
            case 0:
                return Inside.translator.tr(cash.getType());
            case 1:
                // A value such as 3.456 is shown as 3.46.
                return cash.getAmount().setScale(2, RoundingMode.HALF_UP);
            case 2:
                return cash.getBalance().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }
    else
    return("");
}    
}
