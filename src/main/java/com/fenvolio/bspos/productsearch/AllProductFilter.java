package com.fenvolio.bspos.productsearch;

/**
 * Seleccion de productos de tipo producto, acondicionamiento o fabricacion
 */
public class AllProductFilter extends ProductSearchPanel{

    public AllProductFilter(String search) {
        super(search);
    }
    
    @Override
    public String getWhereClause() {
        // The leading space keeps the base clause and the tipo filter apart when concatenated.
        return super.getWhereClause()+" and tipo in('product', 'conditioning', 'manufacturing') ";
    }

}
