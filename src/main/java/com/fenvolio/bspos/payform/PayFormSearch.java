/*
 * A search list for FormaDePago records. It gives the list base the named query and the field to
 * match, PayFormTableModel for the rows and PayFormDialog as its dialog.
 */
package com.fenvolio.bspos.payform;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class PayFormSearch extends EntityListBase {
    
    @Override
    protected String getQuery() {
        return "FormaDePago.findByNombreLike";
    }    

    @Override
    protected String getFieldName() {
        return "nombre";
    }    
    
    @Override
    protected EntityForm createTableModel() {
        return new PayFormTableModel();
    }    

    @Override
    protected Class getDialogClass() {
        return PayFormDialog.class;
    }    
    
}
