package com.fenvolio.propsbs.account;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Movimiento del estado de cuenta de un proveedor: un cargo (compra a credito) o un abono
 * (pago), con el saldo que deja. El primer renglon del estado es el saldo anterior.
 */
public class AccountTransaction {

    public static final String MODULE_PURCHASE = "purchase";
    public static final String MODULE_BALANCE = "balance";
    public static final String OPERATION_CREDIT = "credit";
    public static final String OPERATION_PAY = "pay";
    public static final String OPERATION_PREVIOUS = "previous balance";

    private final Date date;
    private final String module;
    private final String type;
    private final String operation;
    private final Integer referenceId;
    private final String transaction;
    private final String user;
    private final String applies;
    private final String paymentMethod;
    private final BigDecimal charge;
    private final BigDecimal credit;
    /**
     * This is the only field set after construction, and applyBalance sets it.
     */
    private BigDecimal balance;

    public AccountTransaction(Date date, String module, String type, String operation, Integer referenceId, String transaction,
            String user, String applies, String paymentMethod, BigDecimal charge, BigDecimal credit) {
        this.date = date;
        this.module = module;
        this.type = type;
        this.operation = operation;
        this.referenceId = referenceId;
        this.transaction = transaction;
        this.user = user;
        this.applies = applies;
        this.paymentMethod = paymentMethod;
        this.charge = charge;
        this.credit = credit;
    }

    /** Renglon del saldo anterior a la fecha: sin cargo ni abono. */
    public AccountTransaction(Date date) {
        // The previous-balance row uses MODULE_BALANCE as both module and type and has no charge
        // or credit. applyBalance therefore passes the previous balance through unchanged.
        this(date, MODULE_BALANCE, MODULE_BALANCE, OPERATION_PREVIOUS, null, null, null, null, null, null, null);
    }

    /** Aplica el movimiento al saldo anterior: guarda y devuelve el saldo mas el cargo menos el abono. */
    public BigDecimal applyBalance(BigDecimal previous) {
        // A null previous balance starts from zero, and a null charge or credit is skipped.
        // Example: previous 100, charge 50 and credit 30 give 120.
        BigDecimal b = previous == null ? BigDecimal.ZERO : previous;
        if (charge != null) {
            b = b.add(charge);
        }
        if (credit != null) {
            b = b.subtract(credit);
        }
        // Stored for getBalance. Apply rows in statement order, passing each row's result to the
        // next.
        balance = b;
        return b;
    }

    public Date getDate() {
        return date;
    }

    /** Modulo del documento: MODULE_PURCHASE (compras y sus pagos) o MODULE_BALANCE. */
    public String getModule() {
        return module;
    }

    public String getType() {
        return type;
    }

    /** OPERATION_CREDIT (compra a credito), OPERATION_PAY (pago) u OPERATION_PREVIOUS. */
    public String getOperation() {
        return operation;
    }

    /** Id de la compra o del pago al proveedor. */
    public Integer getReferenceId() {
        return referenceId;
    }

    /** Folio del documento. */
    public String getTransaction() {
        return transaction;
    }

    public String getUser() {
        return user;
    }

    /** Compras a las que se aplica un pago. */
    public String getApplies() {
        return applies;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public BigDecimal getCharge() {
        return charge;
    }

    public BigDecimal getCredit() {
        return credit;
    }

    /** Saldo despues del movimiento (cero antes de aplicarlo). */
    public BigDecimal getBalance() {
        // Zero until applyBalance has run.
        return balance == null ? BigDecimal.ZERO : balance;
    }
}
