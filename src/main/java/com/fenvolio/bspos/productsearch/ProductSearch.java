/*
 * Product entry panel with no type restriction: codes resolve through Producto.findByCode and
 * browsing uses ProductSearchPanel, so only its non-system active rule applies.
 */
package com.fenvolio.bspos.productsearch;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;

public class ProductSearch extends ProductEntryPanel {
    
    @Override
    protected com.fenvolio.propsui.search.SearchDialog createSearchDialog(String texto, ListaDePrecio listaPrecio) 
    {
        return new ProductSearchPanel(texto);
    }

    @Override
    protected Producto findProduct(String texto) throws com.fenvolio.common.error.AppException {
        return Producto.findByCode(texto);
    }
    
}
