/*
 * Runs one persistence block that walks the documents in order, re-reading each one through
 * PayableDocument.next so changes land on managed entities. The net amount of each payment entry
 * is spent on the current document. It moves to the next document only once the current one is
 * settled, so one entry can cover several documents and several entries can share one document.
 * Each entry's pagos get their cash entries once the entry is fully spread. Invoicing, when asked
 * for, runs afterwards on the returned pagos.
 */
package com.fenvolio.propsbs.payment.operation;

import static com.fenvolio.propsbs.payable.PayableDocument.balance;
import static com.fenvolio.propsbs.payable.PayableDocument.next;

import java.io.IOException;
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
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.ClienteNotaCargoAplicado;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaPago;
import com.fenvolio.propsbs.session.Session;

import Exceptions.AuthException;
import Exceptions.GeneralException;
import jakarta.persistence.EntityManager;

/**
 * Cobra (salda o abona) documentos de la cuenta de un cliente: ventas a credito y notas de cargo. El importe
 * de cada forma de pago se reparte entre los documentos en orden; cada forma de pago deja un pago por cliente
 * y tipo de documento ("sale payment" con su venta_pago por venta, "debit note" con su aplicacion a la nota) y
 * su entrada a la caja; lo aplicado se suma a lo pagado del documento. Una nota de credito usada como forma de
 * pago queda aplicada por ese importe. Con factura, cada pago se factura al guardarse.
 */
public class SaleCancel {

    public static final String SALE_PAYMENT = "sale payment";
    public static final String DEBIT_NOTE = "debit note";

    private final String observation;
    private final boolean invoice;
    private final List<PayableDocument> documents;
    private final List<PaymentEntry> payments;
    private final Session session;

    public SaleCancel(String observation, boolean invoice, List<PayableDocument> documents, List<PaymentEntry> payments,
            Session session) {
        this.observation = observation;
        this.invoice = invoice;
        this.documents = documents;
        this.payments = payments;
        this.session = session;
    }

    /** Guarda los pagos con esa fecha; devuelve los pagos creados. */
    public List<Pago> apply(Date date) throws AppException {
        // A null date means the payment is dated now; the same date goes on every pago, note
        // application and cash line.
        Date payDate = date == null ? new Date() : date;
        List<Pago> result = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Clearing first means the list holds only the pagos from the last run of this block.
            result.clear();
            Iterator<PayableDocument> pending = documents.iterator();
            PayableDocument document = next(em, pending);
            for (PaymentEntry entry : payments) {
                // The change is returned to the payer and is not applied: an entry of 500 with 80
                // change spreads 420. A net of zero or less applies nothing to any document.
                BigDecimal left = entry.getAmount().subtract(entry.getChange());
                if (entry.getDocument() instanceof ClienteNotaCredito) {
                    ClienteNotaCredito note = em.find(ClienteNotaCredito.class, ((ClienteNotaCredito) entry.getDocument()).getId());
                    // The applied credit note grows by the entry's whole net amount, before and
                    // regardless of how much of it reaches documents.
                    note.setApplied(zero(note.getApplied()).add(left));
                }
                Pago pago = null;
                // Pagos of this entry only, so its cash lines can be written before the next entry
                // starts.
                List<Pago> entryPayments = new ArrayList<>();
                while (left.signum() > 0 && document != null) {
                    // Takes as much as the document still owes: with 420 left and a balance of
                    // 300, 300 is applied and 120 carries over to the next document.
                    BigDecimal applied = left.min(balance(document));
                    String type = document instanceof Venta ? SALE_PAYMENT : DEBIT_NOTE;
                    // The cast requires every document here to return a Cliente from getClient.
                    Cliente client = (Cliente) document.getClient();
                    // A new pago starts when the document type or client changes within the same
                    // entry. pago is reset per entry, so two entries never share a pago.
                    if (pago == null || !type.equals(pago.getType()) || !client.equals(pago.getClient())) {
                        pago = create(em, type, client, entry.getFormaDePago(), payDate);
                        entryPayments.add(pago);
                    }
                    pago.setTotal(pago.getTotal().add(applied));
                    document.setPaidAmount(zero(document.getPaidAmount()).add(applied));
                    if (document instanceof Venta) {
                        Venta sale = (Venta) document;
                        VentaPago line = new VentaPago(sale, pago, applied);
                        em.persist(line);
                        pago.getVentaPagos().add(line);
                        // The sale is marked paid as soon as its balance reaches zero or less.
                        sale.setPaid(balance(sale).signum() <= 0);
                    } else {
                        em.persist(new ClienteNotaCargoAplicado((ClienteNotaCargo) document, pago,
                                attach(em, FormaDePago.class, entry.getFormaDePago()), pago.getCompany(), payDate, applied));
                    }
                    left = left.subtract(applied);
                    // If the document still owes, left is now zero. The loop ends and the next
                    // entry keeps paying the same document.
                    if (balance(document).signum() <= 0) {
                        document = next(em, pending);
                    }
                }
                // Written after the loop so each pago total is final when copied into its cash
                // line.
                for (Pago each : entryPayments) {
                    cashIn(em, each, entry.getFormaDePago());
                }
                result.addAll(entryPayments);
            }
        });
        // Runs after the persistence block, one pago at a time. A checked error from invoicing is
        // rethrown as AppException carrying only its message.
        if (invoice) {
            for (Pago pago : result) {
                try {
                    new com.fenvolio.propsbs.fiscal.payment.SaleCancel(pago, session).invoice(payDate, null);
                } catch (GeneralException | AuthException | IOException ex) {
                    throw new AppException(ex.getMessage());
                }
            }
        }
        return result;
    }

    private Pago create(EntityManager em, String type, Cliente client, FormaDePago form, Date date) {
        Pago pago = new Pago();
        pago.setDate(date);
        pago.setType(type);
        pago.setConcept(form == null ? null : form.getName());
        pago.setTotal(BigDecimal.ZERO);
        pago.setClient(client);
        pago.setCompany(attach(em, Empresa.class, session.company));
        pago.setBranch(attach(em, Sucursal.class, session.branch));
        pago.setUser(attach(em, Usuario.class, session.user));
        em.persist(pago);
        return pago;
    }

    /** El dinero del pago entra a la caja de la terminal (movimiento ligado al pago). */
    private void cashIn(EntityManager em, Pago pago, FormaDePago form) {
        // Flushes the pending inserts before pago.getId() is read as the cash line's reference.
        em.flush();
        // The terminal's cash register takes the entry; without one, the session branch does.
        Sucursal register = session.cashRegister != null ? session.cashRegister : session.branch;
        CajaDet line = new CajaDet();
        line.setDate(pago.getDate());
        line.setType(pago.getType());
        line.setDescription(pago.getClient().getName());
        line.setObservation(observation);
        line.setPaymentForm(attach(em, FormaDePago.class, form));
        // Positive amount: money coming into the cash.
        line.setAmount(pago.getTotal());
        line.setReferenceId(pago.getId());
        line.setUser(pago.getUser());
        line.setBranch(attach(em, Sucursal.class, register));
        em.persist(line);
    }

    /**
     * Reloads an entity by its identifier into this EntityManager. A null entity or one without an
     * identifier yields null.
     */
    private static <T> T attach(EntityManager em, Class<T> type, Object entity) {
        Object id = entity == null ? null : em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
        return id == null ? null : em.find(type, id);
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
