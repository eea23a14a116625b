package com.fenvolio.propsbs.reports;

import java.math.BigDecimal;

/** Un renglon del balance mensual: el movimiento, su importe y el saldo que deja (los egresos restan). */
public class BalanceMovement {

    private final String movement;
    private final BigDecimal amount;
    private final boolean expense;
    /**
     * Zero until accumulateBalance runs; rows must be processed in list order, each given the
     * balance the previous one returned.
     */
    private BigDecimal balance = BigDecimal.ZERO;

    public BalanceMovement(String movement, BigDecimal amount, boolean expense) {
        this.movement = movement;
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        this.expense = expense;
    }

    /** Aplica el importe al saldo anterior; regresa el nuevo saldo. */
    public BigDecimal accumulateBalance(BigDecimal previous) {
        // Example: previous 1000 with an expense of 300 gives 700, and with an income of 300 gives
        // 1300. previous must not be null.
        balance = expense ? previous.subtract(amount) : previous.add(amount);
        return balance;
    }

    public String getMovement() {
        return movement;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
