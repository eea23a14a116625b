/*
 * Configures the generic entity list for credit types: it searches with a named query on the
 * "nombre" field, lists rows through CreditTypeTableModel and opens CreditTypeDialog to edit them.
 */
package com.fenvolio.bspos.credittype;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class CreditTypeBrowser extends EntityListBase
{
    protected String getQueryName()
    {
       return "TipoCredito.findByNombreLike";
    }

    protected String getSearchField()
    {
        return "nombre";
    }

    protected EntityForm createTableModel()
    {
        return new CreditTypeTableModel();
    }

    protected Class getDialogClass()
    {
       return CreditTypeDialog.class;
    }
}
