/*
 * Pairs a price list with the checkbox flag shown beside it in PriceListTableModel.
 */
package com.fenvolio.bspos.pricing2;

import com.fenvolio.propsbs.persist.ListaDePrecio;

public class PriceListEntry {
    ListaDePrecio priceList;
    Boolean requiresAuth;
    
    public PriceListEntry(ListaDePrecio pricelist, Boolean checked) {
        this.priceList = pricelist;
        this.requiresAuth = checked;
    }
}
