/*
 * Configures the generic entity list for tags: it uses the named query "Etiqueta.findByNombreLike"
 * on field "nombre", TagTableModel for the rows and TagDialog as the editor class.
 */
package com.fenvolio.bspos.tag;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class TagList extends EntityListBase {

    @Override
    protected String getFindQuery() {
        return "Etiqueta.findByNombreLike";
    }

    @Override
    protected String getNameField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new TagTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return TagDialog.class;
    }

}
