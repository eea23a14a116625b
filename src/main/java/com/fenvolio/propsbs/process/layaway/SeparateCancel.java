/*
 * Records layaway payments in one persistence block. Each captured payment entry, less its change,
 * becomes a Pago of type "separate", an ApartadoPago tying it to the layaway, and a CajaDet cash
 * entry. A credit note used as the payment form has that amount added to what it has applied.
 * Entries with nothing left after change are skipped. Session objects are re-read through the
 * EntityManager before being linked, and the created payments are returned in entry order.
 */
package com.fenvolio.propsbs.process.layaway;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoPago;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/**
 * Abona a un apartado lo capturado en el cobro: por cada forma de pago con importe, un pago "separate" con su
 * abono al apartado (apartado_pago) y su entrada a la caja. Una nota de credito usada como forma de pago queda
 * aplicada por ese importe.
 */
public class SeparateCancel {

    /**
     * Type written on both the Pago and its CajaDet.
     */
    public static final String TYPE = "separate";

    private final Apartado apartado;
    /**
     * Captured entries; the amount, change, payment form and optional document are read from each
     * one.
     */
    private final List<PaymentEntry> payments;
    private final Session session;

    public SeparateCancel(Apartado apartado, List<PaymentEntry> payments, Session session) {
        this.apartado = apartado;
        this.payments = payments;
        this.session = session;
    }

    /** Guarda los pagos; devuelve los creados. */
    public List<Pago> execute() throws AppException {
        // Filled inside the block and returned after it; only payments actually written are added.
        List<Pago> result = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Emptied at the start of the block so it holds only the payments of the latest run of
            // it.
            result.clear();
            // Layaway re-read in this EntityManager so the new ApartadoPago rows link to a managed
            // entity and its client can be read.
            Apartado stored = em.find(Apartado.class, apartado.getId());
            // Cash entries go to the session's cash register when set, otherwise to its branch.
            Sucursal register = session.cashRegister != null ? session.cashRegister : session.branch;
            for (PaymentEntry entry : payments) {
                // Net amount after change, e.g. 500 paid with 20 change gives 480, while 100 paid
                // with 100 change gives 0 and is skipped.
                BigDecimal amount = entry.getAmount().subtract(entry.getChange());
                if (amount.signum() <= 0) {
                    continue;
                }
                if (entry.getDocument() instanceof ClienteNotaCredito) {
                    ClienteNotaCredito note = em.find(ClienteNotaCredito.class, ((ClienteNotaCredito) entry.getDocument()).getId());
                    // A null applied amount counts as zero, so a first use of the note for 480
                    // sets applied to 480.
                    note.setApplied((note.getApplied() == null ? BigDecimal.ZERO : note.getApplied()).add(amount));
                }
                // Payment form loaded when present; its name becomes the payment concept and it is
                // set on the cash entry.
                FormaDePago form = entry.getFormaDePago() == null ? null : em.find(FormaDePago.class, entry.getFormaDePago().getId());
                Pago pago = new Pago();
                pago.setDate(new Date());
                pago.setType(TYPE);
                pago.setConcept(form == null ? null : form.getName());
                pago.setTotal(amount);
                pago.setClient(stored.getClient());
                // Company, branch and user are each re-read by id, or left null when the session
                // lacks them.
                pago.setCompany(session.company == null ? null : em.find(Empresa.class, session.company.getId()));
                pago.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
                pago.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
                em.persist(pago);
                ApartadoPago line = new ApartadoPago(stored, pago, amount);
                em.persist(line);
                // Also added to the payment's collection so the returned Pago lists its line.
                pago.getApartadoPagos().add(line);
                // Flush writes the pending rows so the payment's generated id is available for the
                // cash entry's reference.
                em.flush();
                CajaDet cash = new CajaDet();
                cash.setDate(pago.getDate());
                cash.setType(TYPE);
                // Client name, or "#" followed by the layaway id when it has no client.
                cash.setDescription(stored.getClient() == null ? "#" + stored.getId() : stored.getClient().getName());
                cash.setPaymentForm(form);
                cash.setAmount(amount);
                cash.setReferenceId(pago.getId());
                cash.setUser(pago.getUser());
                cash.setBranch(register == null ? null : em.find(Sucursal.class, register.getId()));
                em.persist(cash);
                result.add(pago);
            }
        });
        return result;
    }

    /** Alias de {@link #execute()}. */
    public List<Pago> apply() throws AppException {
        return execute();
    }
}
