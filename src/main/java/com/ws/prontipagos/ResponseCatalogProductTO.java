/*
 * Holds the outcome of the catalogue call: a list of products followed by an optional error, bound
 * to XML straight from the fields.
 */
package com.ws.prontipagos;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Answer of obtainCatalogProducts: the products on sale, or an error. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseCatalogProductTO", propOrder = {
    "products",
    "errorResponseTO"
})
public class ResponseCatalogProductTO {

    // An entry of the list may appear in the XML as a nil element.
    @XmlElement(nillable = true)
    protected List<ProductWsTO> products;
    protected ErrorResponseTO errorResponseTO;

    /** The live list of products. */
    public List<ProductWsTO> getProducts() {
        // Created on first read, so callers never get null. They add to this list directly, since
        // there is no setter for it.
        if (products == null) {
            products = new ArrayList<ProductWsTO>();
        }
        return this.products;
    }

    public ErrorResponseTO getErrorResponseTO() {
        return errorResponseTO;
    }

    public void setErrorResponseTO(ErrorResponseTO value) {
        this.errorResponseTO = value;
    }

}
