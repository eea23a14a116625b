/*
 * Narrows the base product search to product and manufacturing types, on top of its non-system
 * active condition.
 */
package com.fenvolio.bspos.productsearch;

public class ManufacturingProductFilter extends ProductSearchPanel {

    public ManufacturingProductFilter(String search) {
        super(search);
    }
    
    @Override
    public String getWhereClause() {
        return super.getWhereClause()+" and tipo in('product', 'manufacturing') ";
    }

}
