/*
 * Table model whose rows are ProductPrice items, shown in five translated columns: code, product,
 * unit of measure, promo and price. The name column can also show the product's assortment,
 * switched by a flag that is off by default.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;

public class ProductTableModel extends BaseTableModel {

    /**
     * When true, the name column adds the product's assortment after the name.
     */
    private boolean showAssortment = false;
    
    public ProductTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.translator.translate("code"), 80),
            new TableColumn(Basic.translator.translate("product"), 250),
            new TableColumn(Basic.translator.translate("unit of measure"), 50),
            new TableColumn(Basic.translator.translate("promo"), 120),
            new TableColumn(Basic.translator.translate("price"), 80),});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {      
        // Only the price column, index 4, reports BigDecimal, so JTable can render its values as
        // numbers while the other columns report String.
        if (columnIndex == 4) {//price
            return BigDecimal.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int rw, int cl) {
        // A row index out of range gives an empty string; a column past 4 gives null.
        if (rw < 0 || rw >= this.getRowCount()) {
            return "";
        } else {
            // The cast expects every item in this model to be a ProductPrice.
            ProductPrice productPrice = (ProductPrice) getItem(rw);

            switch (cl) {
                case 0: //code
                    return productPrice.getProduct().getCode();
                case 1: //name
                    // The assortment suffix is added only when the flag is on and the product has
                    // an assortment; for example, a name "Tornillo" with assortment "A" and the
                    // flag on shows "Tornillo, Surtido: A".
                    return productPrice.getProduct().getName() + ((productPrice.getProduct().getAssortment() != null && showAssortment) ? ", Surtido: " + productPrice.getProduct().getAssortment() : "");
                case 2: //unit of measure
                    return productPrice.getProduct().getUnitOfMeasure();
                case 3:
                    // Holds the text from getPriceSummary, which stays empty for products without
                    // a discount.
                    return productPrice.getPriceSummary();
                case 4: //price
                    // The price goes out as the BigDecimal from the calculation result, with no
                    // rounding here.
                    return productPrice.getPrice().getPrice();
                default:
                    return null;
            }
        }
    }

    public void setShowAssortment(boolean showAssortment) {
        this.showAssortment = showAssortment;
    }

    /** Alias de {@link #setShowAssortment(boolean)}: muestra lo surtido por el proveedor junto al nombre. */
    public void setShowSupplierQuantity(boolean showSupplierQuantity) {
        // Only forwards to setShowAssortment, so both setters switch the same flag.
        setShowAssortment(showSupplierQuantity);
    }

}
