/*
 * Abstract JAXB base for the dto schema type; @XmlSeeAlso makes JAXB also load
 * ReferencesProductsTO and TransactionResponseTO whenever Dto is bound.
 */
package com.ws.prontipagos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dto complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dto")
@XmlSeeAlso({
    ReferencesProductsTO.class,
    TransactionResponseTO.class
})
public abstract class Dto {


}
