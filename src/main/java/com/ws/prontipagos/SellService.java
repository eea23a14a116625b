package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sellService complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sellService", propOrder = {
        "amount",
        "reference",
        "sku",
        "clientReference"
})
public class SellService {

    // amount is a Double, and binary floating point cannot hold most decimal amounts exactly; for
    // example, 0.1 + 0.2 gives 0.30000000000000004. The catalog price arrives as BigDecimal.
    protected Double amount;
    protected String reference;
    protected String sku;
    // clientReference is a String here but an int in CheckStatusService. Only a value that parses
    // as an int, at most 2147483647, can later be passed to checkStatus.
    protected String clientReference;

    /**
     * Gets the value of the amount property.
     *
     * @return
     *     possible object is
     *     {@link Double }
     *
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value
     *     allowed object is
     *     {@link Double }
     *
     */
    public void setAmount(Double value) {
        this.amount = value;
    }

    /**
     * Gets the value of the reference property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getReference() {
        return reference;
    }

    /**
     * Sets the value of the reference property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setReference(String value) {
        this.reference = value;
    }

    /**
     * Gets the value of the sku property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSku() {
        return sku;
    }

    /**
     * Sets the value of the sku property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSku(String value) {
        this.sku = value;
    }

    /**
     * Gets the value of the clientReference property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClientReference() {
        return clientReference;
    }

    /**
     * Sets the value of the clientReference property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClientReference(String value) {
        this.clientReference = value;
    }

}
