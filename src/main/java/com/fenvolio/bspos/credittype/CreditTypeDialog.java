/*
 * Editor dialog for credit types: the no-argument constructor opens an empty panel for a new
 * record, and the other casts its argument to TipoCredito and fills the panel from it.
 */
package com.fenvolio.bspos.credittype;

import com.fenvolio.propsbs.persist.TipoCredito;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class CreditTypeDialog extends EntityEditorBase
{
    public CreditTypeDialog()
    {
        super(new CreditTypePanel());
    }

    public CreditTypeDialog(Object creditType)
    {
        super(creditType, new CreditTypePanel((TipoCredito) creditType));
    }

    protected String getFormTitle()
    {
        return Basic.labels.translate("credit type");
    }
}
