/*
 * Gives the same ledger of CajaDet records as the daily view, but for a single day's listing. The
 * first column shows only hour:minute, and the description cell omits the user. Column layout,
 * column classes, translation of type and status, the flag marker, the in/out split and the
 * two-decimal half-up rounding all work exactly as in the daily ledger model.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class HourlyLedgerModel extends BaseTableModel
{
public HourlyLedgerModel()
{
    super(new TableColumn[]
            {
            new TableColumn(Basic.translator.tr("hour"), 20),
            new TableColumn(Basic.translator.tr("type"), 20),
            new TableColumn(Basic.translator.tr("status"), 20),
            new TableColumn(Basic.translator.tr("description"), 400),
            new TableColumn(Basic.translator.tr("payment form"), 50),
            new TableColumn(Basic.translator.tr("in"), 30),            
            new TableColumn(Basic.translator.tr("out"), 30),            
            new TableColumn(Basic.translator.tr("balance"), 40),            
            });
}
    
@Override
public Class <?> getColumnClass(int columnIndex)
{
    // Text for columns 0 to 4 and BigDecimal for 5 to 7 and any other index.
    switch(columnIndex)
    {
        case 0: //Hora
        case 1: //Tipo
        case 2: //Estatus
        case 3: //Descripción
        case 4: //Form. Pago      
            return String.class;
        case 5:
        case 6:
        case 7:
            return BigDecimal.class;
    }
 
    return BigDecimal.class;
}

@Override
public Object getValueAt(int row, int column)
{
    int rowCount=getRowCount();
    
    // An out-of-range row gives an empty string.
    if((row >= 0) && ( row < rowCount))
    { 
        CajaDet caja=(CajaDet)getRow(row);
        switch(column)
        { 
            case 0:
                // Only hour and minute in 24-hour form, so records from different days would look
                // alike here.
                return new SimpleDateFormat("HH:mm").format(caja.getDate());
            case 1:
                return Inside.translator.tr(caja.getType());
            case 2:
                // A null or empty status becomes a blank cell instead of a translator lookup.
                if(caja.getStatus() != null && !caja.getStatus().isEmpty())
                    return Inside.translator.tr(caja.getStatus());
                else
                return "";
            case 3:
                // Observations are added after " Obs: " only when they are non-null. A null
                // description prints as "null".
                return (caja.getDescription())+(caja.getObservations() != null ? " Obs: "+caja.getObservations() : "");
            case 4:
                return caja.getPaymentForm()+
                (caja.getFlagged() ? " ***" : "");
            case 5:
                // Income fills the "in" cell and anything else fills "out", with the opposite cell
                // null. For example, an income of 7.005 shows 7.01 under "in".
                if(caja.isIncome())
                    return caja.getAmount().setScale(2, RoundingMode.HALF_UP);
                else
                    return null;
            case 6:
                if(!caja.isIncome())
                    return caja.getAmount().setScale(2, RoundingMode.HALF_UP);
                else
                return null;   
            case 7:
                // The stored running balance is rounded half-up to two decimals.
                return caja.getBalance().setScale(2, RoundingMode.HALF_UP);
            default:
                return null;
        }
    }
    else
    return("");
}    
}
