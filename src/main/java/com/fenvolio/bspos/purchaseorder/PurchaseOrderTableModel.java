/*
 * Presents PedidoDeCompra rows in four columns: date, id, description and user name. The column
 * headers are translated and given fixed preferred widths through BaseTableModel.
 */
package com.fenvolio.bspos.purchaseorder;

import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;

public class PurchaseOrderTableModel extends BaseTableModel 
{
    public PurchaseOrderTableModel()
    {
        super(new TableColumn[] 
        {
            new TableColumn(Basic.instance.translate("date"), 60),
            new TableColumn(Basic.instance.translate("id"), 60),
            new TableColumn(Basic.instance.translate("description"), 300),
            new TableColumn(Basic.instance.translate("user"), 200)
        });
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) 
    {
        switch(columnIndex)
        {
            case 1:
                // Only column 1, which holds the id, is declared Integer; the formatted date in
                // column 0 is a String.
                return Integer.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // An out-of-range row yields an empty string instead of an exception.
        if(rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        
        PedidoDeCompra row = (PedidoDeCompra) getRow(rowIndex);
        
        switch(columnIndex)
        {
            case 0:
                // A new formatter is built on every call and gives day/month/year with 24-hour
                // time to the minute.
                return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(row.getDate());
            case 1:
                return row.getId();
            case 2:
                return row.getDescription();
            case 3:
                // The user column calls getName on the order's user with no null check.
                return row.getUser().getName();
            default:
                return null;
        }
    }
}
