/*
 * Product search limited to the four types a package component may have, by appending a condition
 * with "and" to the inherited where clause.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.bspos.productsearch.ProductSearchPanel;

public class ProductFilterQuery extends ProductSearchPanel {

    public ProductFilterQuery(String code) {
        super(code);
    }

    @Override
    public String getWhereClause() {
        return super.getWhereClause() + " and tipo in('product', 'conditioning', 'manufacturing', 'service') ";
    }

    
}
