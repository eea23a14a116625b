/*
 * Product entry panel whose search dialog offers product, conditioning and manufacturing items and
 * whose code lookup uses Producto.findProductByCode. Its selection step then accepts only records
 * for which isProduct is true.
 */
package com.fenvolio.bspos.productsearch;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import javax.swing.JOptionPane;

public class AllProductSearch extends ProductEntryPanel {
    
    @Override
    protected com.fenvolio.propsui.search.SearchDialog createSearchDialog(String text, ListaDePrecio lista) {
        return new AllProductFilter(text);
    }

    @Override
    protected Producto findProduct(String text) throws com.fenvolio.common.error.AppException {
        return Producto.findProductByCode(text);
    }
    
    /**
     * Solo se pueden seleccionar registros que son productos
     */
    @Override
    public void selectProduct(Producto producto){
        try {
            // A record failing isProduct is refused with a message, leaving the current selection
            // unchanged.
            if(!producto.isProduct()){
                JOptionPane.showMessageDialog(null, Message.INSTANCE.get("is not a product"));
                return;
            }
            // Set before showSelectedProduct and afterProductSelected run, so both see the new
            // product; a DataException from any of these calls is shown over this panel.
            this.selectedProduct = producto;
            showSelectedProduct();
            afterProductSelected();
        }catch(com.fenvolio.propsbs.error.DataException ex){
            ExMessage.show(this, ex);
        }
    }
    
}
