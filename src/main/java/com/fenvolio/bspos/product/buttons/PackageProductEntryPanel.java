/*
 * Product entry used for package components. It searches with ProductFilterQuery, looks products
 * up by code, and refuses to select a product that is itself a package, so packages cannot be
 * nested.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.search.SearchDialog;
import com.fenvolio.propsui.text.Message;

import javax.swing.JOptionPane;

public class PackageProductEntryPanel extends ProductEntryPanel {
    
    @Override
    protected SearchDialog createSearchDialog(String code, ListaDePrecio listaDePrecio) {
        return new ProductFilterQuery(code);
    }
    
    @Override
    protected Producto findProduct(String text) throws AppException {
        return Producto.findByCode(text);
    }

    @Override
    public void selectProduct(Producto product) throws BusinessException {
        if (product.isPackage()) {
            JOptionPane.showMessageDialog(null, Message.MESSAGES.translate("a package is not allow"));
            return;
        }
        this.selectedProduct = product;
        showSelectedProduct();
        afterProductSelected();
    }


}
