/*
 * Configures the generic entity list for locations. It searches by name through a named query
 * limited to the current branch, shows rows with LocationTableModel and opens LocationEditDialog
 * for editing.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

import jakarta.persistence.Query;

public class LocationQuery extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "Ubicacion.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new LocationTableModel();
    }

    @Override
    protected Class getEntityClass() {
        // The returned class is the edit dialog, not the entity type.
        return LocationEditDialog.class;
    }

    @Override
    protected void setParameters(Query query) {
        query.setParameter("sucursalId", AppContext.currentBranch.id);
    }
}
