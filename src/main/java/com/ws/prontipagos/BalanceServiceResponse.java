package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for balanceServiceResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "balanceServiceResponse", propOrder = {
    "_return"
})
public class BalanceServiceResponse {

    // The field is called _return because return is a Java keyword; the annotation maps it back to
    // the element named return. It stays null when that element is absent.
    @XmlElement(name = "return")
    protected ResponseBalanceTO _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link ResponseBalanceTO }
     *     
     */
    public ResponseBalanceTO getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResponseBalanceTO }
     *     
     */
    public void setReturn(ResponseBalanceTO value) {
        this._return = value;
    }

}
