package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.types.CreditNoteType;

/**
 * Saldo a favor capturado a mano: una nota de credito manual del cliente (no se cancela ni se
 * timbra), que baja el saldo que el cliente debe.
 */
public class ClientCreditService {

    private final CreditNoteService notes;

    public ClientCreditService(Session session) {
        this.notes = new CreditNoteService(session);
    }

    /** Guarda la nota manual por el importe y la descripcion. */
    public ClienteNotaCredito create(BigDecimal amount, String description, Cliente client) throws AppException {
        // A manual note has no payment form and no invoice. Passing true as manual means cancel
        // will always refuse it, and the client's balance drops by the amount at once.
        return notes.createClientNote(amount, description, null, client, CreditNoteType.MANUAL, true, null);
    }
}
