package com.ws.prontipagos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for productWsTO complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "productWsTO", propOrder = {
    "description",
    "fixedFee",
    "price",
    "productName",
    "referencesProductsList",
    "sku"
})
public class ProductWsTO {

    protected String description;
    // fixedFee is a primitive boolean, so an absent element reads as false; false and missing
    // cannot be told apart.
    protected boolean fixedFee;
    // price is a BigDecimal, kept exact as sent, and is null when the element is omitted.
    protected BigDecimal price;
    protected String productName;
    // nillable lets each item arrive as an explicit nil element, so the list may hold null
    // entries. There is no setter; changes go through the list the getter returns.
    @XmlElement(nillable = true)
    protected List<ReferencesProductsTO> referencesProductsList;
    // sku is the only identifier a product carries here. ReferencesProductsTO points to products
    // by a numeric productId instead.
    protected String sku;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the fixedFee property.
     * 
     */
    public boolean getFixedFee() {
        return fixedFee;
    }

    /**
     * Sets the value of the fixedFee property.
     * 
     */
    public void setFixedFee(boolean value) {
        this.fixedFee = value;
    }

    /**
     * Gets the value of the price property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    /**
     * Gets the value of the productName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the value of the productName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductName(String value) {
        this.productName = value;
    }

    /**
     * Gets the value of the referencesProductsList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the referencesProductsList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReferencesProductsList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReferencesProductsTO }
     * 
     * 
     */
    public List<ReferencesProductsTO> getReferencesProductsList() {
        // Created lazily so callers never receive null. An absent list and an empty list both come
        // back as the same empty, mutable list.
        if (referencesProductsList == null) {
            referencesProductsList = new ArrayList<ReferencesProductsTO>();
        }
        return this.referencesProductsList;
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

}
