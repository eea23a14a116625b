/*
 * Edit dialog for one route: the no-argument constructor wraps an empty RoutePanel for a new
 * route, and the other casts the entity to Ruta and loads it into the panel.
 */
package com.fenvolio.bspos.route2;

import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class RouteDialog extends EntityEditorBase {

	public RouteDialog() {
		super(new RoutePanel());
	}

	public RouteDialog(Object entity) {
		super(entity, new RoutePanel((Ruta)entity));
	}

	@Override
	protected String getFormTitle() {
		return Basic.instance.get("route");
	}

}
