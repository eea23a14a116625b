package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for sellServiceResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sellServiceResponse", propOrder = {
    "_return"
})
public class SellServiceResponse {

    // Named _return because return is a Java keyword; the annotation maps it to the return
    // element. It is null when the response carries no such element.
    @XmlElement(name = "return")
    protected TransactionResponseDto _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link TransactionResponseDto }
     *     
     */
    public TransactionResponseDto getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransactionResponseDto }
     *     
     */
    public void setReturn(TransactionResponseDto value) {
        this._return = value;
    }

}
