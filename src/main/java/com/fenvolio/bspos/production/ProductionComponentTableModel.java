/*
 * Table model for the components consumed by one production detail line, with one
 * ProduccionDetComp per row. The columns are code, description, per-unit quantity, cost and
 * subtotal. Rows sit in the BaseTableModel row list; ProductionDetailFrame fills it with the
 * detail's component list and reads cells through getValueAt.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.propsbs.persist.ProduccionDetComp;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductionComponentTableModel extends BaseTableModel
{

    public ProductionComponentTableModel()
    {
        super(new TableColumn[]
                {
                    new TableColumn(Basic.bundle.getText("code"), 80),
                    new TableColumn(Basic.bundle.getText("description"), 80),
                    new TableColumn(Basic.bundle.getText("quantity"), 80),
                    new TableColumn(Basic.bundle.getText("cost"), 80),
                    new TableColumn(Basic.bundle.getText("sub total"), 80)
                });
    }
    
    /**
     * Columns 0 and 1 are text. Every other index reports BigDecimal, so the three numeric columns
     * render as numbers.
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
        // A row outside the list yields an empty string instead of a cast failure. A column index
        // with no case falls through to the null at the end.
        if (rowIndex >= 0 && rowIndex < getRowCount())
        {
            ProduccionDetComp actual = (ProduccionDetComp) getRow(rowIndex);

            switch (columnIndex)
            {
                case 0:
                    return actual.getProduct().getCode();
                case 1:
                    return actual.getProduct().getName();
                // divide keeps the scale of the component quantity and rounds half up. For
                // example, 10.00 over a detail quantity of 4 gives 2.50, and over 3 gives 3.33. A
                // detail quantity of zero makes divide throw ArithmeticException.
                case 2:
                    // component quantity per produced unit
                    return actual.getQuantity().divide(actual.getProductionDetail().getQuantity(), RoundingMode.HALF_UP);
                case 3:
                    return actual.getCost();
                case 4:
                    // The component computes its own subtotal from the parent detail's quantity,
                    // so this column scales with the produced amount.
                    return actual.getSubtotal(actual.getProductionDetail().getQuantity());
            }
        }
        else
        {
            return "";
        }

        return null;
    }
}
