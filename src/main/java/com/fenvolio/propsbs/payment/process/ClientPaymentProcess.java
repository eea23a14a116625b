package com.fenvolio.propsbs.payment.process;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.account.StatementItem;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payable.PayableDocument;
import com.fenvolio.propsbs.payment.MultiplePaymentMethodException;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.payment.operation.SaleCancel;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.session.Session;

/** Cobra un documento de la cuenta de un cliente: un abono, o el pago de hoy que lo liquida. */
public class ClientPaymentProcess {

    private final boolean compost;
    private final StatementItem item;
    private final List<PaymentEntry> payments;
    private final Session session;

    public ClientPaymentProcess(boolean compost, StatementItem item, List<PaymentEntry> payments, Session session) {
        this.compost = compost;
        this.item = item;
        this.payments = payments;
        this.session = session;
    }

    /** Guarda el pago en una sola forma de pago, con su entrada a caja; sin abono la venta queda liquidada. */
    public List<Pago> execute() throws AppException {
        // More than one entry is refused; an empty list passes this check.
        if (payments.size() > 1) {
            throw new MultiplePaymentMethodException("cant make payment with multiple method of payment");
        }
        // For debit notes only the first note is paid; an empty list throws
        // IndexOutOfBoundsException.
        PayableDocument document = item.isSale() ? item.getSale() : item.getDebitNotes().get(0);
        // No observation, no invoicing, and the payment is dated now.
        List<Pago> result = new SaleCancel(null, false, Collections.singletonList(document), payments, session)
                .apply(new Date());
        // Without compost a sale is marked paid and settled in its table whatever amount was
        // applied, in its own transaction after the payment.
        if (!compost && item.isSale()) {
            AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE venta SET pagada = TRUE, liquidada = TRUE"
                    + " WHERE id = ?1").setParameter(1, document.getId()).executeUpdate());
        }
        return result;
    }
}
