/*
 * Puts ProcessServiceEditor in the generic entity dialog under a translated "process" title; the
 * no-argument form creates a new service, and the other form edits the given object, which must be
 * a ProcessService or the cast throws.
 */
package com.fenvolio.bspos.processservice.ui;

import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class ProcessServiceDialog extends EntityEditorBase {

    public ProcessServiceDialog() {
        super(new ProcessServiceEditor());
    }
    
    public ProcessServiceDialog(Object ps) {
        super(ps, new ProcessServiceEditor((ProcessService) ps));
    }

    @Override
    protected String getFormTitle() {
        return Basic.INSTANCE.translate("process");
    }
    
}
