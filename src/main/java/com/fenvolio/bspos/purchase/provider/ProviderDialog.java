/*
 * Wraps ProviderPanel in the generic entity editor. With no argument it creates a new provider.
 */
package com.fenvolio.bspos.purchase.provider;

import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

/** Alta y modificacion de un proveedor; getResult() da el proveedor guardado. */
public class ProviderDialog extends EntityEditorBase
{
    public ProviderDialog()
    {
        super(new ProviderPanel());
    }

    public ProviderDialog(Object provider)
    {
        // The provider to edit is cast to Proveedor and given to both the base class and the
        // panel.
        super(provider, new ProviderPanel((Proveedor) provider));
    }

    protected String getFormTitle()
    {
        return Basic.labels.translate("provider");
    }
}
