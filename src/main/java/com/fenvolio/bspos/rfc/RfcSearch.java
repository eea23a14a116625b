/*
 * Configures the shared entity list for RFC records: it searches with the named query on the
 * razonSocial property, shows rows through RfcTableModel and edits them with RfcEditDialog.
 */
package com.fenvolio.bspos.rfc;

import com.fenvolio.propsui.entity.EntityListBase;
import com.fenvolio.propsui.entity.EntityForm;

public class RfcSearch extends EntityListBase {

    protected String getSearchQuery() {
        return "Rfcs.findByRazonSocialLike";
    }

    protected String getSearchProperty() {
        return "razonSocial";
    }

    protected EntityForm createTableModel() {
        return new RfcTableModel();
    }

    protected Class getEditorClass() {
        return RfcEditDialog.class;
    }
}
