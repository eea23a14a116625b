/*
 * Feeds a 13-column price-list table from PriceListRow objects and writes edits back through
 * PricingService. getValueAt works out the shown price with the injected PriceCalculator for the
 * price list set by setPriceList, and formats the discount and fixed-price columns with their
 * percentages of the base price. setValueAt persists each edit against the row's ListaDePrecioDet
 * and then mirrors the value into the row. After that it tells the PriceTableModel given to
 * setListener that the row changed.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceListRow;
import com.fenvolio.propsbs.pricing.PricingService;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceListDetailTableModel extends BaseTableModel{
    
    /**
     * Decides whether cost (6) and base price (7) can be edited; all other cells use fixed rules.
     */
    private final boolean costsEditable;
    private PriceCalculator priceCalculator;
    private PricingService priceUpdater;
    /**
     * Must be set through setListener before any edit, since every successful setValueAt notifies
     * it.
     */
    PriceTableModel listener;
    private ListaDePrecio priceList;
    
    public PriceListDetailTableModel(boolean costsEditable, PriceCalculator priceCalculator) {
        super(
            new TableColumn[] {
                new TableColumn(Basic.messages.translate("code"), 150),
                new TableColumn(Basic.messages.translate("product"), 400),
                new TableColumn(Basic.messages.translate("batch letter"), 20),
                new TableColumn(Basic.messages.translate("elaboration letter"), 20),
                new TableColumn(Basic.messages.translate("expiration letter"), 20),
                new TableColumn(Basic.messages.translate("price"), 100),
                new TableColumn(Basic.messages.translate("cost"), 80),
                new TableColumn(Basic.messages.translate("base p"), 100),
                new TableColumn(Basic.messages.translate("department"), 120),
                new TableColumn(Basic.messages.translate("amount"), 140),
                new TableColumn(Basic.messages.translate("percentage"), 80),
                new TableColumn(Basic.messages.translate("fixed p"), 80),
                new TableColumn(Basic.messages.translate("a variable"), 80),
            }
        );
        this.costsEditable = costsEditable;
        this.priceCalculator = priceCalculator;
        // Bound to the session that is current at construction time.
        this.priceUpdater = new PricingService(AppContext.session);
        
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Columns 0 to 4 are text; every later column is reported as BigDecimal.
        switch(columnIndex){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Code, product, the three letter columns, the computed price and the department are
        // always read-only. Columns 9 to 12 can always be edited.
        switch(columnIndex){
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 8: 
                return false;
            case 6:
            case 7:
                return costsEditable;
            default:
                return true;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row yields an empty string instead of an exception.
        if( rowIndex < 0 || rowIndex >= getRowCount()){
            return "";
        }
        PriceListRow row = (PriceListRow)getRow(rowIndex);
        BigDecimal pd;
        switch(columnIndex){
            case 0: return row.getCode();
            // Returns the row object itself rather than a field, so the product cell shows
            // whatever the row renders as.
            case 1: return row;
            case 5:
                try {
                    // Uses the price list from setPriceList, which stays null until that is
                    // called. A calculation failure shows an empty cell.
                    return priceCalculator.calculatePrice(row, priceList);
                } catch (AppException ex) {
                    return null;
                }
            // Cost and base price are rounded to two decimals half-up for display only.
            case 6: return row.getCost().setScale(2, RoundingMode.HALF_UP);
            case 7: return row.getBasePrice().setScale(2, RoundingMode.HALF_UP);
            case 8: return row.getDepartment();
            // Shows the amount with its share of the base price. Example: discount 15 on base 60
            // gives 15/60 = 0.25 × 100 = 25.00, shown as "15.00 (% 25.00)". If the base price is
            // zero or negative, pd stays null and the text reads "(% null)".
            case 9:
                if(row.getDiscountAmount() == null){
                    return null;
                }
                pd = null;
                if(row.getBasePrice().compareTo(BigDecimal.ZERO) > 0){
                    pd = row.getDiscountAmount().divide(row.getBasePrice(), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                }
                return row.getDiscountAmount().setScale(2, RoundingMode.HALF_UP) + " (% " + pd + ")";
            case 10: 
                return row.getPercentage() == null ? null : row.getPercentage().setScale(2, RoundingMode.HALF_UP);
            // Shows the fixed price with its markup over the base price. Example: fixed 75 on base
            // 60 gives (75−60)/60 = 0.25 × 100, shown as "75.00 (% 25.00)". If the base price is
            // zero or negative, the percentage falls back to 100.
            case 11:
                if(row.getFixedPrice() == null){
                    return null;
                }
                pd = new BigDecimal(100);
                if(row.getBasePrice().compareTo(BigDecimal.ZERO) > 0){
                    pd = row.getFixedPrice().subtract(row.getBasePrice()).divide(row.getBasePrice(), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                }                
                return row.getFixedPrice().setScale(2, RoundingMode.HALF_UP) + " (% " + pd + ")";
            default:
                return null;
        }
    }

    /**
     * Each case persists first and only then updates the in-memory row. An AppException from the
     * lookup or the service leaves the row unchanged, skips the listener and shows the error. The
     * value is cast to BigDecimal, so the editor must supply one.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ListaDePrecioDet detail;
        try {
            PriceListRow row = (PriceListRow)getRow(rowIndex);
            // Loads the persisted detail behind this row; cost and base price are written on its
            // product, while the other edits are written on the detail.
            detail = ListaDePrecioDet.findById(row.getDetailId());
            switch(columnIndex){
                case 6: // Costo
                    priceUpdater.updateCost((BigDecimal)aValue, detail.getProduct(), AppContext.session);
                    row.setCost((BigDecimal)aValue);
                    // A cost edit also resets the base price to that same value.
                    row.setBasePrice((BigDecimal)aValue);
                    break;
                case 7: // Precio base
                    priceUpdater.updateBasePrice((BigDecimal)aValue, detail.getProduct(), AppContext.session);
                    row.setBasePrice((BigDecimal)aValue);
                    break;
                case 9: // Monto de descuento
                    priceUpdater.updateDiscountAmount((BigDecimal)aValue, detail);
                    row.setDiscountAmount((BigDecimal)aValue);
                    break;
                case 10: // Porcentaje de descuento
                    priceUpdater.updatePercentage((BigDecimal)aValue, detail);
                    row.setPercentage((BigDecimal)aValue);
                    break;
                case 11: // Precio fijo
                    priceUpdater.applyPrice(null, (BigDecimal)aValue, detail);
                    row.setFixedPrice((BigDecimal)aValue);
                    break;
                case 12:{ // Precio variable
                    // The variable price is applied relative to the current base price. The fixed
                    // price is then cleared, and the row takes the percentage that the service
                    // stored.
                    ListaDePrecioDet det = priceUpdater.applyPrice(row.getBasePrice(), (BigDecimal)aValue, detail);
                    row.setFixedPrice(null);
                    row.setPercentage(det.getPercentage());
                    break;
                }
            }
            // Runs for every column that reaches here, including ones the switch ignores.
            listener.rowUpdated(row);
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    void setListener(PriceTableModel listener) {
        this.listener = listener;
    }

    /**
     * Must be called before prices are shown, because column 5 is calculated against this list.
     */
    public void setPriceList(ListaDePrecio priceList) {
        this.priceList = priceList;
    }
    
    
}
