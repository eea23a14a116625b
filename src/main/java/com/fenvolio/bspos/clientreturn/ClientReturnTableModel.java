/*
 * Table model for the lines of a client return. Each row is cast to ClienteDevolucionDet; the
 * returned quantity and total come from the return line itself, while the sale, product and unit
 * price come from its linked sale detail.
 */
package com.fenvolio.bspos.clientreturn;

import com.fenvolio.propsbs.persist.ClienteDevolucionDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClientReturnTableModel extends BaseTableModel
{
    public ClientReturnTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("sale"), 80),
            new TableColumn(Basic.labels.translate("code"), 80),
            new TableColumn(Basic.labels.translate("product"),250),
            new TableColumn(Basic.labels.translate("returned"), 80),
            new TableColumn(Basic.labels.translate("unit price"), 80),
            new TableColumn(Basic.labels.translate("total"), 80),
        });
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        switch(col)
        {
        // The quantity, price and total columns are declared as BigDecimal so the table renders
        // them as numbers.
        case 3: case 4: case 5: return BigDecimal.class;
        default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // A row index out of range yields an empty string instead of an exception.
        if( ( row < 0 ) || ( row >= this.rows.size() ) )
            return "";

        ClienteDevolucionDet det = (ClienteDevolucionDet)getRow(row);

        switch(col)
        {
        case 0: return det.getSaleDetail().getSale();
        case 1: return det.getSaleDetail().getProduct();
        case 2: return det.getSaleDetail().getProduct().getName();
        // Values are shown to two decimals with HALF_UP rounding, for example 2.345 becomes 2.35
        // and 1.5 becomes 1.50.
        case 3: return det.getQuantity().setScale(2, RoundingMode.HALF_UP);
        case 4: return det.getSaleDetail().getUnitPrice().setScale(2, RoundingMode.HALF_UP);
        case 5: return det.getTotal().setScale(2, RoundingMode.HALF_UP);
        default: return null;
        }
    }
}
