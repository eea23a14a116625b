/*
 * Creates and cancels credit notes for clients and from providers, each inside an
 * AppContext.persistence.execute block. Incoming entities are re-read by id through the
 * EntityManager so the saved rows point at managed instances. A client note gets the next folio of
 * its company and lowers the client's balance through addBalance, and cancelling it adds the
 * amount back. A provider note only moves between ACTIVE and CANCELED and never touches a balance.
 * The session supplies the company, user and branch stamped on each note.
 */
package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

/**
 * Notas de credito: a clientes (saldo a favor, cliente_nota_credito) y de proveedores
 * (disminuyen lo que se les debe, proveedor_nota_credito). Una nota de cliente baja el saldo que
 * el cliente debe ({@code cliente.saldo}); cancelarla lo regresa.
 */
public class CreditNoteService {

    /**
     * Status strings stored on both kinds of note; the provider cancel compares the stored status
     * with ACTIVE directly.
     */
    static final String ACTIVE = "active";
    static final String CANCELED = "canceled";

    private final Session session;

    public CreditNoteService(Session session) {
        this.session = session;
    }

    /**
     * Guarda una nota de credito al cliente, con folio consecutivo de la empresa. Si {@code invoice},
     * la nota se relaciona con la factura del UUID (ya no entra en la factura global).
     *
     * @param iva IVA de la nota gravada
     * @param ieps IEPS de la nota gravada
     * @param type clave de {@link com.fenvolio.propsbs.types.CreditNoteType}
     * @return la nota guardada
     */
    public ClienteNotaCredito create(BigDecimal iva, BigDecimal ieps, BigDecimal amount, String description,
            FormaDePago paymentForm, Cliente client, boolean invoice, String type, String uuid, CatUsoCfdi cfdiUse,
            Rfcs rfc) throws AppException {
        // When invoice is false, related stays null, so the note carries no invoice link and uuid,
        // cfdiUse and rfc are never read.
        Factura related = null;
        if (invoice) {
            if (uuid == null || cfdiUse == null || paymentForm == null || rfc == null) {
                throw new BusinessException("need fill required fields");
            }
            related = Factura.findByUuid(uuid);
            if (related == null || !related.isActive()) {
                throw new BusinessException("invoice not found");
            }
            // The client match is only enforced when both the invoice and the call name a client.
            if (related.getCliente() != null && client != null && !related.getCliente().equals(client)) {
                throw new BusinessException("the invoice belongs to another client");
            }
            // Amount plus taxes must not exceed the invoice total: amount 100, iva 16 and ieps
            // null give 116, which fails against a total of 110 but passes against exactly 116.
            BigDecimal taxes = zero(iva).add(zero(ieps));
            if (related.getTotal() != null && amount != null && amount.add(taxes).compareTo(related.getTotal()) > 0) {
                throw new BusinessException("the amount exceeds the invoice total");
            }
        }
        return createClientNote(amount, description, paymentForm, client, type, false, related);
    }

    /** Guarda una nota de credito del proveedor, activa y sin aplicar. */
    public ProveedorNotaCredito create(BigDecimal amount, String description, Proveedor provider) throws AppException {
        check(amount, description);
        if (provider == null) {
            throw new BusinessException("select provider");
        }
        ProveedorNotaCredito note = new ProveedorNotaCredito();
        // Provider and company are re-read by id; description is known to be non-blank from check,
        // so trim cannot throw here.
        AppContext.persistence.execute(em -> {
            note.setProvider(em.find(Proveedor.class, provider.getId()));
            note.setCompany(attach(em, company(session)));
            note.setDate(new Date());
            note.setAmount(amount);
            note.setPaidAmount(BigDecimal.ZERO);
            note.setPaid(false);
            note.setStatus(ACTIVE);
            note.setObservation(description.trim());
            em.persist(note);
        });
        return note;
    }

    /** Cancela una nota de credito de cliente que no es manual ni tiene aplicaciones; regresa el saldo. */
    public void cancel(ClienteNotaCredito note) throws AppException {
        if (note == null || note.getId() == null) {
            throw new BusinessException("select row");
        }
        // The note is re-read inside the transaction, so every check below uses the stored row
        // rather than the caller's copy.
        AppContext.persistence.execute(em -> {
            ClienteNotaCredito stored = em.find(ClienteNotaCredito.class, note.getId());
            if (stored == null) {
                throw new BusinessException("credit note not found");
            }
            if (stored.isCancelada()) {
                throw new BusinessException("credit note is canceled");
            }
            if (stored.isManual()) {
                throw new BusinessException("cant cancel manual note");
            }
            // Any one sign of use blocks the cancel: the applied flag, a positive applied amount,
            // or a non-empty list of applications.
            if (stored.isAplicada() || zero(stored.getApplied()).signum() > 0 || !stored.getAplicaciones().isEmpty()) {
                throw new BusinessException("cant cancel manual note with application");
            }
            stored.setStatus(CANCELED);
            // Reverses the negated amount added at creation, so the client owes the note amount
            // again.
            addBalance(em, stored.getClient(), stored.getAmount());
        });
        // Mirrors the new status onto the caller's detached copy once the transaction block has
        // run.
        note.setStatus(CANCELED);
    }

