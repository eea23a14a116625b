/*
 * Configures EntityListBase with the search query Plazo.findByNombreLike on the field nombre, a
 * PlazoTableModel as its form, and TermEditor's class as the entity class.
 */
package com.fenvolio.bspos.plazos;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class TermList extends EntityListBase
{
    protected String getSearchQuery() {
        return "Plazo.findByNombreLike";
    }
    
    protected String getSearchField() {
        return "nombre";
    }
    
    protected EntityForm createForm() {
        return new PlazoTableModel();
    }

    protected Class getEntityClass() {
        return TermEditor.class;
    }

}
