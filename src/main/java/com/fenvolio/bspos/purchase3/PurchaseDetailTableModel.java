/*
 * Table model that shows the lines of a purchase, the CompraDet items held by BaseTableModel, as
 * six columns: product code, description, quantity, unit, price and total.
 */
package com.fenvolio.bspos.purchase3;

import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PurchaseDetailTableModel extends BaseTableModel
{
    public PurchaseDetailTableModel()
    {
        super(new TableColumn[]{
                    new TableColumn(Basic.labels.get("code")    , 80),
                    new TableColumn(Basic.labels.get("product") , 350),
                    new TableColumn(Basic.labels.get("quantity") , 80),
                    new TableColumn(Basic.labels.get("um")      , 40),
                    new TableColumn(Basic.labels.get("price")   , 80),
                    new TableColumn(Basic.labels.get("total")   , 80)
                });
    }

    /**
     * Columns 0, 1 and 3 are text; the default branch makes 2, 4 and 5 BigDecimal, matching the
     * values getValueAt returns for them.
     */
    @Override
    public Class<?> getColumnClass(int col) {
        switch(col)
        {
            case 0: // Code
            case 1: // Description
            case 3: // Um
                return String.class;
            default:
                return BigDecimal.class;
        }
         
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        Object value = null;

        // Rows outside 0..getRowCount()-1 yield an empty string instead of reaching the cast; a
        // column outside 0..5 yields null.
        if(row>=0 && row < getRowCount())
        {
            // The cast requires every item in the model to be a CompraDet; any other type throws
            // ClassCastException.
            CompraDet detail = (CompraDet)getItem(row);

            switch(col)
            {
                case 0: // Product code
                    value = detail.getProduct().getCode();
                    break;
                case 1: // Product Description
                    value = detail.getProduct().getDescription();
                    break;
                case 2: // Product Quantity
                    // setScale returns a new value rounded to two decimals with HALF_UP, so 2.345
                    // shows as 2.35 and 1.5 as 1.50, while the detail's own quantity is left as it
                    // is.
                    value = detail.getQuantity().setScale(2, RoundingMode.HALF_UP);
                    break;
                case 3: // the um
                    value = detail.getProduct().getUnit();
                    break;
                case 4:
                    value = detail.getPrice().setScale(2, RoundingMode.HALF_UP);;
                    break;
                case 5:
                    value = detail.getTotal().setScale(2, RoundingMode.HALF_UP);
                    break;
            }
        }

        else
        {
            return "";
        }

        return value;
    }

}
