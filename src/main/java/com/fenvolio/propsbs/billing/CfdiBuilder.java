/*
 * Builds an unsigned CFDI 4.0 XML in memory. The constructor writes the Comprobante header,
 * Emisor, Receptor and an empty Conceptos. Calls to concept() or payment() then append lines, and
 * concept() also adds to the builder's subtotal, discount and per-rate IEPS and IVA totals.
 * global() and related() can run at any point and place their nodes ahead of Emisor. build() must
 * come last: it writes SubTotal, Descuento, Total and the summary Impuestos from those totals,
 * then serializes the DOM to UTF-8 bytes. A type of "P" switches the header to the payment
 * variant, whose total is zero.
 */
package com.fenvolio.propsbs.billing;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.taxes.TaxBreakdown;

/**
 * Arma el XML de un CFDI 4.0 en su forma mas simple: Comprobante, Emisor, Receptor, Conceptos con sus
 * traslados (IVA, IEPS) e Impuestos; opcionalmente InformacionGlobal, CfdiRelacionados y el complemento de
 * pagos 2.0 (REP). Sin sello: lo timbra el PAC.
 */
public class CfdiBuilder {

    public static final String CFDI = "http://www.sat.gob.mx/cfd/4";
    public static final String PAGO20 = "http://www.sat.gob.mx/Pagos20";
    /**
     * Tax codes written into each Traslado's Impuesto attribute, both per line and in the summary
     * block.
     */
    public static final String IVA = "002";
    public static final String IEPS = "003";

    /**
     * The document and its two anchors: root receives header attributes and top-level nodes, and
     * conceptos collects every line from concept() and payment().
     */
    private final Document doc;
    private final Element root;
    private final Element conceptos;
    /**
     * Running totals fed by concept() and read by getTotal() and build(); they start at zero, so a
     * builder with no lines reports 0.00.
     */
    private BigDecimal subTotal = BigDecimal.ZERO;
    private BigDecimal discountTotal = BigDecimal.ZERO;
    private BigDecimal ivaTotal = BigDecimal.ZERO;
    private BigDecimal iepsTotal = BigDecimal.ZERO;
    private BigDecimal ivaBase = BigDecimal.ZERO;
    private BigDecimal iepsBase = BigDecimal.ZERO;
    private BigDecimal iepsRate = BigDecimal.ZERO;
    /**
     * Per-rate accumulators mapping a rate to {base, amount}; the TreeMap keeps rates ascending,
     * so the summary Traslados come out sorted, e.g. 0.080000 before 0.160000.
     */
    private final Map<BigDecimal, BigDecimal[]> iepsByRate = new TreeMap<>();
    private final Map<BigDecimal, BigDecimal[]> ivaByRate = new TreeMap<>();
    /**
     * True when type is "P"; it sets Moneda to XXX, drops FormaPago and MetodoPago, fixes UsoCFDI
     * and forces the total to zero.
     */
    private final boolean payment;

    /**
     * @param type "I" ingreso, "E" egreso, "P" pago
     * @param paymentForm clave de forma de pago (no va en un REP)
     * @param paymentMethod "PUE" o "PPD" (no va en un REP)
     */
    public CfdiBuilder(String type, String serie, String folio, Date date, String paymentForm, String paymentMethod,
            Rfcs issuer, String receiverRfc, String receiverName, String receiverZip, String receiverRegime, String cfdiUse)
            throws AppException {
        // A null issuer is rejected before any XML is built, because Rfc and LugarExpedicion come
        // from it.
        if (issuer == null) {
            throw new AppException("not specified rfc");
        }
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            throw new AppException("cant build xml", ex);
        }
        payment = "P".equals(type);
        root = doc.createElementNS(CFDI, "cfdi:Comprobante");
        doc.appendChild(root);
        root.setAttribute("Version", "4.0");
        if (serie != null) {
            root.setAttribute("Serie", serie);
        }
        root.setAttribute("Folio", folio);
        // Local time with no offset, formatted in the JVM default time zone.
        root.setAttribute("Fecha", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
        root.setAttribute("TipoDeComprobante", type);
        root.setAttribute("Moneda", payment ? "XXX" : "MXN");
        root.setAttribute("Exportacion", "01");
        // Null or blank values fall back through nz(), so LugarExpedicion becomes 00000 when the
        // issuer has no postal code.
        root.setAttribute("LugarExpedicion", nz(issuer.getPostalCode(), "00000"));
        if (!payment) {
            // PPD overrides any given form with 99; otherwise a missing form defaults to 01 and a
            // missing method to PUE.
            root.setAttribute("FormaPago", "PPD".equals(paymentMethod) ? "99" : nz(paymentForm, "01"));
            root.setAttribute("MetodoPago", nz(paymentMethod, "PUE"));
        }
        Element emisor = add(root, "cfdi:Emisor");
        emisor.setAttribute("Rfc", issuer.getRfc());
        emisor.setAttribute("Nombre", nz(issuer.getBusinessName(), issuer.getRfc()));
        // A missing regime object and a blank regime code both fall back to 601.
        emisor.setAttribute("RegimenFiscal", issuer.getTaxRegime() == null ? "601" : nz(issuer.getTaxRegime().getCode(), "601"));
        Element receptor = add(root, "cfdi:Receptor");
        // Each missing receiver field gets a default; the receiver zip falls back to the issuer's
        // postal code, then to 00000.
        receptor.setAttribute("Rfc", nz(receiverRfc, "XAXX010101000"));
        receptor.setAttribute("Nombre", nz(receiverName, "PUBLICO EN GENERAL"));
        receptor.setAttribute("DomicilioFiscalReceptor", nz(receiverZip, nz(issuer.getPostalCode(), "00000")));
        receptor.setAttribute("RegimenFiscalReceptor", nz(receiverRegime, "616"));
        receptor.setAttribute("UsoCFDI", payment ? "CP01" : nz(cfdiUse, "S01"));
        // Created empty so concept() and payment() can append to it; it stays the last child until
        // payment() appends Complemento or build() appends Impuestos.
        conceptos = add(root, "cfdi:Conceptos");
    }

