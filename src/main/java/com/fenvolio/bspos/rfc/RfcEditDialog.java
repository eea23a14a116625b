/*
 * Wraps an RfcFormPanel in the shared entity editor: the no-argument constructor starts a blank
 * form, the other casts its argument to Rfcs for editing, titled by translated "rfc".
 */
package com.fenvolio.bspos.rfc;

import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class RfcEditDialog extends EntityEditorBase {

    /**
     * Crear uno nuevo
     */
    public RfcEditDialog() {
        super(new RfcFormPanel());
    }

    /**
     * Editar el existente
     *
     * @param rfc
     */
    public RfcEditDialog(Object rfc) {
        super(rfc, new RfcFormPanel((Rfcs) rfc));
    }

    protected String getEntityTitle() {
        return Basic.INSTANCE.translate("rfc");
    }

}
