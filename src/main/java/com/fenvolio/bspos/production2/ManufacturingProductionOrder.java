/*
 * Production order editor for manufacturing orders, reusing ProductionOrderDialog and only
 * supplying the manufacturing product search as entry panel and "manufacturing" as the document
 * type string.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.productsearch.ManufacturingProductSearch;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.ProduccionOrden;

public class ManufacturingProductionOrder extends ProductionOrderDialog{

    public ManufacturingProductionOrder(ProduccionOrden order, ProductionOrderFrame parent) throws AppException {
        super(order, parent);
    }

    @Override
    protected ProductEntryPanel createEntryPanel() {
        return new ManufacturingProductSearch();
    }

    @Override
    protected String getDocumentType() {
        return "manufacturing";
    }

}
