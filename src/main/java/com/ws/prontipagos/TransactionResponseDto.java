/*
 * Holds the outcome of the sale call: the new transaction's id and status, or an error. They are
 * written as three XML elements in the propOrder order.
 */
package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Answer of sellService: the sale's transaction id and status, or its error. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transactionResponseDto", propOrder = {
    "transactionId",
    "statusTransaction",
    "errorResponseTO"
})
public class TransactionResponseDto {

    // The example client passes this id to the status call to check the same sale.
    protected String transactionId;
    protected String statusTransaction;
    // When set, the example client treats the sale as failed and does not use the other two
    // fields.
    protected ErrorResponseTO errorResponseTO;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    public String getStatusTransaction() {
        return statusTransaction;
    }

    public void setStatusTransaction(String value) {
        this.statusTransaction = value;
    }

    public ErrorResponseTO getErrorResponseTO() {
        return errorResponseTO;
    }

    public void setErrorResponseTO(ErrorResponseTO value) {
        this.errorResponseTO = value;
    }

}
