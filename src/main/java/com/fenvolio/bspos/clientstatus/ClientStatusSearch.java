package com.fenvolio.bspos.clientstatus;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class ClientStatusSearch extends EntityListBase
{
    protected String getQueryName() 
    {
        return "ClienteEstatus.findByNombreLike";
    }

    protected String getSearchField() 
    {
        return "nombre";
    }
    
    protected EntityForm getTableModel()
    {
        return new ClientStatusTableModel();
    }

    protected Class getDialogClass() 
    {
        return ClientStatusDialog.class;
    }
}
