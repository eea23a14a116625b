/*
 * Configures the generic entity list for route visits: it searches with the named query on the
 * nombre field, shows rows through RouteVisitTableModel and opens RouteVisitDialog to edit them.
 */
package com.fenvolio.bspos.routevisit;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class RouteVisitSearch extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "RutaVisita.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new RouteVisitTableModel();
    }

    @Override
    protected Class getEntityClass() {
        return RouteVisitDialog.class;
    }
}
