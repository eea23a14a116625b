package com.fenvolio.propsbs.cash;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.types.CashPaymentKind;

/** El efectivo del usuario en la caja contra los limites "cash warning" (entregar efectivo) y "cash limit" (no vender). */
public class CashLimitCheck {

    private final Session session;

    public CashLimitCheck(Session session) {
        this.session = session;
    }

    /** "exceeded" si el efectivo llega al limite, "warn" si llega al aviso, "ok" si no. */
    public String evaluate() throws AppException {
        BigDecimal cash = CajaDet.getBalanceByPaymentForm(new Date(), FormaDePago.of(CashPaymentKind.CASH), session.user,
                session.cashRegister);
        BigDecimal limit = session.settings.getDecimal("cash limit");
        BigDecimal warning = session.settings.getDecimal("cash warning");
        // The limit is checked before the warning, so cash past both reports "exceeded". A setting
        // that is not configured (null) turns off its own threshold.
        if (limit != null && cash.compareTo(limit) >= 0) {
            return "exceeded";
        }
        // For example, with warning 5000 and limit 8000, cash of 6000 gives "warn" and cash of
        // exactly 8000 gives "exceeded".
        return warning != null && cash.compareTo(warning) >= 0 ? "warn" : "ok";
    }
}
