/*
 * Reads a stamped CFDI XML held as bytes and stores it as a Factura: either a bill for a client,
 * or a payment complement that pays an already stored bill. Both entry points parse the bytes
 * through root(), which accepts only a Comprobante root element. They then build the shared record
 * with base(), which rejects unstamped documents, UUIDs already loaded and issuers whose RFC is
 * not registered. Finally each entry point fills its own fields and persists in one transaction.
 */
package com.fenvolio.propsbs.document;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.xml.XmlReader;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.prefs.UserPreferences;

/**
 * Carga un CFDI timbrado fuera del programa: una factura de un cliente, o el REP (complemento de pago) de
 * una factura ya registrada.
 */
public class DocumentImporter {

    private final byte[] xml;
    private final UserPreferences settings;

    public DocumentImporter(ByteArrayOutputStream content, UserPreferences settings) {
        // The bytes are copied once here, so later writes to the stream do not reach the stored
        // XML; root() reparses this array on every call.
        this.xml = content.toByteArray();
        this.settings = settings;
    }

    /** Registra la factura (ingreso o egreso) del XML para el cliente. */
    public Factura importBill(Cliente client) throws AppException {
        Element root = root();
        String type = root.getAttribute("TipoDeComprobante");
        if (!"I".equals(type) && !"E".equals(type)) {
            throw new AppException("document is not a bill");
        }
        Factura bill = base(root);
        // Overrides the "ingress" default that base() sets.
        bill.setType("I".equals(type) ? "ingress" : "egress");
        bill.setCliente(client);
        bill.setTotal(new BigDecimal(root.getAttribute("Total")));
        // Any MetodoPago other than PPD, an absent one included, marks the bill paid on import.
        bill.setPaid(!"PPD".equals(root.getAttribute("MetodoPago")));
        AppContext.persistence.execute(em -> em.persist(bill));
        return bill;
    }

    /** Registra el REP del XML, que debe pagar la factura dada; si salda la factura la marca pagada. */
    public Factura importRep(Factura bill) throws AppException {
        Element root = root();
        if (!"P".equals(root.getAttribute("TipoDeComprobante"))) {
            throw new AppException("document is not a rep");
        }
        NodeList docs = root.getElementsByTagNameNS("*", "DoctoRelacionado");
        Element related = null;
        // The loop does not stop at the first match, so when several DoctoRelacionado carry the
        // bill's UUID (compared ignoring case) the last one is used.
        for (int i = 0; i < docs.getLength(); i++) {
            Element d = (Element) docs.item(i);
            if (d.getAttribute("IdDocumento").equalsIgnoreCase(bill.getUuid())) {
                related = d;
            }
        }
        if (related == null) {
            throw new AppException("rep does not pay the selected bill");
        }
        Factura rep = base(root);
        rep.setRep(true);
        rep.setPaid(true);
        rep.setCliente(bill.getCliente());
        rep.setTotal(BigDecimal.ZERO);
        String balance = related.getAttribute("ImpSaldoInsoluto");
        // An absent ImpSaldoInsoluto leaves the bill unpaid; only a balance whose signum is zero,
        // such as "0.00", settles it.
        boolean settled = !balance.isEmpty() && new BigDecimal(balance).signum() == 0;
        AppContext.persistence.execute(em -> {
            em.persist(rep);
            if (settled) {
                // The bill is looked up again inside the transaction so the paid flag is set on
                // the instance this transaction manages.
                em.find(Factura.class, bill.getId()).setPaid(true);
            }
        });
        return rep;
    }

    private Element root() throws AppException {
        Document doc = XmlReader.parse(xml);
        Element root = doc.getDocumentElement();
        if (!"Comprobante".equals(root.getLocalName())) {
            throw new AppException("document is not a cfdi");
        }
        return root;
    }

    /** Factura activa con serie, folio, fecha, UUID del timbre, emisor (RFC registrado) y el XML. */
    private Factura base(Element root) throws AppException {
        NodeList tfd = root.getElementsByTagNameNS("*", "TimbreFiscalDigital");
        if (tfd.getLength() == 0) {
            throw new AppException("document is not stamped");
        }
        String uuid = ((Element) tfd.item(0)).getAttribute("UUID");
        // The UUID of the first stamp is the duplicate key, checked before the issuer lookup.
        if (Factura.findByUuid(uuid) != null) {
            throw new AppException("document already loaded");
        }
        String issuerRfc = ((Element) root.getElementsByTagNameNS("*", "Emisor").item(0)).getAttribute("Rfc");
        Rfcs issuer = null;
        // Scans every registered Rfcs ignoring case; the last match wins.
        for (Rfcs r : Rfcs.findAll()) {
            if (r.getRfc() != null && r.getRfc().equalsIgnoreCase(issuerRfc)) {
                issuer = r;
            }
        }
        if (issuer == null) {
            throw new AppException("issuer rfc is not registered: " + issuerRfc);
        }
        Factura f = new Factura();
        f.setSeries(root.hasAttribute("Serie") ? root.getAttribute("Serie") : null);
        f.setFolio(root.getAttribute("Folio"));
        try {
            // Fecha is parsed without a zone, in the JVM default time zone; an unparseable value
            // falls back to the import time instead of failing.
            f.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(root.getAttribute("Fecha")));
        } catch (ParseException ex) {
            f.setDate(new Date());
        }
        f.setUuid(uuid);
        f.setStatus("active");
        f.setType("ingress");
        f.setXml(xml);
        f.setRfcs(issuer);
        // Branch and company come from the global AppContext, not from the client or the XML.
        f.setSucursal(AppContext.current.branch);
        f.setEmpresa(AppContext.current.company);
        return f;
    }
}
