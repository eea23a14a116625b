/*
 * Table model listing deliveries, one Entrega per row. It has six columns of width 100: date,
 * seller user, branch, delivering user, delivering branch and delivered flag. The bundle keys
 * "branch" and "deliver" are each used for two titles. Only column 5 reports Boolean, matching the
 * flag getValueAt returns for it.
 */
package com.fenvolio.bspos.delivery2;

import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class DeliveryTableModel extends BaseTableModel
{

    public DeliveryTableModel()
    {
        super(new TableColumn[]{
            new TableColumn(Basic.bundle.get("date"), 100),
            new TableColumn(Basic.bundle.get("user"), 100),
            new TableColumn(Basic.bundle.get("branch"), 100),
            new TableColumn(Basic.bundle.get("deliver"), 100),
            new TableColumn(Basic.bundle.get("branch"), 100),
            new TableColumn(Basic.bundle.get("deliver"), 100), 
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Boolean lets a standard JTable renderer draw the delivered flag as a check box.
        if(columnIndex==5)
            return Boolean.class;
        
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // An out-of-range row yields an empty string instead of failing.
        if (rowIndex < 0 || rowIndex >= getRowCount())
        {
            return "";
        }

        Entrega m = (Entrega) getRow(rowIndex);

        switch (columnIndex)
        {
            case 0:
                // The date is formatted to text here (day/month/year and 24-hour time), which fits
                // the String column class.
                return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).format(m.getDate());
            case 1:
                // User and branch objects are returned unconverted.
                return m.getUser();
            case 2:
                return m.getBranch();
            case 3:
                return m.getDeliveryUser();
            case 4:
                return m.getDeliveryBranch();
            case 5:
                return m.isDelivered();
        }

        // Column indexes outside 0 to 5 yield null.
        return null;
    }

 
}
