/*
 * Adapts a list of Proveedor rows to a five-column table of id, name, business name, address and
 * active flag. The constructor fixes the translated headers and widths, getColumnClass reports
 * Integer for column 0 and Boolean for column 4 so the table can render them, and getValueAt reads
 * the matching getter from the row's Proveedor.
 */
package com.fenvolio.bspos.purchase.provider;

import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class ProviderTableModel extends EntityForm
{
    public ProviderTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("id"), 50),
            new TableColumn(Basic.labels.translate("name"), 250),
            new TableColumn(Basic.labels.translate("business name"), 250),
            new TableColumn(Basic.labels.translate("address"), 250),
            new TableColumn(Basic.labels.translate("status"), 50),
        });
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        switch(col)
        {
        case 0: return Integer.class;
        case 4: return Boolean.class;
        default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // An out-of-range row gives an empty string instead of an exception: with 5 rows, row 5 or
        // row -1 yields "".
        if( ( row < 0 ) || ( row >= this.getRowCount() ) )
            return "";

        // Every row must be a Proveedor, or this cast throws ClassCastException.
        Proveedor provider = (Proveedor)getRow(row);

        switch(col)
        {
        case 0: return provider.getId();
        case 1: return provider.getName();
        case 2: return provider.getBusinessName();
        case 3: return provider.getAddress();
        case 4: return provider.isActive();
        // Columns past 4 have no data.
        default: return null;
        }
    }
}
