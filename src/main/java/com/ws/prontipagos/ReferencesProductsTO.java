package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for referencesProductsTO complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referencesProductsTO", propOrder = {
    "alterUser",
    "alteredDate",
    "confirmation",
    "createDate",
    "createUser",
    "id",
    "productId",
    "reference",
    "regex",
    "type"
})
public class ReferencesProductsTO
    extends Dto
{

    // The class extends Dto, so it binds wherever Dto is expected. All numeric fields are Long
    // wrappers, so any element omitted from the response stays null rather than zero.
    protected Long alterUser;
    // XMLGregorianCalendar keeps the dateTime value as sent, including a timezone offset when
    // present and none when absent; converting it to another date type must handle both cases.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar alteredDate;
    // confirmation is held as a Long. Nothing in this class interprets its value.
    protected Long confirmation;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar createDate;
    protected Long createUser;
    // id is null until the service supplies one. Equality is not overridden, so two instances with
    // the same id are still different objects.
    protected Long id;
    // productId is a plain number. No link to a ProductWsTO object is kept, and ProductWsTO has no
    // numeric id, only sku.
    protected Long productId;
    // reference and type are free text. Nothing here checks them against regex or against each
    // other.
    protected String reference;
    // regex is held as plain text. This class never compiles or applies it, so an invalid pattern
    // only surfaces where some caller compiles it.
    protected String regex;
    protected String type;

    /**
     * Gets the value of the alterUser property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getAlterUser() {
        return alterUser;
    }

    /**
     * Sets the value of the alterUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setAlterUser(Long value) {
        this.alterUser = value;
    }

    /**
     * Gets the value of the alteredDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAlteredDate() {
        return alteredDate;
    }

    /**
     * Sets the value of the alteredDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAlteredDate(XMLGregorianCalendar value) {
        this.alteredDate = value;
    }

    /**
     * Gets the value of the confirmation property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getConfirmation() {
        return confirmation;
    }

    /**
     * Sets the value of the confirmation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setConfirmation(Long value) {
        this.confirmation = value;
    }

    /**
     * Gets the value of the createDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreateDate() {
        return createDate;
    }

    /**
     * Sets the value of the createDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreateDate(XMLGregorianCalendar value) {
        this.createDate = value;
    }

    /**
     * Gets the value of the createUser property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getCreateUser() {
        return createUser;
    }

    /**
     * Sets the value of the createUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCreateUser(Long value) {
        this.createUser = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setId(Long value) {
        this.id = value;
    }

    /**
     * Gets the value of the productId property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getProductId() {
        return productId;
    }

    /**
     * Sets the value of the productId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setProductId(Long value) {
        this.productId = value;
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
     * Gets the value of the regex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegex() {
        return regex;
    }

    /**
     * Sets the value of the regex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegex(String value) {
        this.regex = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
