package com.fenvolio.propsbs.billing.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import com.fenvolio.common.error.AppException;

/** Lee un XML (CFDI, acuse de cancelacion) a un documento DOM, con espacios y namespaces. */
public final class XmlReader {

    private XmlReader() {
    }

    public static Document parse(byte[] xml) throws AppException {
        if (xml == null) {
            throw new AppException("document has no xml");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets callers find CFDI elements by namespace URI.
            factory.setNamespaceAware(true);
            // Any DOCTYPE is rejected, so no external entity is ever resolved; such a document
            // ends up as "invalid xml".
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new AppException("invalid xml", ex);
        }
    }
}
