/*
 * An AppException that carries, next to its message, the client and the amount, stored as given
 * and read back through the getters.
 */
package com.fenvolio.propsbs.error;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;

/** El cliente tiene un adeudo que impide la operacion. */
public class DebtException extends AppException {

    private final Cliente client;
    private final BigDecimal amount;

    public DebtException(String message, Cliente client, BigDecimal amount) {
        super(message);
        this.client = client;
        this.amount = amount;
    }

    public Cliente getClient() {
        return client;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
