/*
 * Supplies the conditioning variant of the production editor. It reports the type string
 * "conditioning" and gives ProductionFrame a ConditioningProductSearch as its product entry panel,
 * either for a new production or for an existing Produccion handed to the superclass.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.productsearch.ConditioningProductSearch;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.Produccion;

public class ConditioningDetailFrame extends ProductionFrame
{

    public ConditioningDetailFrame() throws AppException
    {
    }
    
    public ConditioningDetailFrame(Produccion production) throws AppException
    {
        super(production);
    }
    
    @Override
    public String getProductionType()
    {
        // This literal is the same string ProductionListPanel filters on when it queries
        // conditioning productions.
        return ("conditioning");
    }

    @Override
    protected ProductEntryPanel createDetailModel()
    {
        return (new ConditioningProductSearch());
    }
}
