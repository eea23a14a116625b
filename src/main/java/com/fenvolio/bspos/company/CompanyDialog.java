package com.fenvolio.bspos.company;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class CompanyDialog extends EntityEditorBase
{
    public CompanyDialog() throws AppException
    {
        super(new CompanyPanel());
    }
    
    public CompanyDialog(Object entity) throws AppException
    {
        super(entity, new CompanyPanel((Empresa)entity));
    }
    
    protected String getFormTitle() 
    {
        return Basic.bundle.get("company");
    }
}
