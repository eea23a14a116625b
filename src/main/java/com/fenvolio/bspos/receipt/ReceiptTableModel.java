/*
 * Presents each Boleta as one row of eleven columns. Folio, original, category, location, status
 * and the two dates come from the Boleta. Description, appraisal, loan and price come from its
 * first BoletaDet only. Columns 8 to 10 report BigDecimal as their class, and the rest report
 * String.
 */
package com.fenvolio.bspos.receipt;

import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.BoletaDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class ReceiptTableModel extends BaseTableModel {
    
    public ReceiptTableModel()
    {
        super(new TableColumn[] {
                new TableColumn(Basic.INSTANCE.text("folio")         ,100)
                ,new TableColumn(Basic.INSTANCE.text("original")     ,100)
                ,new TableColumn(Basic.INSTANCE.text("category")     ,200)
                ,new TableColumn(Basic.INSTANCE.text("location")     ,100)
                ,new TableColumn(Basic.INSTANCE.text("description")  ,350)
                ,new TableColumn(Basic.INSTANCE.text("status")       ,100)
                ,new TableColumn(Basic.INSTANCE.text("expiration")   ,80)
                ,new TableColumn(Basic.INSTANCE.text("alienated")    ,80)
                ,new TableColumn(Basic.INSTANCE.text("appraisal")    , 80)
                ,new TableColumn(Basic.INSTANCE.text("loan")         , 80)
                ,new TableColumn(Basic.INSTANCE.text("price")        ,80)
        });
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
            case 8:
            case 9:
            case 10: return BigDecimal.class;
            default: return String.class;
        }
    }
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // An out-of-range row gives an empty string instead of throwing.
        if((rowIndex<0) || (rowIndex>=getRowCount()))
            return "";
        
        Boleta g = (Boleta) getRow(rowIndex);
        // The first detail is fetched before the switch, for every cell. A Boleta with an empty
        // detail list therefore fails here for every column, including those that read only the
        // Boleta.
        BoletaDet b = (BoletaDet) g.getDetails().get(0);
        
        switch(columnIndex)
        {
            case 0: return g.getFolio();
            case 1: return g.getOriginal();
            case 8: return b.getAppraisal();
            case 9: return b.getLoan();
            case 2: return g.getCategory();
            case 3: return g.getLocation();
            // A missing alienation date gives a null cell. The expiration date is formatted
            // without a null check.
            case 6: return new SimpleDateFormat("dd/MM/yyyy").format(g.getExpiration());
            case 7: return g.getAlienation() != null ? new SimpleDateFormat("dd/MM/yyyy").format(g.getAlienation()) : null;
            
            case 4: return b.getDescription();
            // The stored status code is translated for display, using the same codes offered by
            // the ReceiptListPanel filter.
            case 5: return Inside.INSTANCE.text(g.getStatus());
            case 10: return b.getPrice();
        }
        return null;
    }
}
