package com.fenvolio.propsbs.cancellation.customer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Cancela un anticipo: el pago queda cancelado, su dinero sale de la caja y la nota de credito que el
 * anticipo dejo al cliente se cancela; si ya se aplico en parte, no se cancela.
 */
public class AdvancePaymentCancel extends PaymentCancel {

    private String description;
    private Cliente client;
    private List<PaymentEntry> payments;

    public AdvancePaymentCancel(Session session) {
        super(session);
    }

    /** Registro de un anticipo del cliente ({@link #execute()}). */
    public AdvancePaymentCancel(String description, Cliente client, List<PaymentEntry> payments, Session session) {
        super(session);
        this.description = description;
        this.client = client;
        this.payments = payments;
    }

    /** Guarda el anticipo: un pago por forma de pago con su entrada a caja y su nota de credito; imprime los recibos. */
    public void execute() throws AppException {
        // One payment per entry. The array carries them out of the transaction so receipts print
        // after the commit.
        Pago[] made = new Pago[payments.size()];
        AppContext.persistence.execute(em -> {
            Date now = new Date();
            for (int i = 0; i < made.length; i++) {
                PaymentEntry entry = payments.get(i);
                // Net of change. Example: 500 given with 20 change records 480.
                BigDecimal amount = entry.getAmount().subtract(entry.getChange());
                FormaDePago form = entry.getFormaDePago() == null ? null : em.find(FormaDePago.class, entry.getFormaDePago().getId());
                Pago pago = new Pago();
                pago.setDate(now);
                pago.setType("advance payment");
                pago.setConcept(description);
                pago.setTotal(amount);
                pago.setClient(em.find(Cliente.class, client.getId()));
                pago.setCompany(em.find(Empresa.class, session.company.getId()));
                Sucursal branch = em.find(Sucursal.class, session.branch.getId());
                pago.setBranch(branch);
                pago.setUser(em.find(Usuario.class, session.user.getId()));
                em.persist(pago);
                // Flushes so the payment id exists before the cash line refers to it.
                em.flush();
                ClienteNotaCredito note = new ClienteNotaCredito();
                note.setDate(now);
                note.setDescription(description);
                note.setAmount(amount);
                note.setApplied(BigDecimal.ZERO);
                note.setStatus("active");
                note.setType("advance payment");
                note.setClient(pago.getClient());
                note.setUser(pago.getUser());
                note.setPaymentForm(form);
                note.setBranch(branch);
                note.setCompany(pago.getCompany());
                note.setPago(pago);
                em.persist(note);
                CajaDet line = new CajaDet();
                line.setDate(now);
                // The cash line uses the payment's type so CashReversal finds it when the advance
                // is canceled.
                line.setType(pago.getType());
                line.setDescription(pago.getClient().getName());
                line.setObservation(description);
                line.setPaymentForm(form);
                line.setAmount(amount);
                line.setReferenceId(pago.getId());
                line.setUser(pago.getUser());
                line.setBranch(em.find(Sucursal.class, (session.cashRegister != null ? session.cashRegister : session.branch).getId()));
                em.persist(line);
                made[i] = pago;
            }
        });
        // Printing happens after the commit, so a print failure does not undo the saved advance.
        for (Pago pago : made) {
            MainFrame.cashDrawer.createReceipt(true, true, 1, pago, client);
        }
    }

    @Override
    protected void reverse(EntityManager em, Pago pago) throws AppException {
        // If any note of the payment has an applied amount, the exception rolls back the whole
        // cancellation. A null or zero applied amount is cancellable.
        for (ClienteNotaCredito note : em.createQuery("SELECT n FROM ClienteNotaCredito n WHERE n.pago = ?1",
                ClienteNotaCredito.class).setParameter(1, pago).getResultList()) {
            if (note.getApplied() != null && note.getApplied().signum() > 0) {
                throw new AppException("advance payment already applied");
            }
            note.setStatus("canceled");
        }
    }
}
