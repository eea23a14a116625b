package com.fenvolio.propsbs.payable.process;

import static com.fenvolio.propsbs.payable.PayableDocument.balance;
import static com.fenvolio.propsbs.payable.PayableDocument.next;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payable.PayableDocument;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Paga (salda o abona) documentos de la cuenta por pagar a proveedores: el importe de cada forma de pago se
 * reparte entre los documentos en orden. Cada forma de pago deja un pago a proveedor por proveedor y tipo de
 * documento ("purchase payment" con su compra_pago_proveedor por compra, "credit note" para las notas de credito)
 * y su salida de la caja; lo aplicado se suma a lo pagado del documento. Una nota de cargo usada como forma de
 * pago queda aplicada por ese importe.
 */
public class PurchaseCancel {

    public static final String PURCHASE_PAYMENT = "purchase payment";
    public static final String CREDIT_NOTE = "credit note";

    private final String observation;
    private final List<PayableDocument> documents;
    private final List<PaymentEntry> payments;
    private final Session session;

    /** @param order el pedido de compra desde el que se paga, o null (el pago no lo guarda) */
    public PurchaseCancel(PedidoDeCompra order, String observation, List<PayableDocument> documents,
            List<PaymentEntry> payments, Session session) {
        this.observation = observation;
        this.documents = documents;
        this.payments = payments;
        this.session = session;
    }

    /** Guarda los pagos; devuelve los pagos a proveedor creados. */
    public List<PagoProveedor> execute() throws AppException {
        List<PagoProveedor> result = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Cleared first so the result holds only the payments created by this run of the
            // block.
            result.clear();
            Iterator<PayableDocument> pending = documents.iterator();
            // Documents are used in list order across all entries; one that an entry leaves partly
            // paid is continued by the next entry.
            PayableDocument document = next(em, pending);
            for (PaymentEntry entry : payments) {
                // The change is handed back, not applied, e.g. 500 received with 20 change spreads
                // 480.
                BigDecimal left = entry.getAmount().subtract(entry.getChange());
                // A debit note used as payment gets the whole net amount of the entry added to its
                // paid amount.
                if (entry.getDocument() instanceof ProveedorNotaCargo) {
                    ProveedorNotaCargo note = em.find(ProveedorNotaCargo.class, ((ProveedorNotaCargo) entry.getDocument()).getId());
                    note.setPaidAmount(zero(note.getPaidAmount()).add(left));
                    note.setPaid(note.getBalance().signum() <= 0);
                }
                PagoProveedor pago = null;
                // Stops when the entry is used up or no document is left; any remainder of the
                // entry is not stored.
                while (left.signum() > 0 && document != null) {
                    // Never more than the balance, e.g. 300 left on a balance of 120 applies 120
                    // and keeps 180 for the next document.
                    BigDecimal applied = left.min(balance(document));
                    String type = document instanceof Compra ? PURCHASE_PAYMENT : CREDIT_NOTE;
                    // Any document that is not a Compra is cast to ProveedorNotaCredito; another
                    // type throws ClassCastException.
                    Proveedor provider = document instanceof Compra ? ((Compra) document).getProvider()
                            : ((ProveedorNotaCredito) document).getProvider();
                    // A new payment starts with each entry and whenever type or provider changes,
                    // so consecutive documents of one provider and type share a payment.
                    if (pago == null || !type.equals(pago.getType()) || !provider.equals(pago.getProvider())) {
                        pago = create(em, type, provider, entry.getFormaDePago());
                        result.add(pago);
                    }
                    pago.setTotal(pago.getTotal().add(applied));
                    document.setPaidAmount(zero(document.getPaidAmount()).add(applied));
                    if (document instanceof Compra) {
                        CompraPagoProveedor line = new CompraPagoProveedor();
                        line.setPurchase((Compra) document);
                        line.setPayment(pago);
                        line.setAmount(applied);
                        em.persist(line);
                        pago.getPurchasePayments().add(line);
                    } else {
                        ((ProveedorNotaCredito) document).setPaid(balance(document).signum() <= 0);
                    }
                    left = left.subtract(applied);
                    // The next document is taken only once this one is settled.
                    if (balance(document).signum() <= 0) {
                        document = next(em, pending);
                    }
                }
            }
            // Flush so every payment has its id before the cash lines reference it.
            em.flush();
            for (PagoProveedor pago : result) {
                // One cash line per payment, written after all entries are applied, with the
                // payment's final total.
                cashOut(em, pago);
            }
        });
        return result;
    }

    private PagoProveedor create(EntityManager em, String type, Proveedor provider, FormaDePago form) {
        PagoProveedor pago = new PagoProveedor();
        pago.setDate(new Date());
        pago.setType(type);
        pago.setTotal(BigDecimal.ZERO);
        pago.setObservation(observation);
        pago.setProvider(provider);
        // Form, company, branch and user are read in this session; a null one stays null.
        pago.setPaymentForm(form == null ? null : em.find(FormaDePago.class, form.getId()));
        pago.setCompany(session.company == null ? null : em.find(Empresa.class, session.company.getId()));
        pago.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
        pago.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
        em.persist(pago);
        return pago;
    }

    /** El dinero del pago sale de la caja de la terminal (movimiento negativo ligado al pago). */
    private void cashOut(EntityManager em, PagoProveedor pago) {
        // The terminal's cash register when set, otherwise the branch.
        Sucursal register = session.cashRegister != null ? session.cashRegister : session.branch;
        CajaDet line = new CajaDet();
        line.setDate(pago.getDate());
        line.setType(pago.getType());
        line.setDescription(pago.getProvider().getName());
        line.setObservation(observation);
        line.setPaymentForm(pago.getPaymentForm());
        // Money out is negative, e.g. a payment of 480 gives -480.
        line.setAmount(pago.getTotal().negate());
        line.setReferenceId(pago.getId());
        line.setUser(pago.getUser());
        line.setBranch(register == null ? null : em.find(Sucursal.class, register.getId()));
        em.persist(line);
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
