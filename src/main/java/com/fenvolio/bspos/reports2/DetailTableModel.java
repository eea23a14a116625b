/*
 * Presents a list of ProductUtility items as a nine-column table: pay condition, code and name as
 * text, then six amounts rounded to two decimals. The base class holds the rows and the sort
 * state, and this class supplies column types, cell values and a comparator. The alternate flag,
 * set through setAlternate or setWithTaxes, makes the cost and utility columns show the alternate
 * figures. The same flag goes to the comparator, so it affects sorting as well as display.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.service.ProductUtility;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DetailTableModel extends BaseTableModel
{
    /**
     * Starts false, so the regular cost and utility are shown until setAlternate(true) is called.
     */
    private boolean alternate;
    
    public DetailTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("pay condition"), 80),
            new TableColumn(Basic.instance.translate("code"), 120),
            new TableColumn(Basic.instance.translate("name"), 350),
            new TableColumn(Basic.instance.translate("quantity"), 80),
            new TableColumn(Basic.instance.translate("total"), 120),
            new TableColumn(Basic.instance.translate("sub total"), 120),
            new TableColumn(Basic.instance.translate("cost"), 120),
            new TableColumn(Basic.instance.translate("utility"), 60),
            new TableColumn(Basic.instance.translate("percent utility"), 60)});
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        // Columns 0 to 2 are text, and every other index, including any beyond 8, is reported as
        // BigDecimal.
        switch(columnIndex)
        {
            case 0:
            case 1:
            case 2:
                return String.class;

            default:
                return BigDecimal.class;
        }
    }

    public Object getValueAt(int row, int column)
    {
        // A row index out of range yields an empty string instead of reaching getRow.
        if(row < 0 || row >= getRowCount())
        {
            return "";
        }else
        {
            ProductUtility item = (ProductUtility) getRow(row);
            switch(column)
            {
                case 0:
                {
                    // A null pay condition is returned as null without translation, and other
                    // codes go through the Inside translator.
                    if(item.getPayCondition() != null)
                    {
                        return Inside.instance.translate(item.getPayCondition());
                    }else
                    {
                        return item.getPayCondition();
                    }
                }

                case 1:
                {
                    return item.getCode();
                }

                case 2:
                {
                    // An item with no product name shows the translated "total" label, so a
                    // summary row can carry a null name.
                    if(item.getProductName() == null)
                    {
                        return Basic.instance.translate("total");
                    }else
                    {
                        return item.getProductName();
                    }
                }

                case 3:
                {
                    // Rounds half-up to two decimals, so 3.145 shows as 3.15 and 2.5 as 2.50.
                    return item.getQuantity().setScale(2, RoundingMode.HALF_UP);
                }

                case 4:
                {
                    return item.getTotal().setScale(2, RoundingMode.HALF_UP);
                }

                case 5:
                {
                    return item.getSubtotal().setScale(2, RoundingMode.HALF_UP);
                }

                case 6:
                    // The flag is read on every call, so toggling it changes the values on the
                    // next read without rebuilding the rows.
                    if(alternate)
                        return item.getAlternateCost().setScale(2, RoundingMode.HALF_UP);
                    else
                        return item.getCost().setScale(2, RoundingMode.HALF_UP);

                case 7:
                    if(alternate)
                        return item.getAlternateUtility().setScale(2, RoundingMode.HALF_UP);
                    else
                        return item.getUtility().setScale(2, RoundingMode.HALF_UP);

                case 8:
                    // Only the percent column checks for null, and a null percent leaves an empty
                    // (null) cell.
                    if(item.getUtilityPercent() == null)
                        return null;
                    else
                        return item.getUtilityPercent().setScale(2, RoundingMode.HALF_UP);
            }

            // A column outside 0 to 8 yields null.
            return null;
        }
    }

    @Override
    protected Comparator createComparator()
    {
        // Passes the flag as a primitive, so the comparator keeps the value it had when it was
        // created.
        return new ItemRowComparator(sortColumn, sortOrder, alternate);
    }

    @Override
    protected List<Integer> getNumericColumns()
    {
        return Arrays.asList(2, 3, 4, 5, 6, 7, 8);
    }

    public void setAlternate(boolean alternate)
    {
        this.alternate = alternate;
    }

    /** Alias de {@link #setAlternate(boolean)}: utilidad con impuestos. */
    public void setWithTaxes(boolean withTaxes)
    {
        setAlternate(withTaxes);
    }
}
