/*
 * Lists a product's container relations in a chooser so the user picks the container the product
 * is sold in. Each entry shows the container name, plus a translated "boxes" tag when the relation
 * is counted by box.
 */
package com.fenvolio.bspos.sale.ui.packaging;

import java.util.List;

import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

/** Elige el envase en que se vende un producto que tiene varios. */
public class EnvaseChooser extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public EnvaseChooser(List<EnvaseRelacion> relations) {
        super(relations);
    }

    @Override
    protected String getText(Object item) {
        EnvaseRelacion relation = (EnvaseRelacion) item;
        // The item is cast without a check, so the list passed to the constructor must hold only
        // EnvaseRelacion objects.
        return relation.getContainer().getName() + (relation.isCountedByBox() ? " (" + Basic.bundle.translate("boxes") + ")" : "");
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("container");
    }
}
