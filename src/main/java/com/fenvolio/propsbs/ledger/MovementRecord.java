package com.fenvolio.propsbs.ledger;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Movimiento del estado de cuenta de prestamos de un empleado: un prestamo (cargo), un abono,
 * o el saldo inicial del periodo. accumulate lleva el saldo corrido.
 */
public class MovementRecord {

    /** Tipo de movimiento de un abono: resta del saldo; cualquier otro tipo suma. */
    public static final String PAYMENT = "payment";

    private final String type;
    private final Date date;
    private final String concept;
    private final String reference;
    private final BigDecimal amount;
    /**
     * Null until accumulate runs; it then holds the running balance after this row.
     */
    private BigDecimal balance;

    public MovementRecord(String type, Date date, String concept, String reference, BigDecimal amount) {
        this.type = type;
        this.date = date;
        this.concept = concept;
        this.reference = reference;
        // A missing amount counts as zero, so accumulate never works on null.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    /** Aplica el movimiento al saldo anterior, lo guarda como saldo del renglon y lo devuelve. */
    public BigDecimal accumulate(BigDecimal previous) {
        BigDecimal base = previous == null ? BigDecimal.ZERO : previous;
        // Only the exact type PAYMENT subtracts, and a null type adds. With a previous balance of
        // 500, a payment of 200 gives 300 and a loan of 200 gives 700.
        balance = PAYMENT.equals(type) ? base.subtract(amount) : base.add(amount);
        return balance;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getConcept() {
        return concept;
    }

    public String getReference() {
        return reference;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
