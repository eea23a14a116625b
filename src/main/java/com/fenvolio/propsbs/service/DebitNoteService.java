package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsbs.session.Session;

/**
 * Notas de cargo: las de proveedores (aumentan lo que se les debe, proveedor_nota_cargo) y la
 * cancelacion de las de clientes (cliente_nota_cargo).
 */
public class DebitNoteService {

    private final Session session;

    public DebitNoteService(Session session) {
        this.session = session;
    }

    /**
     * Guarda una nota de cargo del proveedor, activa y sin pagar. proveedor_nota_cargo no guarda el tipo:
     * {@code type} ("manual" desde la captura) solo se admite si no viene vacio.
     */
    public ProveedorNotaCargo create(BigDecimal amount, String description, String type, Proveedor provider)
            throws AppException {
        // Amount and description follow the credit note rules. The type is only checked for
        // presence because proveedor_nota_cargo has no column for it.
        CreditNoteService.check(amount, description);
        if (provider == null) {
            throw new BusinessException("select provider");
        }
        if (type == null || type.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        // The note is built outside the transaction so the same persisted instance can be returned
        // once execute finishes.
        ProveedorNotaCargo note = new ProveedorNotaCargo();
        AppContext.persistence.execute(em -> {
            // The provider is read again by id so the note points to an entity managed by this
            // transaction, not to the caller's copy.
            note.setProvider(em.find(Proveedor.class, provider.getId()));
            note.setCompany(CreditNoteService.attach(em, CreditNoteService.company(session)));
            note.setDate(new Date());
            note.setAmount(amount);
            note.setPaidAmount(BigDecimal.ZERO);
            note.setPaid(false);
            note.setStatus(CreditNoteService.ACTIVE);
            note.setObservation(description.trim());
            em.persist(note);
        });
        return note;
    }

    /** Cancela una nota de cargo de cliente que no tiene pagos aplicados. */
    public void cancel(ClienteNotaCargo note) throws AppException {
        if (note == null || note.getId() == null) {
            throw new BusinessException("select row");
        }
        AppContext.persistence.execute(em -> {
            ClienteNotaCargo stored = em.find(ClienteNotaCargo.class, note.getId());
            // A note that no longer exists gets the same message as one already canceled.
            if (stored == null || stored.isCancelada()) {
                throw new BusinessException("debit note is canceled");
            }
            // Either the applied flag or any recorded application blocks the cancellation.
            if (stored.isAplicada() || !stored.getApplications().isEmpty()) {
                throw new BusinessException("cant cancel debit note with applies");
            }
            stored.setStatus(CreditNoteService.CANCELED);
        });
        // The caller's copy changes only if the transaction did not throw.
        note.setStatus(CreditNoteService.CANCELED);
    }

    /** Cancela una nota de cargo de proveedor que aun no se ha pagado. */
    public void cancel(ProveedorNotaCargo note) throws AppException {
        if (note == null || note.getId() == null) {
            throw new BusinessException("select row");
        }
        AppContext.persistence.execute(em -> {
            ProveedorNotaCargo stored = em.find(ProveedorNotaCargo.class, note.getId());
            // Only an active note can be canceled. A missing note or any other status is refused.
            if (stored == null || !CreditNoteService.ACTIVE.equals(stored.getStatus())) {
                throw new BusinessException("debit note is canceled");
            }
            // Both the paid flag and any paid amount above zero block the cancellation.
            if (stored.isPaid() || CreditNoteService.zero(stored.getPaidAmount()).signum() > 0) {
                throw new BusinessException("cant cancel debit note with applies");
            }
            stored.setStatus(CreditNoteService.CANCELED);
        });
        note.setStatus(CreditNoteService.CANCELED);
    }
}
