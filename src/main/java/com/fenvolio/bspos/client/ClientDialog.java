/*
 * Swing editor dialog for a single Cliente, built on EntityEditorBase with a CustomerPanel as its
 * content and a localized title.
 */
package com.fenvolio.bspos.client;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class ClientDialog extends EntityEditorBase {

    public ClientDialog() {
        super(new CustomerPanel());
    }

    public ClientDialog(Object pos) {
        // The argument is cast to Cliente, so any other type throws ClassCastException before the
        // panel is built.
        super(pos, new CustomerPanel((Cliente)pos));
    }


    @Override
    protected String getEditorTitle() {
        // The title text comes from the "client" key of Basic.bundle.
        return Basic.bundle.get("client");
    }

}
