/*
 * Callback through which a component button reports the ProductoPaquete it acted on.
 */
package com.fenvolio.bspos.product.buttons;

import com.fenvolio.propsbs.persist.ProductoPaquete;

public interface PackageListener {
    
    public void onComponentChanged(ProductoPaquete component);
    
}
