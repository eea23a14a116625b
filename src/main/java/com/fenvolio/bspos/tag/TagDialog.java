/*
 * Editor dialog for an Etiqueta. The no-argument constructor opens an empty TagEditPanel, and the
 * other casts the given entity to Etiqueta to edit it; the title is the translated "tag".
 */
package com.fenvolio.bspos.tag;

import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class TagDialog extends EntityEditorBase{

    public TagDialog() {
        super(new TagEditPanel());
    }

    public TagDialog(Object entity) {
        super(entity, new TagEditPanel((Etiqueta) entity));
    }

    @Override
    protected String getFormTitle() {
        return Basic.instance.translate("tag");
    }

}
