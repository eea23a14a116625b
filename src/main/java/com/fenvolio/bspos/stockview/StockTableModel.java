/*
 * Presents Stock rows as a nine-column table. Product code, name and unit are read-only, while the
 * to-order flag and five quantity settings are editable. Each edit goes to a StockService setter
 * together with the row's Stock, and the Stock that setter returns is passed to put. Column 7
 * shows the order quantity under the same "to order" text key that column 3 uses.
 */
package com.fenvolio.bspos.stockview;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Stock;
import com.fenvolio.propsbs.service.StockService;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.Column;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;

public class StockTableModel extends BaseTableModel
{
    public StockTableModel(){
        super(new Column[]{
            new Column(Basic.texts.get("code"), 120),
            new Column(Basic.texts.get("product"), 350),
            new Column(Basic.texts.get("um"), 60),
            new Column(Basic.texts.get("to order"), 80),
            new Column(Basic.texts.get("min stock"), 80),
            new Column(Basic.texts.get("max stock"), 80),
            new Column(Basic.texts.get("refill point"), 80),
            new Column(Basic.texts.get("to order"), 80),
            new Column(Basic.texts.get("minimum order"), 80)
        });
    }

    @Override
    public Class<?> getColumnClass(int col) {
        switch(col){
            case 0: case 1: case 2: return String.class;
            // Declaring Boolean lets the table render the to-order flag as a checkbox.
            case 3: return Boolean.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Columns 3 to 8 are editable. Code, name and unit are not.
        if(col >= 3){ return true; }
        return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Out-of-range rows read as an empty string.
        if(row < 0 || row >= rows.size()){ return ""; }
        Stock stock = (Stock) getRow(row);
        switch(col){
            case 0: return stock.getProduct().getCode();
            case 1: return stock.getProduct().getName();
            case 2: return stock.getProduct().getUnitName();
            case 3: return stock.isToOrder();
            case 4: return stock.getMinStock();
            case 5: return stock.getMaxStock();
            case 6: return stock.getRefillPoint();
            case 7: return stock.getOrderQuantity();
            case 8: return stock.getMinimumOrder();
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
        try{
            if(row < 0 || row >= rows.size()){ return; }
            Stock stock = (Stock) getRow(row);
            // The casts expect a Boolean for column 3 and a BigDecimal for columns 4 to 8. Columns
            // 0 to 2 fall out of the switch without any change.
            switch(col){
                case 3: put(StockService.setToOrder((Boolean) value, stock)); break;
                case 4: put(StockService.setMinStock((BigDecimal) value, stock)); break;
                case 5: put(StockService.setMaxStock((BigDecimal) value, stock)); break;
                case 6: put(StockService.setRefillPoint((BigDecimal) value, stock)); break;
                case 7: put(StockService.setOrderQuantity((BigDecimal) value, stock)); break;
                case 8: put(StockService.setMinimumOrder((BigDecimal) value, stock)); break;
            }
        }catch(AppException ex){
            // A failed save only shows the error. put is skipped, so the model keeps the Stock it
            // already had.
            ExMessage.show(ex);
        }
    }
}
