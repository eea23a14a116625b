/*
 * A table model for the lines of a purchase order, with five columns: code, product, quantity,
 * price and total. Quantity, price and total are rounded to two decimals, half up. When showPrice
 * is false, price and total give null and so appear empty. The total is quantity times the
 * unrounded price, rounded only at the end: 3 × 1.255 = 3.765 shows as 3.77, not 3 × 1.26 = 3.78.
 */
package com.fenvolio.bspos.purchaseorder.ui;

import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PurchaseOrderDetailTableModel extends BaseTableModel {
    
    /**
     * Set once in the constructor from the caller's permission check, and read on every price or
     * total cell.
     */
    private boolean showPrice;

    public PurchaseOrderDetailTableModel(boolean showPrice) {
        
        super(new TableColumn[] {
            
            new TableColumn(Basic.instance.translate("code"), 120),
            new TableColumn(Basic.instance.translate("product"), 250),
            new TableColumn(Basic.instance.translate("quantity"), 80),
            new TableColumn(Basic.instance.translate("price"), 100),
            new TableColumn(Basic.instance.translate("total"), 100)
        });
        
        this.showPrice = showPrice;
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        
        // Price and total report BigDecimal even when showPrice makes them null.
        switch(columnIndex) {
            
            case 0:
            case 1: return String.class;
            default: return BigDecimal.class;
        }
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        // An out-of-range row gives an empty string instead of an exception.
        if(rowIndex < 0 || rowIndex >= getRowCount()) return "";
        
        PedidoDeCompraDet detail = (PedidoDeCompraDet)getRow(rowIndex);
        
        switch(columnIndex) {
            
            case 0: return detail.getProduct().getCode();
            case 1: return detail.getProduct().getName();
            case 2: return detail.getQuantity().setScale(2, RoundingMode.HALF_UP);
            case 3: if(showPrice) return detail.getPrice().setScale(2, RoundingMode.HALF_UP);
                    else return null;
            
            case 4: if(showPrice) return detail.getQuantity().multiply(detail.getPrice()).setScale(2, RoundingMode.HALF_UP);
                    else return null;
            
            default: return null;
        }
    }
}
