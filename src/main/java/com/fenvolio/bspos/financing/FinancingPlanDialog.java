/*
 * Wraps FinancingPlanForm in the shared entity editor. It either starts with an empty plan or
 * loads an existing plan into the form.
 */
package com.fenvolio.bspos.financing;

import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class FinancingPlanDialog extends EntityEditorBase {
    
    public FinancingPlanDialog(){
        super(new FinancingPlanForm());
    }
    
    public FinancingPlanDialog(Object candidate){
        // The candidate is cast to CatPlanFinanciamiento for the form, so passing any other type
        // throws ClassCastException here.
        super(candidate, new FinancingPlanForm((CatPlanFinanciamiento)candidate));
    }
    
    @Override
    protected String getEntityTitle(){
        return Basic.LABELS.get("financing plan");
    }
}