    /** InformacionGlobal de la factura global (periodicidad, meses, anio); va antes del emisor. */
    public CfdiBuilder global(String period, String months, int year) {
        Element info = doc.createElementNS(CFDI, "cfdi:InformacionGlobal");
        info.setAttribute("Periodicidad", period);
        info.setAttribute("Meses", months);
        info.setAttribute("Año", String.valueOf(year));
        // Inserted as the first child, so it precedes CfdiRelacionados and Emisor whichever of
        // global() and related() runs first.
        root.insertBefore(info, root.getFirstChild());
        return this;
    }

    /** Relaciona el CFDI con otro (tipo de relacion del SAT, p. ej. 04 sustitucion). */
    public CfdiBuilder related(String relationType, String uuid) {
        // A null or blank UUID adds nothing, so callers can pass an optional replacement UUID
        // straight through.
        if (uuid == null || uuid.isBlank()) {
            return this;
        }
        Element rel = doc.createElementNS(CFDI, "cfdi:CfdiRelacionados");
        rel.setAttribute("TipoRelacion", relationType);
        Element r = doc.createElementNS(CFDI, "cfdi:CfdiRelacionado");
        r.setAttribute("UUID", uuid.trim());
        rel.appendChild(r);
        // Placed just before Emisor and after any InformacionGlobal; each call adds its own
        // CfdiRelacionados block.
        root.insertBefore(rel, root.getElementsByTagNameNS(CFDI, "Emisor").item(0));
        return this;
    }

    /**
     * Agrega un concepto: el importe {@code total} trae los impuestos incluidos, que se desglosan con
     * {@code taxes}.
     */
    public CfdiBuilder concept(String satCode, String code, BigDecimal quantity, String unitCode, String description,
            TaxBreakdown taxes) {
        // Same as the discounted form with a zero discount, so no Descuento attribute is written.
        return concept(satCode, code, quantity, unitCode, description, taxes, BigDecimal.ZERO);
    }

