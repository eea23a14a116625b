/*
 * Shows ProductRow objects under a column set supplied by the caller: eight fixed product, stock
 * and cost columns, followed by one column per price list. The cost permission is read once when
 * the model is built, so a change in permissions takes effect only when a new model is created.
 */
package com.fenvolio.bspos.pricing2;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsbs.context.AppContext;

import java.math.BigDecimal;

public class ProductTableModel extends BaseTableModel
{
    boolean showCost;
    
    public ProductTableModel(TableColumn[] columns) {
        super(columns);
        
        showCost = AppContext.current.permissions.has("price, see cost price");
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        switch(column) {
            case 0:
            case 1: return String.class;
            default: return BigDecimal.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if( rowIndex < 0 || rowIndex >= getRowCount() ) return "";
        ProductRow row = (ProductRow) getRow(rowIndex);
        switch( columnIndex ) {
            case 0: return row.getProduct().getCode();
            case 1: return row.getProduct().getDescription();
            case 2: return row.getAvailable();
            case 3: return row.getSeparated();
            // Without the cost permission, the four cost columns (4 to 7) show empty cells.
            case 4: return showCost ? row.getOnOrder() : null;
            case 5: return showCost ? row.getFinalPrice() : null;
            case 6: return showCost ? row.getBasePrice() : null;
            case 7: return showCost ? row.getCost() : null;
            default:
                // Columns from 8 onward map to price positions; for example, column 10 reads price
                // 2.
                return row.priceAt(columnIndex-8);
        }
    }

}
