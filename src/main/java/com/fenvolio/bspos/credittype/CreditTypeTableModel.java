/*
 * Table model for the credit type list: each row is a TipoCredito, shown as name, days, limit
 * rounded to two decimals and the active flag.
 */
package com.fenvolio.bspos.credittype;

import com.fenvolio.propsbs.persist.TipoCredito;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CreditTypeTableModel extends EntityForm
{
    public CreditTypeTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("name"), 250),
            new TableColumn(Basic.labels.translate("days"), 50),
            new TableColumn(Basic.labels.translate("limit"), 100),
            new TableColumn(Basic.labels.translate("status"), 50),
        });
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        switch(col)
        {
        // The status column is declared Boolean, so a standard JTable renders it as a check box.
        case 1: case 2: return BigDecimal.class;
        case 3: return Boolean.class;
        default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // A row index out of range yields an empty string instead of an exception.
        if( ( row < 0 ) || ( row >= this.getRowCount() ) )
            return "";

        TipoCredito credit = (TipoCredito)getRow(row);

        switch(col)
        {
        case 0: return credit.getName();
        case 1: return credit.getDays();
        // The limit is rounded HALF_UP to two decimals, for example 1000 is shown as 1000.00 and
        // 99.995 as 100.00.
        case 2: return credit.getLimit().setScale(2, RoundingMode.HALF_UP);
        case 3: return credit.isActive();
        default: return null;
        }
    }
}
