/*
 * Configures the generic entity list for providers: the named query, the searched property, the
 * table model and the editor dialog class.
 */
package com.fenvolio.bspos.purchase.provider;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

/** Catalogo de proveedores: busca por nombre, da de alta y modifica. */
public class ProviderBrowser extends EntityListBase
{
    protected String getQueryName()
    {
       return "Proveedor.findByNombreLike";
    }

    protected String getSearchField()
    {
        return "nombre";
    }

    protected EntityForm createTableModel()
    {
        return new ProviderTableModel();
    }

    protected Class getDialogClass()
    {
       return ProviderDialog.class;
    }
}
