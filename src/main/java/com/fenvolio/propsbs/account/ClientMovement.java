package com.fenvolio.propsbs.account;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Movimiento del estado de cuenta de un cliente: un cargo (venta a credito, nota de cargo) o
 * un abono (pago aplicado a una venta, nota de credito), o el saldo anterior al periodo.
 * computeBalance lleva el saldo corrido.
 */
public class ClientMovement {

    /** Tipo y operacion del renglon de saldo anterior */
    public static final String PREVIOUS_BALANCE = "previous balance";

    private final Integer id;
    private final String serie;
    private final Date date;
    private final String user;
    /** Tipo de movimiento: "charge" o "credit" (o el saldo anterior) */
    private final String type;
    /** Operacion: "sale", "payment", "debit note", "credit note" */
    private final String operation;
    /** Documento del movimiento: "sale", "payment", "debit note", "credit note" */
    private final String documentType;
    private final Integer appliedId;
    private final String appliedSerie;
    private final String paymentMethod;
    private final BigDecimal charge;
    private final BigDecimal credit;
    /**
     * getBalance gives zero until computeBalance runs.
     */
    private BigDecimal balance = BigDecimal.ZERO;

    /** El renglon del saldo anterior a la fecha. */
    public ClientMovement(Date date) {
        // Type, operation and document type are all PREVIOUS_BALANCE, and there is no charge or
        // credit. computeBalance therefore returns the previous value as it is.
        this(null, null, date, null, PREVIOUS_BALANCE, PREVIOUS_BALANCE, PREVIOUS_BALANCE, null, null, null, null, null);
    }

    public ClientMovement(Integer id, String serie, Date date, String user, String type, String operation,
            String documentType, Integer appliedId, String appliedSerie, String paymentMethod, BigDecimal charge,
            BigDecimal credit) {
        this.id = id;
        this.serie = serie;
        this.date = date;
        this.user = user;
        this.type = type;
        this.operation = operation;
        this.documentType = documentType;
        this.appliedId = appliedId;
        this.appliedSerie = appliedSerie;
        this.paymentMethod = paymentMethod;
        this.charge = charge;
        this.credit = credit;
    }

    /** Suma el cargo y resta el abono al saldo anterior; lo guarda como saldo del renglon y lo devuelve. */
    public BigDecimal computeBalance(BigDecimal previous) {
        // A null previous balance counts as zero, and a null charge or credit is skipped. Example:
        // previous 200, credit 80 and no charge give 120. Apply rows in order, feeding each the
        // prior result.
        BigDecimal value = previous == null ? BigDecimal.ZERO : previous;
        if (charge != null) {
            value = value.add(charge);
        }
        if (credit != null) {
            value = value.subtract(credit);
        }
        balance = value;
        return balance;
    }

    public Integer getId() {
        return id;
    }

    public String getSerie() {
        return serie;
    }

    public Date getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getDocumentType() {
        return documentType;
    }

    public Integer getAppliedId() {
        return appliedId;
    }

    public String getAppliedSerie() {
        return appliedSerie;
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

    public BigDecimal getBalance() {
        return balance;
    }
}
