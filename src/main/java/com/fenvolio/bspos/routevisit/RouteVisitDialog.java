/*
 * Wraps a RouteVisitPanel in the shared entity editor: a blank panel for a new visit, or one
 * filled from the given entity, which must be a RutaVisita for the cast to succeed.
 */
package com.fenvolio.bspos.routevisit;

import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class RouteVisitDialog extends EntityEditorBase {

    public RouteVisitDialog() {
        super(new RouteVisitPanel());
    }

    public RouteVisitDialog(Object entity) {
        super(entity, new RouteVisitPanel((RutaVisita) entity));
    }

    @Override
    protected String getFormTitle() {
        return Basic.INSTANCE.get("visit in route");
    }

}