    /** Cancela una nota de credito de proveedor que aun no se ha aplicado a un pago. */
    public void cancel(ProveedorNotaCredito note) throws AppException {
        if (note == null || note.getId() == null) {
            throw new BusinessException("select row");
        }
        AppContext.persistence.execute(em -> {
            ProveedorNotaCredito stored = em.find(ProveedorNotaCredito.class, note.getId());
            // A missing row and a non-active status are reported with the same message.
            if (stored == null || !ACTIVE.equals(stored.getStatus())) {
                throw new BusinessException("credit note is canceled");
            }
            // Either the paid flag or a positive paid amount means the note was already used
            // against a payment.
            if (stored.isPaid() || zero(stored.getPaidAmount()).signum() > 0) {
                throw new BusinessException("cant cancel credit note with applies");
            }
            stored.setStatus(CANCELED);
        });
        note.setStatus(CANCELED);
    }

    /** Guarda la nota de credito del cliente y baja su saldo; comun a las notas manuales y con tipo. */
    ClienteNotaCredito createClientNote(BigDecimal amount, String description, FormaDePago paymentForm,
            Cliente client, String type, boolean manual, Factura related) throws AppException {
        // All validation runs before the transaction opens, so bad input writes nothing.
        check(amount, description);
        if (client == null || client.getId() == null) {
            throw new BusinessException("select client");
        }
        if (type == null || type.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        ClienteNotaCredito note = new ClienteNotaCredito();
        Empresa company = company(session);
        AppContext.persistence.execute(em -> {
            Empresa target = attach(em, company);
            // The folio is the highest folio among the same company's notes plus one; with no
            // company, numbering counts only notes without a company. A max of 41 gives 42, and no
            // rows give a null MAX and folio 1.
            TypedQuery<Integer> query = em.createQuery("SELECT MAX(n.folio) FROM ClienteNotaCredito n"
                    + (target == null ? " WHERE n.empresa IS NULL" : " WHERE n.empresa = :company"), Integer.class);
            if (target != null) {
                query.setParameter("company", target);
            }
            Integer last = query.getSingleResult();
            note.setFolio(last == null ? 1 : last + 1);
            note.setDate(new Date());
            note.setDescription(description.trim());
            note.setAmount(amount);
            note.setApplied(BigDecimal.ZERO);
            note.setStatus(ACTIVE);
            note.setType(type.trim());
            note.setManual(manual);
            // Each reference is re-read by id so the persisted note points at managed entities; a
            // null user, payment form, invoice or branch is stored as null.
            note.setClient(em.find(Cliente.class, client.getId()));
            note.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
            note.setPaymentForm(paymentForm == null ? null : em.find(FormaDePago.class, paymentForm.getId()));
            note.setInvoice(related == null ? null : em.find(Factura.class, related.getId()));
            note.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            note.setCompany(target);
            em.persist(note);
            // Lowers what the client owes: a balance of 500 and a note of 120 add -120, leaving
            // 380.
            addBalance(em, note.getClient(), amount.negate());
        });
        // Copies the managed client's new balance onto the caller's Cliente so it matches the
        // database.
        client.setBalance(note.getClient().getBalance());
        return note;
    }

    /** Suma el importe (negativo para abonar) al saldo que debe el cliente. */
    static void addBalance(EntityManager em, Cliente client, BigDecimal amount) {
        // A null client or amount makes this a no-op; a null stored balance counts as zero.
        if (client == null || amount == null) {
            return;
        }
        Cliente stored = em.find(Cliente.class, client.getId());
        stored.setBalance(zero(stored.getBalance()).add(amount));
    }

    static void check(BigDecimal amount, String description) throws BusinessException {
        // The amount must be strictly positive, and the description must be non-blank after
        // trimming.
        if (amount == null || amount.signum() <= 0) {
            throw new BusinessException("indicate an amount");
        }
        if (description == null || description.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
    }

    static Empresa company(Session session) {
        // The session's company wins; otherwise the branch's company, and null when neither is
        // set.
        if (session.company != null) {
            return session.company;
        }
        return session.branch == null ? null : session.branch.getCompany();
    }

    static Empresa attach(EntityManager em, Empresa company) {
        // Returns the managed instance from this EntityManager, or null for no company.
        return company == null ? null : em.find(Empresa.class, company.getId());
    }

    static BigDecimal zero(BigDecimal value) {
        // Lets null amounts and balances take part in arithmetic as zero.
        return value == null ? BigDecimal.ZERO : value;
    }
}
