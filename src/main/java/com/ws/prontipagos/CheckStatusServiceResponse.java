package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for checkStatusServiceResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkStatusServiceResponse", propOrder = {
    "_return"
})
public class CheckStatusServiceResponse {

    // Named _return because return is a Java keyword; the annotation maps it to the return
    // element. It is null when the response carries no such element.
    @XmlElement(name = "return")
    protected TransactionResponseTO _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link TransactionResponseTO }
     *     
     */
    public TransactionResponseTO getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransactionResponseTO }
     *     
     */
    public void setReturn(TransactionResponseTO value) {
        this._return = value;
    }

}
