/*
 * Configures the generic entity list for routes by naming the lookup query, the field searched by
 * name, the table model for rows and the edit dialog class.
 */
package com.fenvolio.bspos.route2;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class RouteBrowser extends EntityListBase {

	@Override
	protected String getFindQuery() {
		return "Ruta.findByNombreLike";
	}

	@Override
	protected String getSearchField() {
		return "nombre";
	}

	@Override
	protected EntityForm createTableModel() {
		return new RouteTableModel();
	}

	@Override
	protected Class getDialogClass() {
		return RouteDialog.class;
	}
}
