/*
 * Suggests products while the user types in a text field and, when one is picked, loads it into
 * the given ProductPanel.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.autocomplete.AutoComplete;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.JTextComponent;

public class ProductAutoComplete extends AutoComplete {

    private ProductPanel panel;

    public ProductAutoComplete(JTextComponent field, ProductPanel panel) {
        super(field);
        this.panel = panel;
    }

    @Override
    protected boolean updateSuggestions() {
        String key = textField.getText();
        // Fewer than four characters leaves the current suggestions untouched and reports no
        // update; for example, "tor" returns false, while "torn" runs the search.
        if (key.length() < 4) {
            return false;
        }
        List products = AppContext.products.search(key);
        suggestionList.setListData(products.toArray());
        return true;
    }

    @Override
    protected void onSelected(Object value) {
        try {
            if (value == null) {
                return;
            }
            Producto product = (Producto) value;
            // The picked suggestion is reloaded by id, so the panel gets the stored record rather
            // than the search result object; a failed lookup is only logged.
            panel.setProduct(Producto.findById(product.getId()));
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
