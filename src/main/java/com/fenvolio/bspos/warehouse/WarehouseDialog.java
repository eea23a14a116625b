/*
 * Editor for a single warehouse. The no-argument constructor creates a new one, and the other
 * edits the given one in a WarehouseEditPanel.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

/** Alta y cambio de un almacen, con {@link WarehouseEditPanel}. */
public class WarehouseDialog extends EntityEditorBase {

    public WarehouseDialog() {
        super(new WarehouseEditPanel());
    }

    public WarehouseDialog(Object warehouse) {
        // The object is cast to Almacen, so any other type fails with a ClassCastException.
        super(warehouse, new WarehouseEditPanel((Almacen) warehouse));
    }

    @Override
    protected String getEntityTitle() {
        return Basic.bundle.translate("warehouse");
    }
}
