/*
 * Parses a supplier's CFDI invoice XML and turns each Concepto element into an InvoiceItem
 * carrying its SAT codes, amounts and summed transferred taxes. The constructor parses the
 * buffered bytes once, and getItems reads the tree it keeps.
 */
package com.fenvolio.propsbs.invoice;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.xml.XmlReader;
import com.fenvolio.propsbs.invoice.model.InvoiceItem;

/** Lee los conceptos de la factura XML (CFDI) de un proveedor. */
public class InvoiceXmlReader {

    private final Document xml;

    public InvoiceXmlReader(ByteArrayOutputStream content) throws AppException {
        xml = XmlReader.parse(content.toByteArray());
    }

    /** Un renglon por Concepto, con sus impuestos trasladados. */
    public List<InvoiceItem> getItems() {
        List<InvoiceItem> items = new ArrayList<>();
        // The "*" namespace lets Concepto be found under any prefix, at any depth, in document
        // order.
        NodeList concepts = xml.getElementsByTagNameNS("*", "Concepto");
        for (int i = 0; i < concepts.getLength(); i++) {
            Element c = (Element) concepts.item(i);
            NodeList taxes = c.getElementsByTagNameNS("*", "Traslado");
            // Stays null when the concept has no Traslado, so an item without transferred taxes
            // differs from one whose taxes add up to zero.
            BigDecimal tax = null;
            for (int t = 0; t < taxes.getLength(); t++) {
                BigDecimal amount = number((Element) taxes.item(t), "Importe");
                // Traslado amounts of 16.00 and 1.60 give a tax of 17.60.
                tax = tax == null ? amount : tax.add(amount);
            }
            items.add(new InvoiceItem(c.getAttribute("NoIdentificacion"), c.getAttribute("Descripcion"),
                    c.getAttribute("ClaveProdServ"), c.getAttribute("ClaveUnidad"), number(c, "Cantidad"),
                    number(c, "ValorUnitario"), number(c, "Importe"), tax));
        }
        return items;
    }

    private static BigDecimal number(Element e, String attribute) {
        String value = e.getAttribute(attribute);
        // An absent or empty attribute reads as zero; any other non-numeric text throws
        // NumberFormatException out of getItems.
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }
}
