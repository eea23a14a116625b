package com.fenvolio.propsbs.document;

import java.math.BigDecimal;
import java.util.Date;

/** Documento relacionado con una factura: una venta facturada, un pago o una nota de credito. */
public class SalesDocument {

    /**
     * These are the values getType returns. The type is plain text, so any other string is stored
     * without error.
     */
    public static final String SALE = "sale";
    public static final String PAYMENT = "payment";
    public static final String CREDIT_NOTE = "credit note";

    private final Integer id;
    private final Date date;
    private final String type;
    private final String folio;
    private final String clientName;
    private final String payCondition;
    private final BigDecimal total;

    public SalesDocument(Integer id, Date date, String type, String folio, String clientName, String payCondition,
            BigDecimal total) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.folio = folio;
        this.clientName = clientName;
        this.payCondition = payCondition;
        // A null total becomes zero so sums over documents never meet null. The other fields may
        // stay null.
        this.total = total == null ? BigDecimal.ZERO : total;
    }

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    /** SALE, PAYMENT o CREDIT_NOTE. */
    public String getType() {
        return type;
    }

    public String getFolio() {
        return folio;
    }

    public String getClientName() {
        return clientName;
    }

    /** Condicion de pago de la venta; vacia para pagos y notas. */
    public String getPayCondition() {
        return payCondition;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
