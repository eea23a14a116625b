/*
 * Narrows the base product search to package, conditioning and manufacturing types.
 */
package com.fenvolio.bspos.productsearch;

public class PackageFilter extends ProductSearchPanel {

    public PackageFilter(String search) {
        super(search);
    }
    
    @Override
    public String getWhereClause() {
        return super.getWhereClause()+" and tipo in('package', 'conditioning', 'manufacturing') ";
    }

}
