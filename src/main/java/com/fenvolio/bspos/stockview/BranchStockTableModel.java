/*
 * Supplies the per-warehouse stock table for one product. Each row is an Inventario, and every
 * cell is derived from it when read, including a price and discount worked out by the price
 * calculator for the current session's branch. Columns 0, 1 and 3 are declared as text and the
 * rest as BigDecimal, so the table can treat them as numbers.
 */
package com.fenvolio.bspos.stockview;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.Column;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BranchStockTableModel extends BaseTableModel
{
    /**
     * Built once with the session that is current at construction time, then reused by every
     * getValueAt call.
     */
    private final PriceCalculator priceCalc = new PriceCalculator(true, Session.current);
    private ListaDePrecio priceList = ListaDePrecio.getDefault();
    
    public BranchStockTableModel() throws AppException
    {
        super(new Column[]
        {
            new Column(Basic.texts.get("branch"), 250), 
            new Column(Basic.texts.get("warehouse"), 80), 
            new Column(Basic.texts.get("quantity"), 100), 
            new Column(Basic.texts.get("um"), 50), 
            new Column(Basic.texts.get("separate"), 100), 
            new Column(Basic.texts.get("price"), 100), 
            new Column(Basic.texts.get("discount"), 100)
        });
    }

    @Override
    public Class<?> getColumnClass(int col) 
    {
        switch (col){
            case 0: case 1: case 3: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) 
    {
        // Out-of-range rows give an empty string, even for numeric columns.
        if(row < 0 || row >= getRowCount()){ return ""; }
        Inventario inv = (Inventario) getRow(row);
        PriceResult prices;
        try {
            // Calculated before the column switch, so it runs for every cell read and not only for
            // the price and discount columns. An AppException is swallowed, which leaves those two
            // cells empty.
            prices = priceCalc.calculate(inv.getProduct(), priceList, Session.current.branch);
        }catch(AppException ex){ prices = null; }
        
        switch(col){
            case 0: return inv.getWarehouse().getBranch().getName();
            case 1: return inv.getWarehouse().getName();
            // Shown with two decimals, rounding halves up: 3.456 becomes 3.46 and 2.5 becomes
            // 2.50.
            case 2: return inv.getQuantity().setScale(2, RoundingMode.HALF_UP);
            // A product with no unit gives an empty cell instead of a NullPointerException.
            case 3: return inv.getProduct().getUnit() == null ? null : inv.getProduct().getUnit().getCode();
            case 4: return inv.getReserved();
            // without a price result the price and discount cells fall through to null
            case 5: if(prices != null){ return prices.getPrice(); }
            case 6: if(prices != null){ return prices.getDiscount(); }
            default: return null;
        }
    }
}
