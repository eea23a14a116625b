package com.fenvolio.propsbs.report.envase;

import java.math.BigDecimal;
import java.util.Date;

/** Renglon del reporte de movimientos de envases (prestamos y devoluciones a clientes). */
public class Movement {

    private final Date date;
    private final String client;
    private final String product;
    private final String type;
    private final BigDecimal amount;
    private final String reference;

    public Movement(Date date, String client, String product, String type, BigDecimal amount, String reference) {
        this.date = date;
        this.client = client;
        this.product = product;
        this.type = type;
        // A null amount becomes zero so report totals can add every row directly.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        this.reference = reference;
    }

    public Date getDate() {
        return date;
    }

    public String getClient() {
        return client;
    }

    public String getProduct() {
        return product;
    }

    public String getType() {
        return type;
    }

    /** Cantidad de envases: positiva si el cliente se los lleva, negativa si los devuelve. */
    public BigDecimal getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }
}
