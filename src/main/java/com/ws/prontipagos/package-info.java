/**
 * Places the XML elements of the package's JAXB types in the one namespace declared here.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://prontipagos.ws.com")
package com.ws.prontipagos;
