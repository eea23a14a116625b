package com.fenvolio.bspos.pickers;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

/** Elige una de las ventas guardadas (por cobrar) de la sucursal. */
public class PendingSalePicker extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public PendingSalePicker() throws AppException {
        super(Venta.findPending(AppContext.current.branch));
    }

    @Override
    protected String getText(Object item) {
        Venta sale = (Venta) item;
        return sale.getTicket() + "  " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(sale.getDate()) + "  " + sale.getClientName()
                + "  $" + sale.getTotal().setScale(2, RoundingMode.HALF_UP)
                + (sale.getObservation() == null ? "" : "  " + sale.getObservation());
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("pending sales");
    }
}
