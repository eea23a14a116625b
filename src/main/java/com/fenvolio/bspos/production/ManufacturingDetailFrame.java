/*
 * Supplies the manufacturing variant of the production editor. It reports the type string
 * "manufacturing" and gives ProductionFrame a ManufacturingProductSearch as its product entry
 * panel, either for a new production or for an existing Produccion.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.productsearch.ManufacturingProductSearch;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.persist.Produccion;

public class ManufacturingDetailFrame extends ProductionFrame
{

    public ManufacturingDetailFrame() throws AppException
    {
    }
    
    public ManufacturingDetailFrame(Produccion production) throws AppException
    {
        super(production);
    }
    
    @Override
    public String getProductionType()
    {
        // ProductionListPanel compares getType() with this same literal to choose between this
        // frame and the conditioning one.
        return ("manufacturing");
    }

    @Override
    protected ProductEntryPanel createDetailModel()
    {
        return (new ManufacturingProductSearch());
    }
}
