package com.fenvolio.bspos.clientstatus;

import com.fenvolio.propsbs.persist.ClienteEstatus;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class ClientStatusDialog extends EntityEditorBase
{
    public ClientStatusDialog()
    {
        super(new ClientStatusPanel());
    }
    
    public ClientStatusDialog(Object status)
    {
        super(status, 
                new ClientStatusPanel((ClienteEstatus)status));
    }
    
    protected String getFormTitle() 
    {
        return Basic.bundle.get("client status");
    }
}
