/*
 * Supplies EntityListBase with what it needs for Talla records. It provides the named query
 * "Talla.findByNombreLike", the search field "nombre", a VarietyTableModel for rows, and
 * VarietyDialog as the editor class.
 */
package com.fenvolio.bspos.variety;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class VarietyManager extends EntityListBase
{

    protected String getNamedQuery()
    {
        return ("Talla.findByNombreLike");
    }
    
    protected String getSearchField()
    {
        return ("nombre");
    }
    
    protected EntityForm createTableModel()
    {
        return (new VarietyTableModel());
    }
    
    protected Class getEntityClass()
    {
        return (VarietyDialog.class);
    }
}
