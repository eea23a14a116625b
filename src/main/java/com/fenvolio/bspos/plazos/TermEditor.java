/*
 * Wraps a TermPanel in EntityEditorBase, either empty or loaded from the given id cast to Plazo.
 * It installs the panel's focus order as the traversal policy and titles itself with the
 * translated key term.
 */
package com.fenvolio.bspos.plazos;

import com.fenvolio.propsbs.persist.Plazo;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class TermEditor extends EntityEditorBase {

    public TermEditor() {
        super(new TermPanel());
        setFocusTraversalPolicy(((TermPanel)form).getFocusOrder());
    }

    public TermEditor(Object id) {
        super( id, new TermPanel((Plazo) id));
        setFocusTraversalPolicy(((TermPanel)form).getFocusOrder());
    }

    protected String getFormTitle() {
        return Basic.instance.translate("term");
    }
}
