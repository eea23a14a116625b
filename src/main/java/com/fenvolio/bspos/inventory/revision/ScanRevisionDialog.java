/*
 * Adapts the product search for counting a revision. A typed or scanned code is looked up exactly.
 * In scan mode, a hit sets the quantity to one and confirms at once, so each scan counts one unit,
 * while a miss beeps and shows an error. With scan mode off, a miss opens the search dialog and a
 * hit moves focus to the quantity field for manual entry.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.propsbs.error.DataException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.search.SearchDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.awt.Toolkit;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

import com.fenvolio.common.error.AppException;

/**
 * Product search used while counting a revision. When counting by scan,
 * each found product is confirmed at once with a quantity of one.
 */
public class ScanRevisionDialog extends AllProductSearch{

    /**
     * Scan mode is on until setCountByScan turns it off.
     */
    private boolean countByScan = true;
    
    @Override
    protected SearchDialog createSearchDialog(String searchText, ListaDePrecio priceList) {
        // The price list is ignored; the filter searches by the text only.
        return new AllProductFilter(searchText);
    }

    @Override
    protected Producto findProduct(String code) throws AppException {
        return Producto.findByCode(code);
    }

    @Override
    public void selectProduct(Producto product) {
        try {
            // Items that are not products are refused with a message and leave the selection
            // unchanged.
            if(!product.isProduct()) {
                JOptionPane.showMessageDialog(null,
                        Message.bundle.translate("is not a product"));
                return;
            }
            selectedProduct = product;
            showSelectedProduct();
            afterProductSelected();
        } catch (DataException ex) {
            com.fenvolio.propsui.text.ExMessage.showError(this, ex);
        }
    }

    @Override
    protected void onCodeEntered() {
        try {
            selectedProduct = findProduct(codeField.getText());

            if(selectedProduct == null) {

                if(!countByScan) {
                    searchProduct(codeField.getText(), priceList);
                } else {
                    // The typed code is appended to the translated error text before the fields
                    // are cleared.
                    Toolkit.getDefaultToolkit().beep();
                    descriptionLabel.setText(Basic.bundle
                            .translate("error, code") + codeField.getText());
                    clearFields();
                }
                return;
            }
            showSelectedProduct();
            afterProductSelected();
        } catch (AppException exception) {
            com.fenvolio.propsui.text.ExMessage.showError(this, exception);
        }
    }

    @Override
    protected void afterProductSelected() {
        if(countByScan) {
            BigDecimal one = BigDecimal.ONE;
            // Quantity is fixed at one before confirm, so each scan confirms a single unit.
            quantityField.setDecimalValue(one);
            confirm();
        } else {
            focusQuantity();
        }
    }

    public boolean getCountByScan() {
        return countByScan;
    }

    public void setCountByScan(boolean countByScan) {
        this.countByScan = countByScan;
    }

}
