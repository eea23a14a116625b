/*
 * Read model for a supplier payable row, either a purchase on credit or a credit note. It holds
 * the document's id, dates, supplier and total, and how much has been paid. All fields are fixed
 * at construction except the paid amount, which can be updated.
 */
package com.fenvolio.propsbs.account;

import java.math.BigDecimal;
import java.util.Date;

/** Renglon de la cuenta por pagar a proveedores: una compra a credito o una nota de credito, con lo pagado. */
public class AccountLine {

    /**
     * Type values compared in isPurchase; any other type, including null, counts as not a
     * purchase.
     */
    public static final String PURCHASE = "purchase";
    public static final String CREDIT_NOTE = "credit note";

    private final Integer id;
    private final String type;
    private final Date date;
    private final Date dueDate;
    private final String providerCode;
    private final String providerName;
    private final BigDecimal total;
    /**
     * The only field that can change after construction, through setPaidAmount.
     */
    private BigDecimal paidAmount;

    public AccountLine(Integer id, String type, Date date, Date dueDate, String providerCode, String providerName,
            BigDecimal total, BigDecimal paidAmount) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.dueDate = dueDate;
        this.providerCode = providerCode;
        this.providerName = providerName;
        // Null amounts become zero, so getTotal and getPaidAmount never return null and callers
        // can subtract them directly.
        this.total = total == null ? BigDecimal.ZERO : total;
        this.paidAmount = paidAmount == null ? BigDecimal.ZERO : paidAmount;
    }

    /** id de la compra o de la nota de credito */
    public Integer getId() {
        return id;
    }

    public boolean isPurchase() {
        return PURCHASE.equals(type);
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public String getProviderName() {
        return providerName;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        // Keeps the same non-null rule as the constructor.
        this.paidAmount = paidAmount == null ? BigDecimal.ZERO : paidAmount;
    }
}
