package com.fenvolio.bspos.partner;

import com.fenvolio.bspos.customer.CustomerDialog;
import com.fenvolio.bspos.customer.CustomerTableModel;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;
import com.fenvolio.propsui.text.Basic;

/**
 * Catalogo de socios: busca por nombre, da de alta y modifica con {@link CustomerDialog}, y devuelve el
 * socio elegido ({@link #getSelected()}).
 */
public class SocioDialog extends EntityListBase {

    private static final long serialVersionUID = 1L;

    @Override
    protected String getQueryName() {
        return "Socio.findByNombreLike";
    }

    @Override
    protected String getSearchField() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new CustomerTableModel();
    }

    @Override
    protected Class getDialogClass() {
        return CustomerDialog.class;
    }

    @Override
    protected String getSearchTitle() {
        return Basic.bundle.translate("members");
    }
}