    /**
     * Agrega un concepto con descuento: {@code taxes} desglosa el importe ya descontado y {@code discount} (impuestos
     * incluidos) va sin impuestos en Descuento; el Importe es la base mas el descuento.
     */
    public CfdiBuilder concept(String satCode, String code, BigDecimal quantity, String unitCode, String description,
            TaxBreakdown taxes, BigDecimal discount) {
        // Line base rounded to cents; this rounded value feeds Importe, the Traslado bases and the
        // running totals.
        BigDecimal base = taxes.getBase().setScale(2, RoundingMode.HALF_UP);
        // Strips both taxes from the tax-included discount: with an IEPS rate of 0 and an IVA rate
        // of 0.16, a discount of 116 gives 116 / 1.16 = 100.00.
        BigDecimal off = discount.divide(BigDecimal.ONE.add(taxes.getIepsRate()).multiply(BigDecimal.ONE.add(taxes.getIvaRate())), 2, RoundingMode.HALF_UP);
        Element c = add(conceptos, "cfdi:Concepto");
        c.setAttribute("ClaveProdServ", nz(satCode, "01010101"));
        if (code != null) {
            c.setAttribute("NoIdentificacion", code);
        }
        // Trailing zeros are dropped, e.g. 2.500 becomes 2.5 and 2.000 becomes 2.
        c.setAttribute("Cantidad", quantity.stripTrailingZeros().toPlainString());
        c.setAttribute("ClaveUnidad", nz(unitCode, "H87"));
        c.setAttribute("Descripcion", nz(description, "-"));
        // Uses the unrounded base plus the discount, divided by quantity at six places: base 200
        // and discount 100 over quantity 2 give 150.000000. A zero quantity makes divide throw
        // ArithmeticException.
        c.setAttribute("ValorUnitario", taxes.getBase().add(off).divide(quantity, 6, RoundingMode.HALF_UP).toPlainString());
        // Importe is the pre-discount amount, so base 200 plus 100 off gives 300.00, and the
        // Descuento below brings it back to 200.
        c.setAttribute("Importe", base.add(off).toPlainString());
        if (off.signum() > 0) {
            c.setAttribute("Descuento", money(off));
        }
        // A line counts as taxed if either rate is positive; a rate of zero or below adds no
        // Traslado for that tax.
        boolean taxed = taxes.getIvaRate().signum() > 0 || taxes.getIepsRate().signum() > 0;
        c.setAttribute("ObjetoImp", taxed ? "02" : "01");
        // SubTotal sums pre-discount amounts; getTotal() later subtracts discountTotal, so the
        // discount is not counted twice.
        subTotal = subTotal.add(base).add(off);
        discountTotal = discountTotal.add(off);
        if (taxed) {
            Element traslados = add(add(c, "cfdi:Impuestos"), "cfdi:Traslados");
            if (taxes.getIepsRate().signum() > 0) {
                // The IEPS Traslado uses the plain rounded line base.
                traslado(traslados, base, IEPS, taxes.getIepsRate(), taxes.getIeps());
                iepsTotal = iepsTotal.add(taxes.getIeps().setScale(2, RoundingMode.HALF_UP));
                iepsBase = iepsBase.add(base);
                iepsRate = taxes.getIepsRate();
                sum(iepsByRate, taxes.getIepsRate(), base, taxes.getIeps().setScale(2, RoundingMode.HALF_UP));
            }
            if (taxes.getIvaRate().signum() > 0) {
                // IVA is charged on the base plus the rounded IEPS: base 100 with IEPS of 8.00
                // gives an IVA base of 108.00.
                BigDecimal ivaB = base.add(taxes.getIeps().setScale(2, RoundingMode.HALF_UP));
                traslado(traslados, ivaB, IVA, taxes.getIvaRate(), taxes.getIva());
                ivaTotal = ivaTotal.add(taxes.getIva().setScale(2, RoundingMode.HALF_UP));
                ivaBase = ivaBase.add(ivaB);
                sum(ivaByRate, taxes.getIvaRate(), ivaB, taxes.getIva().setScale(2, RoundingMode.HALF_UP));
            }
        }
        return this;
    }

