/*
 * Warehouse catalog for the current branch. The base list searches the named query by "nombre" and
 * shows the results with WarehouseTableModel. It opens WarehouseDialog to add or edit.
 */
package com.fenvolio.bspos.warehouse;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

import jakarta.persistence.Query;

/** Catalogo de almacenes de la sucursal: busca por nombre y abre {@link WarehouseDialog}. */
public class WarehouseBrowser extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "Almacen.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new WarehouseTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return WarehouseDialog.class;
    }

    @Override
    protected void setParameters(Query query) {
        // Binds the query to the branch in AppContext.current, so only that branch's warehouses
        // are listed.
        query.setParameter("sucursalId", AppContext.current.branch.getId());
    }
}
