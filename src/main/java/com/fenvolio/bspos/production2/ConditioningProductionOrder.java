/*
 * Production order editor for conditioning orders, reusing ProductionOrderDialog and only
 * supplying the conditioning product search as entry panel and "conditioning" as the document type
 * string.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.productsearch.ConditioningProductSearch;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ProduccionOrden;

public class ConditioningProductionOrder extends ProductionOrderDialog{

    public ConditioningProductionOrder(ProduccionOrden order, ProductionOrderFrame parent) throws AppException {
        super(order, parent);
    }

    @Override
    protected ProductEntryPanel createEntryPanel() {
        return new ConditioningProductSearch();
    }

    @Override
    protected String getDocumentType() {
        return "conditioning";
    }

}
