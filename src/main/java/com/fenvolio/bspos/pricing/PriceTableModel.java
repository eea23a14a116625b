/*
 * Shows PricedProduct rows in fourteen columns: code, the product, a computed price, base price,
 * fixed price, and three discount tiers of from-quantity, amount and percentage. Reads round
 * stored numbers to two decimals, and the price column is computed by the PriceCalculator against
 * the list given to setPriceList. An edit is persisted through PriceUpdater to the
 * ListaDePrecioDet found by the row's detail id. Then the in-memory item is updated and
 * changeListener is told. BatchPriceTableModel and ProductPriceTableModel call updateItem on an
 * instance of this class after their own edits, so this table reflects changes made there.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceUpdater;
import com.fenvolio.propsbs.pricing.PricedProduct;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PriceTableModel extends BaseTableModel {

    /**
     * Used only for the computed price column (2).
     */
    private PriceCalculator priceResolver;
    /**
     * Null until setPriceList is called, and passed to calculatePrice unchanged.
     */
    private ListaDePrecio priceList;
    /**
     * Package-private and built from AppContext.current at construction, so a context must exist
     * before this model is created.
     */
    PriceUpdater discountCalculator;
    /**
     * Dereferenced after each edit, so setChangeListener must be called before any cell is edited.
     */
    PriceListDetailTableModel changeListener;
    
    public PriceTableModel(PriceCalculator priceResolver) {
        super(new TableColumn[] {
            new TableColumn(Basic.messages.translate("code"), 150), 
            new TableColumn(Basic.messages.translate("product"), 450),
            new TableColumn(Basic.messages.translate("price"), 100),
            new TableColumn(Basic.messages.translate("base p"), 100),
            new TableColumn(Basic.messages.translate("fixed p"), 80),
            new TableColumn(Basic.messages.translate("from"), 80),
            new TableColumn(Basic.messages.translate("amount d1"), 80),
            new TableColumn(Basic.messages.translate("percentage d1"), 80),
            new TableColumn(Basic.messages.translate("from"), 80),
            new TableColumn(Basic.messages.translate("amount d2"), 80),
            new TableColumn(Basic.messages.translate("percentage d2"), 80),
            new TableColumn(Basic.messages.translate("from"), 80),
            new TableColumn(Basic.messages.translate("amount d3"), 80),
            new TableColumn(Basic.messages.translate("percentage d3"), 80)
            });
        this.priceResolver = priceResolver;
        discountCalculator = new PriceUpdater(AppContext.current);
    }

    /**
     * Only code and product are text; every other column is numeric for the table's default
     * renderers and editors.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
            case 1:
                return String.class;
            default:
                return BigDecimal.class;
        }
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only code, product and computed price are read-only; base, fixed and all tier columns
        // accept edits.
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
                return false;
        }
        return true;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows give an empty string instead of throwing.
        if (row < 0 || row >= getRowCount())
            return "";
        PricedProduct item = (PricedProduct) getItem(row);
        switch (column) {
            case 0:
                return item.getCode();
            case 1:
                // The item itself is returned so a renderer such as ProductCellRenderer can colour
                // it by its flags.
                return item;
            case 2:
                // A calculation failure shows as an empty cell rather than an error.
                try {
                    return priceResolver.calculatePrice(item, priceList);
                } catch (AppException ex) {
                    return null;
                }
            case 3:
                // Base price is assumed non-null; the columns after it may be null and show empty.
                return item.getBasePrice().setScale(2, RoundingMode.HALF_UP);
            case 4:
                // Rounding is HALF_UP to two places, so 2.345 shows as 2.35 and 2.344 as 2.34.
                return item.getFixedPrice() != null? item.getFixedPrice().setScale(2, RoundingMode.HALF_UP) : null;
            // Tier columns follow the rule from = 5 + 3*(n-1), amount = from + 1, percentage =
            // from + 2. For example, tier 2 uses columns 8, 9 and 10.
            case 5:
                // Quantities are rounded to two decimals like the money columns.
                return item.getFromQuantity1()  != null? item.getFromQuantity1().setScale(2, RoundingMode.HALF_UP) : null;
            case 6:
                return item.getDiscountAmount1() != null? item.getDiscountAmount1().setScale(2, RoundingMode.HALF_UP) : null;
            case 7:
                return item.getDiscountPercentage1() != null? item.getDiscountPercentage1().setScale(2, RoundingMode.HALF_UP) : null;
            case 8:
                return item.getFromQuantity2() != null? item.getFromQuantity2().setScale(2, RoundingMode.HALF_UP) : null;
            case 9:
                return item.getDiscountAmount2() != null? item.getDiscountAmount2().setScale(2, RoundingMode.HALF_UP) : null;
            case 10:
                return item.getDiscountPercentage2() != null? item.getDiscountPercentage2().setScale(2, RoundingMode.HALF_UP) : null;
            case 11:
                return item.getFromQuantity3() != null? item.getFromQuantity3().setScale(2, RoundingMode.HALF_UP) : null;
            case 12:
                return item.getDiscountAmount3() != null? item.getDiscountAmount3().setScale(2, RoundingMode.HALF_UP) : null;
            case 13:
                return item.getDiscountPercentage3() != null? item.getDiscountPercentage3().setScale(2, RoundingMode.HALF_UP) : null;
        }
        // Columns past 13 yield null.
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            PricedProduct item = (PricedProduct) getItem(row);
            // The detail record is looked up fresh on every edit.
            ListaDePrecioDet det = ListaDePrecioDet.findById(item.getDetailId());
            switch (column) {
                case 3:
                    // The base price goes through the detail's product and the current context,
                    // not the detail itself.
                    discountCalculator.updateBasePrice((BigDecimal) value, det.getProduct(), AppContext.current);
                    item.setBasePrice((BigDecimal) value);
                    break;
                case 4:
                    // The first argument is passed as null.
                    discountCalculator.updateFixedPrice(null, (BigDecimal) value, det);
                    item.setFixedPrice((BigDecimal) value);
                    break;
                case 5:
                    // From-quantity, amount and percentage of each tier are persisted one field at
                    // a time, each through its own updater call.
                    discountCalculator.updateFromQuantity1((BigDecimal) value, det);
                    item.setFromQuantity1((BigDecimal) value);
                    break;
                case 6:
                    discountCalculator.updateDiscountAmount1((BigDecimal) value, det);
                    item.setDiscountAmount1((BigDecimal) value);
                    break;
                case 7:
                    discountCalculator.updateDiscountPercentage1((BigDecimal) value, det);
                    item.setDiscountPercentage1((BigDecimal) value);
                    break;
                case 8:
                    discountCalculator.updateFromQuantity2((BigDecimal) value, det);
                    item.setFromQuantity2((BigDecimal) value);
                    break;
                case 9:
                    discountCalculator.updateDiscountAmount2((BigDecimal) value, det);
                    item.setDiscountAmount2((BigDecimal) value);
                    break;
                case 10:
                    discountCalculator.updateDiscountPercentage2((BigDecimal) value, det);
                    item.setDiscountPercentage2((BigDecimal) value);
                    break;
                case 11:
                    discountCalculator.updateFromQuantity3((BigDecimal) value, det);
                    item.setFromQuantity3((BigDecimal) value);
                    break;
                case 12:
                    discountCalculator.updateDiscountAmount3((BigDecimal) value, det);
                    item.setDiscountAmount3((BigDecimal) value);
                    break;
                case 13:
                    discountCalculator.updateDiscountPercentage3((BigDecimal) value, det);
                    item.setDiscountPercentage3((BigDecimal) value);
                    break;
            }
            // Runs for every column that reaches it, including ones no case handles.
            changeListener.updateItem(item);
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    /**
     * Package-private, so only classes in this package can wire the listener.
     */
    void setChangeListener(PriceListDetailTableModel c) {
        this.changeListener = c;
    }

    /**
     * Changing the list affects only later reads of the price column; nothing here refreshes the
     * table.
     */
    public void setPriceList(ListaDePrecio priceList) {
        this.priceList = priceList;
    }
}
