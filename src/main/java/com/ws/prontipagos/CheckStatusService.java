package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for checkStatusService complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkStatusService", propOrder = {
    "transactionId",
    "clientReference"
})
public class CheckStatusService {

    // Elements are written in propOrder, transactionId first and then clientReference, whatever
    // order the fields are declared in.
    protected String transactionId;
    // clientReference is a primitive int here, so it is never null and defaults to 0 when unset.
    // SellService carries the same name as a String.
    protected int clientReference;

    /**
     * Gets the value of the transactionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Sets the value of the transactionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    /**
     * Gets the value of the clientReference property.
     * 
     */
    public int getClientReference() {
        return clientReference;
    }

    /**
     * Sets the value of the clientReference property.
     * 
     */
    public void setClientReference(int value) {
        this.clientReference = value;
    }

}
