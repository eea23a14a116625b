package com.fenvolio.bspos.pickers;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

/** Elige una lista de precios. */
public class PriceListPicker extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public PriceListPicker() throws AppException {
        super(ListaDePrecio.findAll());
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("price list");
    }
}
