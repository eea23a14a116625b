/*
 * Lists financing plans for browsing through the shared entity-list base. It supplies the named
 * query, the field matched against the search text, the table model and the editor dialog class.
 */
package com.fenvolio.bspos.financing;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class FinancingPlanBrowser extends EntityListBase{

    public FinancingPlanBrowser(){
        super();
    }

    @Override
    protected String getQueryName() {
        // The query name is passed as-is to the base class. Its search text is matched against the
        // field returned by getSearchField.
        return "CatPlanFinanciamiento.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }
    
    @Override
    protected EntityForm createTableModel(){
        return new FinancingPlanTableModel();
    }

    @Override
    protected Class getEntityClass() {
        // Returns the editor dialog class, not the persisted plan type, so the base class works
        // with FinancingPlanDialog.
        return FinancingPlanDialog.class;
    }
    
}
