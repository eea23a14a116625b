package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for obtainCatalogProductsResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "obtainCatalogProductsResponse", propOrder = {
    "_return"
})
public class ObtainCatalogProductsResponse {

    // Named _return because return is a Java keyword; the annotation maps it to the return
    // element. It is null when the response leaves that element out entirely.
    @XmlElement(name = "return")
    protected ResponseCatalogProductTO _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link ResponseCatalogProductTO }
     *     
     */
    public ResponseCatalogProductTO getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResponseCatalogProductTO }
     *     
     */
    public void setReturn(ResponseCatalogProductTO value) {
        this._return = value;
    }

}
