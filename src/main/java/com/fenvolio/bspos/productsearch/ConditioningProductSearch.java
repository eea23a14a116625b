/*
 * Product entry panel limited to product and conditioning items: codes resolve through
 * Producto.findConditioningByCode, and browsing applies ConditioningProductFilter's type
 * condition.
 */
package com.fenvolio.bspos.productsearch;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;

/**
 * Busqueda de productos de tipo producto o acondicionamiento
 */
public class ConditioningProductSearch extends ProductEntryPanel {
    
    @Override
    protected com.fenvolio.propsui.search.SearchDialog createSearchDialog(String search, ListaDePrecio priceList) {
        // The price list argument is not passed on to the dialog.
        return new ConditioningProductFilter(search);
    }

    @Override
    protected Producto findProduct(String text) throws com.fenvolio.common.error.AppException {
        return Producto.findConditioningByCode(text);
    }
    
}
