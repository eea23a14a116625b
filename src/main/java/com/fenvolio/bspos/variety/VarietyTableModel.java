/*
 * Table model for the variety list, with one Talla per row showing its name and active flag.
 */
package com.fenvolio.bspos.variety;

import com.fenvolio.propsbs.persist.Talla;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

public class VarietyTableModel extends EntityForm
{

    public VarietyTableModel()
    {
        super(new TableColumn[]
                {
                    new TableColumn(Basic.bundle.getText("name"), 200),
                    new TableColumn(Basic.bundle.getText("status"), 50)
                });
    }

    /**
     * Column 1 reports Boolean, so the table renders the active flag with the standard Boolean
     * renderer, a check box. Any other index is text.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if (columnIndex == 1)
            return Boolean.class;

        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows outside the list yield an empty string. Column indexes without a case reach the
        // null at the end.
        if (rowIndex >= 0 && rowIndex < getRowCount())
        {
            Talla actual = (Talla) getRow(rowIndex);

            switch (columnIndex)
            {
                case 0:
                    return actual.getName();
                case 1:
                    return actual.isActive();
            }
        }
        else
        {
            return "";
        }

        return null;
    }
}
