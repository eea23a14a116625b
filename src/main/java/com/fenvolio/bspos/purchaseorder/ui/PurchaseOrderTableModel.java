/*
 * A table model that lists purchase orders in four columns, each 100 wide: id, date as
 * day/month/year, user, and type translated through Inside.
 */
package com.fenvolio.bspos.purchaseorder.ui;

import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;

public class PurchaseOrderTableModel extends BaseTableModel {
    
    public PurchaseOrderTableModel() {
        
        super(new TableColumn[] {
            new TableColumn(Basic.instance.translate("id"), 100),
            new TableColumn(Basic.instance.translate("date"), 100),
            new TableColumn(Basic.instance.translate("user"), 100),
            new TableColumn(Basic.instance.translate("type"), 100)
        });
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        // An out-of-range row gives an empty string instead of an exception.
        if(rowIndex < 0 || rowIndex >= getRowCount()) return "";
        
        PedidoDeCompra order = (PedidoDeCompra)getRow(rowIndex);
        
        switch(columnIndex) {
            case 0: return order.getId();
            // A new formatter is built for each cell that is read.
            case 1: return new SimpleDateFormat("dd/MM/yyyy").format(order.getDate());
            // Returns the user object itself, while the detail frame shows getUser().getName().
            case 2: return order.getUser();
            case 3: return Inside.instance.translate(order.getType());
            default: return null;
        }
    }
}
