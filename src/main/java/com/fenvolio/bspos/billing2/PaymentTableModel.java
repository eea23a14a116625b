/*
 * Presents each Pago as one row in five columns: date, folio, user, client and amount. Only the
 * amount column reports BigDecimal as its class, and every other column reports String.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class PaymentTableModel extends BaseTableModel {
    
    public PaymentTableModel()
    {
        super(new TableColumn[] {
            new TableColumn(Basic.INSTANCE.text("date")      , 80)
            ,new TableColumn(Basic.INSTANCE.text("folio")      ,100)
            ,new TableColumn(Basic.INSTANCE.text("user")       ,150)
            ,new TableColumn(Basic.INSTANCE.text("client")     ,350)

            ,new TableColumn(Basic.INSTANCE.text("amount")     ,80)
        });
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
            case 4:     return BigDecimal.class;
            default:    return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // An out-of-range row gives an empty string instead of throwing.
        if((rowIndex<0) || (rowIndex>=getRowCount()))
            return "";
        
        Pago p = (Pago) getRow(rowIndex);
        
        switch(columnIndex)
        {
            // Formats the date with a two-digit day, a two-digit month and a four-digit year,
            // separated by slashes.
            case 0: return (new SimpleDateFormat("dd/MM/yyyy")).format(p.getDate());
            // The client name comes from the sale of the first VentaPago. A payment with no sale
            // payments shows null.
            case 3: return p.getSalePayments().isEmpty()?null:((VentaPago) p.getSalePayments().get(0)).getSale().getClientName();
            case 1: return p.getFolio();
            case 2: return p.getUser().toString();
            
            case 4: return p.getAmount();
        }
        // Any column beyond the five gives null.
        return null;
    }
    
}
