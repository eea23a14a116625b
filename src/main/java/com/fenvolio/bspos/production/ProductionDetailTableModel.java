/*
 * Table model for the product lines of a production, with one ProduccionDet per row. The columns
 * are code, description and quantity. Rows are supplied through the BaseTableModel row list by
 * whichever view owns the table, and cells are computed on demand in getValueAt.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.propsbs.persist.ProduccionDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductionDetailTableModel extends BaseTableModel
{

    public ProductionDetailTableModel()
    {
        // Description gets a 250-pixel column; code and quantity get 80 each.
        super(new TableColumn[]
                {
                    new TableColumn(Basic.bundle.getText("code"), 80),
                    new TableColumn(Basic.bundle.getText("description"), 250),
                    new TableColumn(Basic.bundle.getText("quantity"), 80)
                });
    }

    /**
     * Only column 2 is numeric. Reporting BigDecimal there lets the table render it as a number.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows outside the list render as an empty string. Column indexes without a case reach the
        // null below.
        if (rowIndex >= 0 && rowIndex < getRowCount())
        {
            ProduccionDet actual = (ProduccionDet) getRow(rowIndex);

            switch (columnIndex)
            {
                case 0:
                    return actual.getProduct().getCode();
                case 1:
                    return actual.getProduct().getName();
                case 2:
                    // Quantity is shown at two decimals, half up: 3.456 shows as 3.46 and 2 as
                    // 2.00.
                    return actual.getQuantity().setScale(2, RoundingMode.HALF_UP);
            }
        }
        else
        {
            return "";
        }

        return null;
    }
}
