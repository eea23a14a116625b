/*
 * Editor dialog for a Talla entity built around a VarietyPanel. The no-argument form starts an
 * empty panel for a new record; the other casts the entity to Talla and preloads it.
 */
package com.fenvolio.bspos.variety;

import com.fenvolio.propsbs.persist.Talla;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class VarietyDialog extends EntityEditorBase
{
    public VarietyDialog()
    {
        super(new VarietyPanel());
    }
    
    public VarietyDialog(Object entity)
    {
        super(entity, new VarietyPanel((Talla)entity));
    }

    protected String getDialogTitle()
    {
        return Basic.bundle.getText("variety");
    }
}
