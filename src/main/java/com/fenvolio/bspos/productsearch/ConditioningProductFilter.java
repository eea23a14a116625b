package com.fenvolio.bspos.productsearch;

/**
 * Seleccion de productos de tipo producto o acondicionamiento
 */
public class ConditioningProductFilter extends ProductSearchPanel{

    public ConditioningProductFilter(String search) {
        super(search);
    }
    
    @Override
    public String getWhereClause() {
        return super.getWhereClause()+" and tipo in('product', 'conditioning') ";
    }

}
