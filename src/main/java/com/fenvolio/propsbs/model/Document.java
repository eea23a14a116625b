package com.fenvolio.propsbs.model;

import java.math.BigDecimal;
import java.util.Date;

/** Un documento por cobrar tal como lo muestra la tabla de saldos de clientes. */
public interface Document {

    Date getDate();

    String getClientName();

    String getObservation();

    String getSeries();

    Integer getDocumentId();

    String getSaleNumber();

    /** "sale" o "debit note" */
    String getType();

    /** Folio de la factura del documento, si esta facturado */
    String getBillLabel();

    /** Lo abonado */
    BigDecimal getAmount();

    BigDecimal getTotal();

    /**
     * What remains to collect; in CreditDocument, the total minus the amount paid.
     */
    BigDecimal getBalance();
}
