/*
 * Supplies EntityListBase with the named query and the "nombre" search field used to find posts, a
 * PostTableModel for result rows, and PostDialog as the editor class.
 */
package com.fenvolio.bspos.post;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class PostSearch extends EntityListBase {

    protected String getQueryName() {
        return "Puesto.findByNombreLike";
    }

    protected String getSearchField() {
        return "nombre";
    }

    protected EntityForm createTableModel() {
        return new PostTableModel();
    }

    @SuppressWarnings("rawtypes")
    protected Class getEditorClass() {
        return PostDialog.class;
    }
}
