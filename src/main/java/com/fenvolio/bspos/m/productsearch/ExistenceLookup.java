/*
 * A product entry panel whose search opens an ExistenceSearchPanel seeded with the typed filter,
 * ignoring the price list it receives, and whose direct lookup resolves a typed code through
 * Producto.findByCode.
 */
package com.fenvolio.bspos.m.productsearch;

import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.lookup.LookupDialog;

public class ExistenceLookup extends ProductEntryPanel {

    @Override
    protected LookupDialog createSearchDialog(String filter, ListaDePrecio listaDePrecio) {
        return new ExistenceSearchPanel(filter);
    }

    @Override
    protected Producto findProduct(String code) throws AppException {
        return Producto.findByCode(code);
    }

}
