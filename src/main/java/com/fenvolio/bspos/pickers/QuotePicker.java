package com.fenvolio.bspos.pickers;

import java.text.SimpleDateFormat;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

/** Elige una de las cotizaciones activas del cliente. */
public class QuotePicker extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public QuotePicker(Cliente client) throws AppException {
        super(Cotizacion.findActive(client));
    }

    @Override
    protected String getText(Object item) {
        Cotizacion quot = (Cotizacion) item;
        return quot.getNumber() + "  " + new SimpleDateFormat("dd/MM/yyyy").format(quot.getDate())
                + (quot.getObservation() == null ? "" : "  " + quot.getObservation());
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("quotations");
    }
}
