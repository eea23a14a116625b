/*
 * Editor dialog for an UnidadM. The no-argument constructor opens an empty UnitEditPanel, and the
 * other casts the entity to UnidadM to edit it; the title is the translated "unit of measure".
 */
package com.fenvolio.bspos.unit;

import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class UnitDialog extends EntityEditorBase {

    public UnitDialog() {
        super(new UnitEditPanel());
    }

    public UnitDialog(Object entity) {
        super(entity, new UnitEditPanel((UnidadM) entity));
    }

    @Override
    protected String getFormTitle() {
        return Basic.instance.translate("unit of measure");
    }

}
