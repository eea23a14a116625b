/*
 * Displays CajaDet records in seven columns: date and time, translated type and status, the user,
 * the description, the payment form and the amount. Unlike the ledger models, it keeps the user in
 * a separate column, has a single amount column with no income or outgoing split, and shows no
 * balance. CashDetailDialog uses it to list the records behind a summary line.
 */
package com.fenvolio.bspos.j.cashreport;

import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class DailyCashModel extends BaseTableModel
{
public DailyCashModel()
{
    super(new TableColumn[]
            {
            new TableColumn(Basic.translator.tr("day"), 100),
            new TableColumn(Basic.translator.tr("type"), 60),
            new TableColumn(Basic.translator.tr("status"), 80),
            new TableColumn(Basic.translator.tr("user"), 80),            
            new TableColumn(Basic.translator.tr("description"), 300),
            new TableColumn(Basic.translator.tr("payment form"), 50),
            new TableColumn(Basic.translator.tr("amount"), 80),            
            });
}
    
@Override
public Class <?> getColumnClass(int columnIndex)
{
    // Columns 0 to 5 are text, and the amount and any other index are BigDecimal.
    switch(columnIndex)
    {
        case 0: //Fecha y hora
        case 1: //Tipo
        case 2: //Estatus
        case 3: //lo hizo
        case 4: //Descripción
        case 5: //Form. Pago      
            return String.class;
        case 6: //Importe
            return BigDecimal.class;
    }
 
    return BigDecimal.class;
}

@Override
public Object getValueAt(int row, int column)
{
    int rowCount=getRowCount();
    // Rows outside the held list produce an empty string.
    if((row >= 0) && ( row < rowCount))
    { 
        CajaDet caja=(CajaDet)getRow(row);
        switch(column)
        { 
            case 0:
                // Day/month/year with 24-hour hour:minute, using a new formatter per call.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(caja.getDate());
            case 1:
                return Inside.translator.tr(caja.getType());
            case 2:
                // A null or empty status stays blank and is not sent to the translator.
                if(caja.getStatus() != null && !caja.getStatus().isEmpty())
                    return Inside.translator.tr(caja.getStatus());
                else
                return "";
            case 3:
                // User, description and payment form are returned as stored, with no joining or
                // flag marker.
                return caja.getUser();
            case 4:
                return caja.getDescription();
            case 5:
                return caja.getPaymentForm();
            case 6:
                // The amount is shown whichever direction the record has, rounded half-up to two
                // decimals; 8.125 becomes 8.13.
                return caja.getAmount().setScale(2, RoundingMode.HALF_UP);                
            default:
                return null;
        }
    }
    else
    return("");
}    
}