    /** Complemento de pagos 2.0 por el pago de un documento (ImpPagado sobre ImpSaldoAnt). */
    public CfdiBuilder payment(Date date, String paymentForm, BigDecimal amount, String documentUuid, String docSerie,
            String docFolio, int partiality, BigDecimal previousBalance) {
        // A payment CFDI carries one zero-valued placeholder line with fixed codes; it bypasses
        // concept(), so all totals stay zero.
        Element c = add(conceptos, "cfdi:Concepto");
        c.setAttribute("ClaveProdServ", "84111506");
        c.setAttribute("Cantidad", "1");
        c.setAttribute("ClaveUnidad", "ACT");
        c.setAttribute("Descripcion", "Pago");
        c.setAttribute("ValorUnitario", "0");
        c.setAttribute("Importe", "0");
        c.setAttribute("ObjetoImp", "01");
        // Complemento is appended after Conceptos; build() later inserts Impuestos ahead of it if
        // any tax was charged.
        Element comp = add(root, "cfdi:Complemento");
        Element pagos = doc.createElementNS(PAGO20, "pago20:Pagos");
        pagos.setAttribute("Version", "2.0");
        comp.appendChild(pagos);
        Element tot = doc.createElementNS(PAGO20, "pago20:Totales");
        // The same amount fills MontoTotalPagos, Monto and ImpPagado, because the complement
        // covers one payment of one document.
        tot.setAttribute("MontoTotalPagos", money(amount));
        pagos.appendChild(tot);
        Element pago = doc.createElementNS(PAGO20, "pago20:Pago");
        pago.setAttribute("FechaPago", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
        pago.setAttribute("FormaDePagoP", nz(paymentForm, "01"));
        pago.setAttribute("MonedaP", "MXN");
        pago.setAttribute("TipoCambioP", "1");
        pago.setAttribute("Monto", money(amount));
        pagos.appendChild(pago);
        Element docto = doc.createElementNS(PAGO20, "pago20:DoctoRelacionado");
        docto.setAttribute("IdDocumento", documentUuid);
        if (docSerie != null) {
            docto.setAttribute("Serie", docSerie);
        }
        docto.setAttribute("Folio", docFolio);
        docto.setAttribute("MonedaDR", "MXN");
        docto.setAttribute("EquivalenciaDR", "1");
        docto.setAttribute("NumParcialidad", String.valueOf(partiality));
        docto.setAttribute("ImpSaldoAnt", money(previousBalance));
        docto.setAttribute("ImpPagado", money(amount));
        // Balance left after this payment: a previous balance of 1000 and an amount of 400 give
        // 600.00.
        docto.setAttribute("ImpSaldoInsoluto", money(previousBalance.subtract(amount)));
        docto.setAttribute("ObjetoImpDR", "01");
        pago.appendChild(docto);
        return this;
    }

    /** El total del comprobante (subtotal menos descuento mas traslados). */
    public BigDecimal getTotal() {
        // Pre-discount subtotal minus discount plus both tax totals, e.g. 300 - 100 + 32 + 0 =
        // 232.00; always zero for type P.
        return payment ? BigDecimal.ZERO : subTotal.subtract(discountTotal).add(ivaTotal).add(iepsTotal).setScale(2, RoundingMode.HALF_UP);
    }

    /** Cierra el comprobante (totales e impuestos) y lo devuelve en UTF-8. */
    public byte[] build() throws AppException {
        // Header totals are set here rather than per line because they depend on every concept()
        // call having already run.
        root.setAttribute("SubTotal", money(subTotal));
        // Descuento is written only when some line had a positive discount.
        if (discountTotal.signum() > 0) {
            root.setAttribute("Descuento", money(discountTotal));
        }
        root.setAttribute("Total", money(getTotal()));
        // The summary Impuestos block is added only when some tax was charged; IEPS entries come
        // before IVA, each in ascending rate order.
        if (ivaTotal.signum() > 0 || iepsTotal.signum() > 0) {
            Element imp = doc.createElementNS(CFDI, "cfdi:Impuestos");
            // Sum of the already-rounded IVA and IEPS totals, so it matches the per-line amounts
            // added up.
            imp.setAttribute("TotalImpuestosTrasladados", money(ivaTotal.add(iepsTotal)));
            Element tr = add(imp, "cfdi:Traslados");
            if (iepsTotal.signum() > 0) {
                for (Map.Entry<BigDecimal, BigDecimal[]> e : iepsByRate.entrySet()) {
                    traslado(tr, e.getValue()[0], IEPS, e.getKey(), e.getValue()[1]);
                }
            }
            if (ivaTotal.signum() > 0) {
                for (Map.Entry<BigDecimal, BigDecimal[]> e : ivaByRate.entrySet()) {
                    traslado(tr, e.getValue()[0], IVA, e.getKey(), e.getValue()[1]);
                }
            }
            // Impuestos must sit before Complemento when payment() created one; otherwise it goes
            // last, after Conceptos.
            Element comp = (Element) root.getElementsByTagNameNS(CFDI, "Complemento").item(0);
            if (comp != null) {
                root.insertBefore(imp, comp);
            } else {
                root.appendChild(imp);
            }
        }
        try {
            // Identity transform of the DOM with UTF-8 encoding and indentation; any transformer
            // failure becomes an AppException.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (javax.xml.transform.TransformerException ex) {
            throw new AppException("cant build xml", ex);
        }
    }

    /**
     * Writes one Traslado under parent, with the rate at six decimals (0.16 becomes 0.160000) and
     * the base and amount at two.
     */
    private void traslado(Element parent, BigDecimal base, String tax, BigDecimal rate, BigDecimal amount) {
        Element t = add(parent, "cfdi:Traslado");
        t.setAttribute("Base", money(base));
        t.setAttribute("Impuesto", tax);
        t.setAttribute("TipoFactor", "Tasa");
        t.setAttribute("TasaOCuota", rate.setScale(6, RoundingMode.HALF_UP).toPlainString());
        t.setAttribute("Importe", money(amount));
    }

    /**
     * Every element made here is in the CFDI namespace, which is why payment complement nodes are
     * created separately with PAGO20.
     */
    private Element add(Element parent, String name) {
        Element e = doc.createElementNS(CFDI, name);
        parent.appendChild(e);
        return e;
    }

    /**
     * Adds base and amount into the rate's {base, amount} pair, creating the pair at zero on first
     * use.
     */
    private static void sum(Map<BigDecimal, BigDecimal[]> byRate, BigDecimal rate, BigDecimal base, BigDecimal amount) {
        BigDecimal[] v = byRate.computeIfAbsent(rate, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        v[0] = v[0].add(base);
        v[1] = v[1].add(amount);
    }

    /**
     * Two decimals, rounding half up: 1.005 gives 1.01 and 7 gives 7.00.
     */
    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Null or whitespace-only values take the default, so an empty string never reaches an
     * attribute through nz().
     */
    private static String nz(String v, String dflt) {
        return v == null || v.isBlank() ? dflt : v;
    }
}
