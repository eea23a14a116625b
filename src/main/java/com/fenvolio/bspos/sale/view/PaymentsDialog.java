/*
 * Lists the payments applied to one sale in a chooser. The list is loaded once, in the
 * constructor, through VentaPago.findBySale. Each entry shows the payment, its date and time, the
 * amount credited to this sale and a "canceled" mark.
 */
package com.fenvolio.bspos.sale.view;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

/** Los pagos de una venta: numero, fecha, importe abonado a la venta y si esta cancelado. */
public class PaymentsDialog extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public PaymentsDialog(Venta sale) {
        super(payments(sale));
    }

    /**
     * Runs before the superclass constructor. On a lookup failure it shows the error and returns
     * an empty list, so the dialog still opens with no rows.
     */
    private static List<VentaPago> payments(Venta sale) {
        try {
            return VentaPago.findBySale(sale);
        } catch (AppException ex) {
            ExMessage.show(ex);
            return List.of();
        }
    }

    @Override
    protected String getText(Object item) {
        VentaPago line = (VentaPago) item;
        // The amount is this sale's share of the payment, rounded HALF_UP to two decimals (150.5
        // shows as "$150.50"). The canceled label appears only when the payment has a
        // cancellation.
        return line.getPayment() + "  " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(line.getPayment().getDate()) + "  $"
                + line.getAmount().setScale(2, RoundingMode.HALF_UP)
                + (line.getPayment().getCancellation() == null ? "" : "  " + Basic.INSTANCE.translate("canceled"));
    }

    @Override
    protected String defaultTitle() {
        return Basic.INSTANCE.translate("payments");
    }
}
