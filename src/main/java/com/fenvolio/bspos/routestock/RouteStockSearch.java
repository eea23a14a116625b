/*
 * Product entry panel whose search dialog lists stock per route and whose code lookup uses
 * Producto.findProductByCode.
 */
package com.fenvolio.bspos.routestock;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.search.SearchDialog;

public class RouteStockSearch extends ProductEntryPanel {

    @Override
    protected SearchDialog createSearchDialog(String search, ListaDePrecio priceList) {
        // The dialog is built with a null route, and the price list is not used.
        return new RouteStockPanel(search, null);
    }

    @Override
    protected Producto findProduct(String text) throws com.fenvolio.common.error.AppException {
        return Producto.findProductByCode(text);
        
    }
    
}
