/*
 * Shows PricedProduct rows in ten columns: code, the product itself, three letter columns, a
 * computed price, then editable base price, amount, percentage and fixed price. Reads round stored
 * numbers to two decimals, and the price column asks the PriceCalculator against the list given to
 * setPriceList. An edit is written through PriceUpdater to the ListaDePrecioDet found by the
 * item's detail id. Only then is the in-memory item changed, and both changeListener and
 * detailModel are told. So setChangeListener and setDetailModel must both be called before the
 * first edit.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceUpdater;
import com.fenvolio.propsbs.pricing.PricedProduct;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.common.error.AppException;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BatchPriceTableModel extends BaseTableModel {

    /**
     * Only read by the computed price column (5).
     */
    private PriceCalculator priceResolver;
    /**
     * Stays null until setPriceList is called and is passed to calculatePrice as is.
     */
    private ListaDePrecio priceList;
    /**
     * Built from AppContext.current at construction, so a context must exist when the model is
     * created.
     */
    private PriceUpdater discountCalculator;
    /**
     * Dereferenced after every edit without a null check, so it must be set before any cell is
     * edited.
     */
    PriceListDetailTableModel changeListener;
    PriceTableModel detailModel;
    
    public BatchPriceTableModel(PriceCalculator priceResolver) {
        super(new TableColumn[] {
            new TableColumn(Basic.messages.translate("code"), 150), 
            new TableColumn(Basic.messages.translate("product"), 450),
            new TableColumn(Basic.messages.translate("batch letter"), 20),
            new TableColumn(Basic.messages.translate("elaboration letter"), 20),
            new TableColumn(Basic.messages.translate("expiration letter"), 20),
            new TableColumn(Basic.messages.translate("price"), 100),
            new TableColumn(Basic.messages.translate("base p"), 100),
            new TableColumn(Basic.messages.translate("amount"), 80),
            new TableColumn(Basic.messages.translate("percentage"), 80),
            new TableColumn(Basic.messages.translate("fixed p"), 80)
            });
        this.priceResolver = priceResolver;
        discountCalculator = new PriceUpdater(AppContext.current);
    }
    
    /**
     * Columns 0 to 4 are text and the rest numeric, which is what JTable uses to choose default
     * renderers and editors.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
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
    
    /**
     * Only base price, amount, percentage and fixed price (6 to 9) are editable. The computed
     * price (5) is derived and cannot be typed over.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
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
        // No case handles columns 2 to 4, so they fall through and yield null.
        switch (column) {
            case 0:
                return item.getCode();
            case 1:
                // Returns the item itself rather than a string, so a renderer can read its flags.
                // ProductCellRenderer colours text when given a PricedProduct.
                return item;
            case 5:
                // A failed price calculation shows as an empty cell; the error is dropped here.
                try {
                    return priceResolver.calculatePrice(item, priceList);
                } catch (AppException ex) {
                    return null;
                }
            case 6:
                // Base price is read without a null check, unlike the optional columns below.
                return item.getBasePrice().setScale(2, RoundingMode.HALF_UP);
            case 7:
                return item.getAmount() != null? item.getAmount().setScale(2, RoundingMode.HALF_UP) : null;
            case 8:
                return item.getPercentage() != null? item.getPercentage().setScale(2, RoundingMode.HALF_UP) : null;
            case 9:
                // fixed price followed by its markup over the base price
                if (item.getFixedPrice() != null) {
                    // 100 is the markup shown when the base price is zero or negative, which also
                    // avoids dividing by zero.
                    BigDecimal bd = new BigDecimal(100);
                    // Example: fixed 12.50 and base 10 give (2.50 / 10) = 0.25 at scale 2, times
                    // 100 = 25.00, shown as "12.50 (% 25.00)".
                    if (item.getBasePrice().compareTo(BigDecimal.ZERO) > 0)
                        bd = item.getFixedPrice().subtract(item.getBasePrice())
                                .divide(item.getBasePrice(), 2, RoundingMode.HALF_UP)
                                .multiply(new BigDecimal(100));
                    return item.getFixedPrice().setScale(2, RoundingMode.HALF_UP) + " (% " + bd + ")";
                }
                else 
                    return null;
        }
        return null;
    }
    
    /**
     * The value is cast to BigDecimal and may be null when the editor's text was emptied. The
     * update is persisted before the item is changed, so a thrown AppException leaves the row as
     * it was and shows a message.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            PricedProduct item = (PricedProduct) getItem(row);
            // The detail record is fetched fresh on every edit, using the id carried by the row
            // item.
            ListaDePrecioDet det = ListaDePrecioDet.findById(item.getDetailId());
            switch (column) {
                case 6:
                    // Base price is updated through the detail's product and the current context
                    // rather than the detail itself.
                    discountCalculator.updateBasePrice((BigDecimal) value, det.getProduct(), AppContext.current);
                    item.setBasePrice((BigDecimal) value);
                    break;
                case 7:
                    discountCalculator.updateAmount((BigDecimal) value, det);
                    item.setAmount((BigDecimal) value);
                    break;
                case 8:
                    discountCalculator.updatePercentage((BigDecimal) value, det);
                    item.setPercentage((BigDecimal) value);
                    break;
                case 9:
                    discountCalculator.updateFixedPrice(null, (BigDecimal) value, det);
                    item.setFixedPrice((BigDecimal) value);
                    break;
            }
            // These notifications run for any column that reaches here, including ones the switch
            // ignores.
            changeListener.updateItem(item);
            detailModel.updateItem(item);
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    public void setChangeListener(PriceListDetailTableModel c) {
        this.changeListener = c;
    }

    /**
     * Package-private, unlike the other two setters.
     */
    void setDetailModel(PriceTableModel detailModel) {
        this.detailModel = detailModel;
    }

    public void setPriceList(ListaDePrecio priceList) {
        this.priceList = priceList;
    }
}
