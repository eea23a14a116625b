/*
 * Table model for a three-column balance view whose rows are BalanceMovement objects: movement
 * text, then amount and balance. The amount and balance columns are shown as BigDecimal values
 * rounded to two decimals. Rows come from the base model's row store.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.propsbs.reports.BalanceMovement;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;

public class BalanceTableModel extends BaseTableModel
{
    public BalanceTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.instance.translate("movement"), 60),
            new TableColumn(Basic.instance.translate("amount"), 60),
            new TableColumn(Basic.instance.translate("balance"), 60)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Any index other than 0 reports BigDecimal, including indexes beyond the three columns.
        if(columnIndex == 0)
        {
           return String.class;
        }else
        {
            return BigDecimal.class;
        }
    }

    public Object getValueAt(int row, int column)
    {
        // A row outside 0..getRowCount()-1 yields an empty string instead of throwing.
        if(row < 0 || row >= getRowCount())
        {
            return "";
        }else
        {
            BalanceMovement item = (BalanceMovement)getRow(row);
            switch(column)
            {
                case 0:
                    return item.getMovement();

                case 1:
                    // With HALF_UP, 3.145 shows as 3.15 and 3.144 as 3.14; amount and balance must
                    // be non-null because setScale is called on them directly.
                    return item.getAmount().setScale(2, RoundingMode.HALF_UP);

                case 2:
                    return item.getBalance().setScale(2, RoundingMode.HALF_UP);
            }
            return null;
        }
    }
}
