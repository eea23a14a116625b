/*
 * Configures the generic entity list for units: it uses the named query "UnidadM.findByNombreLike"
 * on field "nombre", UnitTableModel for the rows and UnitDialog as the editor class.
 */
package com.fenvolio.bspos.unit;

import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;

public class UnitList extends EntityListBase {

    @Override
    protected String getFindQuery() {
        return "UnidadM.findByNombreLike";
    }

    @Override
    protected String getNameField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new UnitTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return UnitDialog.class;
    }
}
