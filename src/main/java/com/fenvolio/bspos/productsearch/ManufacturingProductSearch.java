/*
 * Product entry panel for product and manufacturing items, resolving codes through
 * Producto.findManufacturingByCode and browsing with ManufacturingProductFilter.
 */
package com.fenvolio.bspos.productsearch;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;

public class ManufacturingProductSearch extends ProductEntryPanel {
    
    @Override
    protected com.fenvolio.propsui.search.SearchDialog createSearchDialog(String texto, ListaDePrecio listaPrecios) {
        // The price list is ignored; only the search text reaches the dialog.
        return new ManufacturingProductFilter(texto);
    }

    @Override
    protected Producto findProduct(String text) throws com.fenvolio.common.error.AppException {
        return Producto.findManufacturingByCode(text);
    }
    
}
