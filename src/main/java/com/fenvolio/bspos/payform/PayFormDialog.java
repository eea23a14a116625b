/*
 * Editor dialog for a FormaDePago. The no-argument constructor opens an empty PayFormPanel; the
 * other casts the given entity to FormaDePago and loads it.
 */
package com.fenvolio.bspos.payform;

import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class PayFormDialog extends EntityEditorBase {
    
    public PayFormDialog() {
        super(new PayFormPanel());
    }
    
    public PayFormDialog(Object entity) {
        super(entity, new PayFormPanel((FormaDePago)entity));
    }
    
    protected String getDialogTitle() {
        return Basic.messages.translate("pay form");
    }
}
