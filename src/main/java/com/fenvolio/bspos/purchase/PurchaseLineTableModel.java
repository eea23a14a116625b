/*
 * Table model for purchase lines, one CompraDet per row, showing the product's code and name and
 * the line's quantity, unit price and total exactly as the line returns them.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsui.table.ColumnSpec;
import com.fenvolio.propsui.table.ListTableModel;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class PurchaseLineTableModel extends ListTableModel{

    public PurchaseLineTableModel() {

        super(new ColumnSpec[]{
            
            new ColumnSpec(Basic.INSTANCE.translate("code"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("product"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("quantity"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("unit price"), 80),
            new ColumnSpec(Basic.INSTANCE.translate("total"), 80)
        });
    }

    /**
     * Code and name report String. Quantity, unit price and total report BigDecimal, and so does
     * any other index.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch(columnIndex){

            case 0:
            case 1:
                return String.class;
            case 2:
            case 3:
            case 4:
                return BigDecimal.class;
        }

        return BigDecimal.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        if( rowIndex >= 0 && rowIndex < getRowCount() ){

            // Each row must be a CompraDet, or this cast fails.
            CompraDet pd = (CompraDet) getRow(rowIndex);

            switch(columnIndex){

                case 0 :
                    return pd.getProduct().getCode();
                case 1 :
                    return pd.getProduct().getName();
                case 2 :
                    // Quantity, unit price and total are returned without rounding, unlike the
                    // amount columns of the other models here, which round to two places.
                    return pd.getQuantity();
                case 3 :
                   return pd.getUnitPrice();
                case 4 :
                    return pd.getTotal();
                default:
                    return null;
            }
        }

        // A row index outside the list yields an empty string, and an unknown column yields null.
        return "";
    }

}
