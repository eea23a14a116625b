/*
 * Edit dialog for a location built on the shared entity editor: the no-argument form opens an
 * empty LocationPanel for a new location, and the other wraps an existing one.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class LocationEditDialog extends EntityEditorBase {

    public LocationEditDialog() {
        super(new LocationPanel());
    }

    public LocationEditDialog(Object location){
        super(location, new LocationPanel((Ubicacion) location));
    }

    @Override
    protected String getEntityTitle() {
        return Basic.bundle.get("location");
    }
}
