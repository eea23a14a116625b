/*
 * Builds, stamps and cancels CFDI documents: bills typed line by line or made from saved sales,
 * and payment complements (REP) for PPD bills. A bill being captured lives in current and details
 * from newFactura, through addDetail and the setters, until generate stamps it through CfdiIssuer
 * and clears both. The constructor that takes a Factura sets bill, which cancel(...) and execute()
 * act on. Each payment is a pago row linked through factura_pago to both the paid bill and its
 * REP; the paid sum, the partiality count and the reopening after a REP cancellation all come from
 * those links.
 */
package com.fenvolio.propsbs.billing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FacturaDet;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.taxes.TaxBreakdown;
import com.fenvolio.propsbs.types.CashPaymentKind;

/**
 * Factura libre (conceptos capturados a mano), su cancelacion, y el complemento de pago (REP) de una
 * factura PPD.
 */
public class BillRepGenerator {

    /** Serie de las facturas libres y de los REP. */
    public static final String BILL_SERIES = "F";
    public static final String REP_SERIES = "P";
    /**
     * Rate applied to taxed products in computeTaxes; IEPS comes from each product instead.
     */
    static final BigDecimal IVA_RATE = new BigDecimal("0.16");
    /**
     * Appended to every concept's description in the XML when resicoLegend is set.
     */
    static final String RESICO_LEGEND = "Regimen Simplificado de Confianza";

    private final Session session;
    /**
     * The existing document that cancel(...) and execute() act on; with the session-only
     * constructor it stays null and both throw.
     */
    private Factura bill;
    /**
     * Bill being captured: null until newFactura, and again after generate, cancel or reset.
     */
    private Factura current;
    /**
     * Last REP issued by generateRep, returned by getRep.
     */
    private Factura rep;
    /**
     * Concepts of current; getDetails hands out copies, so the list changes only through
     * addDetail, removeDetail and reset.
     */
    private final List<FacturaDet> details = new ArrayList<>();
    private boolean resicoLegend;
    /**
     * Only "PPD" leaves a generated bill unpaid; the PUE default marks it paid.
     */
    private String paymentMethod = "PUE";
    /**
     * When set, it overrides the client's own CFDI use in generate.
     */
    private CatUsoCfdi cfdiUse;

    public BillRepGenerator(Session session) {
        this.session = session;
    }

    /** Sobre una factura existente (cancelarla, pagarla con un REP). */
    public BillRepGenerator(Factura bill, Session session) {
        this.session = session;
        this.bill = bill;
    }

    // ------------------------------------------------------------------ factura libre

    /** Empieza una factura para el cliente, emitida por el RFC. */
    public Factura newFactura(boolean hideQuantities, Cliente client, Rfcs issuer) throws AppException {
        if (client == null) {
            throw new AppException("select client");
        }
        // Any earlier concepts are dropped, and the folio is passed as null because generate draws
        // it at stamping time.
        details.clear();
        current = CfdiIssuer.newBill(session, BILL_SERIES, null, new Date(), issuer);
        current.setCliente(client);
        return current;
    }

    public Factura getCurrent() {
        return current;
    }

    public List<FacturaDet> getDetails() {
        return new ArrayList<>(details);
    }

    /** Agrega un concepto del producto, a ese precio unitario (impuestos incluidos). */
    public FacturaDet addDetail(BigDecimal price, BigDecimal quantity, Producto product) throws AppException {
        if (current == null) {
            throw new AppException("select client");
        }
        if (product == null) {
            throw new AppException("select product");
        }
        if (price == null || price.signum() <= 0) {
            throw new AppException("indicate a valid price");
        }
        // A missing or non-positive quantity becomes 1 here instead of failing, unlike
        // setQuantity.
        FacturaDet d = new FacturaDet(current, product, quantity == null || quantity.signum() <= 0 ? BigDecimal.ONE : quantity, price);
        details.add(d);
        return d;
    }

    public void removeDetail(FacturaDet detail) {
        details.remove(detail);
    }

    public void setDescription(String description, FacturaDet detail) {
        // Blank text keeps the current description.
        if (description != null && !description.isBlank()) {
            detail.setDescription(description.trim());
        }
    }

    public void setQuantity(BigDecimal quantity, FacturaDet detail) throws AppException {
        if (quantity == null || quantity.signum() <= 0) {
            throw new AppException("indicate a valid quantity");
        }
        detail.setQuantity(quantity);
    }

    public void setPrice(BigDecimal price, FacturaDet detail) throws AppException {
        if (price == null || price.signum() <= 0) {
            throw new AppException("indicate a valid price");
        }
        detail.setUnitPrice(price);
    }

    /** La leyenda del RESICO (retencion de ISR de personas fisicas) va en la descripcion de los conceptos. */
    public void setResicoLegend(boolean resicoLegend) {
        this.resicoLegend = resicoLegend;
    }

    /** Metodo de pago (PUE / PPD) y uso del CFDI. */
    public void configure(String paymentMethod, CatUsoCfdi cfdiUse) {
        // Uppercasing lets "ppd" match the check in generate; null falls back to PUE.
        this.paymentMethod = paymentMethod == null ? "PUE" : paymentMethod.toUpperCase();
        this.cfdiUse = cfdiUse;
    }

    /** Arma, timbra y guarda la factura; queda lista otra. */
    public Factura generate(String paymentForm, String observations) throws AppException {
        if (current == null || details.isEmpty()) {
            throw new AppException("nothing to bill");
        }
        Cliente c = current.getCliente();
        // Folio and date are set only now, when the bill is stamped, not when capture began.
        current.setFolio(CfdiIssuer.nextFolio(BILL_SERIES));
        current.setDate(new Date());
        // The receiver name falls back to the client's name when there is no fiscal name, and the
        // CFDI use from configure wins over the client's.
        CfdiBuilder b = new CfdiBuilder("I", BILL_SERIES, current.getFolio(), current.getDate(), paymentForm, paymentMethod,
                current.getRfcs(), c.getRfc(), c.getFiscalName() == null ? c.getName() : c.getFiscalName(),
                c.getFiscalPostalCode(), c.getTaxRegime() == null ? null : c.getTaxRegime().getCode(),
                cfdiUse != null ? cfdiUse.getCode() : c.getUsoCfdi() == null ? null : c.getUsoCfdi().getCode());
        for (FacturaDet d : details) {
            String text = d.getDescription();
            // The legend is added only to the XML text; the stored detail keeps its own
            // description.
            if (resicoLegend) {
                text = text + " - " + RESICO_LEGEND;
            }
            b.concept(CfdiIssuer.satCode(d.getProduct()), d.getCode(), d.getQuantity(), d.getUnit(), text, computeTaxes(d), d.getDiscount());
        }
        byte[] xml = b.build();
        current.setTotal(b.getTotal());
        current.setPaid(!"PPD".equals(paymentMethod));
        current.getDetails().addAll(details);
        Factura done = CfdiIssuer.stampAndSave(current, xml);
        // Clearing after a successful stamp leaves the generator ready for another bill; if
        // stamping throws, the capture is kept.
        current = null;
        details.clear();
        return done;
    }

    /**
     * Factura ventas guardadas del cliente: un concepto por linea con lo no devuelto. La opcion de facturacion de la
     * sucursal y los digitos de la cuenta no cambian el CFDI 4.0. Las ventas quedan facturadas (factura_venta).
     */
    public Factura generate(String billingOption, String lastDigits, String paymentForm, String paymentMethod,
            CatUsoCfdi cfdiUse, Cliente client, List<Venta> sales, Rfcs issuer) throws AppException {
        // Starts a fresh capture, discarding any previous one.
        newFactura(false, client, issuer);
        for (Venta sale : sales) {
            for (VentaDet line : VentaDet.findBySale(sale)) {
                // Lines with no available (unreturned) quantity are skipped.
                if (line.getAvailableQuantity().signum() <= 0) {
                    continue;
                }
                // A product without a SAT code aborts the whole bill, and reset discards the
                // concepts already added.
                if (CfdiIssuer.satCode(line.getProduct()) == null) {
                    reset();
                    throw new BillingItemException("product without sat code", line.getProduct());
                }
                FacturaDet d = addDetail(line.getUnitPrice(), line.getAvailableQuantity(), line.getProduct());
                // The sale's total plus its discount is taken as the gross amount. Example: sale
                // total 900 after a discount of 100, line total 300: 300 × 100 / 1000 = 30.00 of
                // discount on this concept.
                if (sale.getDiscount() != null && sale.getDiscount().signum() > 0) {
                    // el descuento de la venta, en proporcion al importe del concepto
                    d.setDiscount(d.getTotal().multiply(sale.getDiscount()).divide(sale.getTotal().add(sale.getDiscount()), 2, RoundingMode.HALF_UP));
                }
            }
        }
        configure(paymentMethod, cfdiUse);
        Factura done;
        try {
            // On a stamping error the capture is cleared and the message is rewrapped as a
            // BillingException.
            done = generate(paymentForm, null);
        } catch (AppException ex) {
            reset();
            throw new BillingException("cant stamp bill", ex.getMessage());
        }
        // Sales are linked and flagged only after stamping succeeds, so a failed bill leaves them
        // unbilled.
        AppContext.persistence.execute(em -> {
            for (Venta sale : sales) {
                em.createNativeQuery("INSERT INTO factura_venta (factura_id, venta_id) VALUES (?1, ?2)")
                        .setParameter(1, done.getId()).setParameter(2, sale.getId()).executeUpdate();
                em.createNativeQuery("UPDATE venta SET facturada = true, factura_id = ?1 WHERE id = ?2")
                        .setParameter(1, done.getId()).setParameter(2, sale.getId()).executeUpdate();
            }
        });
        return done;
    }

    /** Descarta la factura en captura. */
    public void cancel() throws AppException {
        // Also clears the RESICO flag; the payment method and CFDI use stay as configured.
        reset();
    }

    public void reset() {
        current = null;
        details.clear();
        resicoLegend = false;
    }

    // ------------------------------------------------------------------ cancelacion

    /** Cancela la factura en el PAC con el motivo del SAT (y el UUID que la sustituye, motivo 01). */
    public void cancel(String observation, String reasonCode, String replacementUuid) throws AppException {
        if (bill == null) {
            throw new AppException("select document");
        }
        // The PAC cancellation runs first; the local update follows only if it does not throw.
        CfdiIssuer.cancel(bill, reasonCode, replacementUuid);
        Factura canceled = bill;
        // When the cancelled document is a REP (?2 true), every other bill sharing a payment with
        // it goes back to unpaid; for a regular bill ?2 is false and no row changes.
        AppContext.persistence.execute(em -> {
            // la factura original de un REP vuelve a quedar por pagar
            em.createNativeQuery("UPDATE factura SET pagada = false WHERE id IN (SELECT fp.factura_id FROM factura_pago fp"
                    + " JOIN factura_pago r ON r.pago_id = fp.pago_id WHERE r.factura_id = ?1 AND fp.factura_id <> ?1) AND ?2")
                    .setParameter(1, canceled.getId()).setParameter(2, canceled.isRep()).executeUpdate();
        });
    }

    // ------------------------------------------------------------------ REP

    /**
     * Registra el pago de la factura PPD y emite su complemento de pago (REP), timbrado.
     *
     * @param paymentForm clave de la forma de pago del SAT
     */
    public Factura generateRep(String paymentForm, Date payDate, BigDecimal amount, Factura invoice) throws AppException {
        // Only active documents that are not REPs can be paid, and the amount must be positive.
        if (invoice == null || !invoice.isActive()) {
            throw new AppException("document is canceled");
        }
        if (invoice.isRep()) {
            throw new AppException("this is a rep");
        }
        if (amount == null || amount.signum() <= 0) {
            throw new AppException("indicate a valid amount");
        }
        BigDecimal[] paid = {BigDecimal.ZERO};
        int[] parts = {0};
        AppContext.persistence.execute(em -> {
            // Sums and counts the non-cancelled payments already linked to the invoice; COALESCE
            // gives 0 when there are none.
            Object[] r = (Object[]) em.createNativeQuery("SELECT COALESCE(SUM(p.total), 0), COUNT(p.id) FROM factura_pago fp"
                    + " JOIN pago p ON p.id = fp.pago_id WHERE fp.factura_id = ?1 AND p.fecha_cancelacion IS NULL")
                    .setParameter(1, invoice.getId()).getSingleResult();
            paid[0] = new BigDecimal(r[0].toString());
            parts[0] = ((Number) r[1]).intValue();
        });
        // Example: total 1000.00 with one earlier payment of 400 gives a balance of 600.00, so 600
        // settles the invoice and 700 is rejected.
        BigDecimal balance = invoice.getTotal().subtract(paid[0]).setScale(2, RoundingMode.HALF_UP);
        if (amount.compareTo(balance) > 0) {
            throw new AppException("amount exceeds balance " + balance);
        }
        Date when = payDate == null ? new Date() : payDate;
        // The REP draws its folio from the P series at once and is issued under the invoice's RFC.
        Factura r = CfdiIssuer.newBill(session, REP_SERIES, CfdiIssuer.nextFolio(REP_SERIES), new Date(), invoice.getRfcs());
        r.setCliente(invoice.getCliente());
        r.setRep(true);
        r.setPaid(true);
        // The REP's own total is zero; the amount paid goes into the payment complement and the
        // pago row.
        r.setTotal(BigDecimal.ZERO);
        Cliente c = invoice.getCliente();
        // A type "P" document has no payment form or method of its own. The partiality number is
        // the earlier payment count plus one (2 in the example above), and balance is what was
        // owed before this payment.
        byte[] xml = new CfdiBuilder("P", REP_SERIES, r.getFolio(), r.getDate(), null, null, invoice.getRfcs(),
                c == null ? null : c.getRfc(), c == null ? null : c.getFiscalName() == null ? c.getName() : c.getFiscalName(),
                c == null ? null : c.getFiscalPostalCode(), c == null || c.getTaxRegime() == null ? null : c.getTaxRegime().getCode(), "CP01")
                .payment(when, paymentForm, amount, invoice.getUuid(), invoice.getSeries(), invoice.getFolio(), parts[0] + 1, balance)
                .build();
        // Stamping comes before the database writes, so a stamping failure leaves no pago row.
        CfdiIssuer.stampAndSave(r, xml);
        // Only an amount equal to the balance settles the invoice; a partial payment leaves it
        // unpaid.
        boolean settled = amount.compareTo(balance) == 0;
        AppContext.persistence.execute(em -> {
            // RETURNING id, a PostgreSQL clause, hands back the new payment's key for the links
            // below; company and branch are taken from the REP's branch.
            Number pagoId = (Number) em.createNativeQuery("INSERT INTO pago (fecha, tipo, concepto, total, cliente_id, empresa_id,"
                    + " sucursal_id, usuario_id, electronico) VALUES (?1, 'bill payment', ?2, ?3, ?4, ?5, ?6, ?7, true) RETURNING id")
                    .setParameter(1, new java.sql.Timestamp(when.getTime())).setParameter(2, "REP " + paymentForm + " " + invoice)
                    .setParameter(3, amount).setParameter(4, c == null ? null : c.getId())
                    .setParameter(5, r.getSucursal() == null || r.getSucursal().getCompany() == null ? null : r.getSucursal().getCompany().getId())
                    .setParameter(6, r.getSucursal() == null ? null : r.getSucursal().getId())
                    .setParameter(7, session.user == null ? null : session.user.getId()).getSingleResult();
            // The same payment is linked to both the paid invoice and the REP; this pairing is
            // what cancel(...) follows to reopen the invoice.
            for (Integer fid : new Integer[]{invoice.getId(), r.getId()}) {
                em.createNativeQuery("INSERT INTO factura_pago (factura_id, pago_id) VALUES (?1, ?2)")
                        .setParameter(1, fid).setParameter(2, pagoId.intValue()).executeUpdate();
            }
            if (settled) {
                em.createNativeQuery("UPDATE factura SET pagada = true WHERE id = ?1").setParameter(1, invoice.getId()).executeUpdate();
            }
        });
        // Mirrors the database flag on the in-memory invoice.
        if (settled) {
            invoice.setPaid(true);
        }
        rep = r;
        return r;
    }

    public Factura getRep() {
        return rep;
    }

    /** Paga todo el saldo de la factura (PPD) con un REP de hoy, en efectivo. */
    public Factura execute() throws AppException {
        if (bill == null) {
            throw new AppException("select document");
        }
        BigDecimal[] paid = {BigDecimal.ZERO};
        // The same non-cancelled payment sum as in generateRep.
        AppContext.persistence.execute(em -> paid[0] = new BigDecimal(em.createNativeQuery("SELECT COALESCE(SUM(p.total), 0)"
                + " FROM factura_pago fp JOIN pago p ON p.id = fp.pago_id WHERE fp.factura_id = ?1 AND p.fecha_cancelacion IS NULL")
                .setParameter(1, bill.getId()).getSingleResult().toString()));
        // Pays the whole remaining balance in the default cash form; a fully paid bill gives an
        // amount of 0, which generateRep rejects.
        return generateRep(CashPaymentKind.DEFAULT.getCode(), new Date(), bill.getTotal().subtract(paid[0]), bill);
    }

    // ------------------------------------------------------------------ impuestos

    /**
     * Desglose del importe del concepto, con impuestos incluidos: IEPS a la tasa especial del producto
     * (porcentaje) e IVA 16% si el producto es gravado, sobre base mas IEPS.
     */
    public static TaxBreakdown computeTaxes(FacturaDet detail) {
        // A missing total counts as zero, and a missing product as untaxed with no IEPS.
        Producto p = detail.getProduct();
        BigDecimal total = detail.getTotal() == null ? BigDecimal.ZERO : detail.getTotal();
        return computeTaxes(total, p != null && p.isTaxed(), p == null ? null : p.getSpecialTax());
    }

    /** Desglose de un importe con impuestos incluidos. */
    public static TaxBreakdown computeTaxes(BigDecimal total, boolean taxed, BigDecimal specialTaxPercent) {
        // The IEPS percent becomes a rate: 8 becomes 0.080000.
        BigDecimal iepsRate = specialTaxPercent == null ? BigDecimal.ZERO
                : specialTaxPercent.divide(new BigDecimal(100), 6, RoundingMode.HALF_UP);
        BigDecimal ivaRate = taxed ? IVA_RATE : BigDecimal.ZERO;
        // The two factors are multiplied because IVA is charged on the base plus IEPS.
        BigDecimal factor = BigDecimal.ONE.add(iepsRate).multiply(BigDecimal.ONE.add(ivaRate));
        // Example: 125.28, taxed, with 8% IEPS: factor 1.08 × 1.16 = 1.2528, base 100.000000, IEPS
        // 8.000000, IVA 17.28.
        BigDecimal base = total.divide(factor, 6, RoundingMode.HALF_UP);
        BigDecimal ieps = base.multiply(iepsRate).setScale(6, RoundingMode.HALF_UP);
        // IVA is taken as the remainder, so base, IEPS and IVA add back exactly to the total
        // despite rounding.
        BigDecimal iva = total.subtract(base).subtract(ieps);
        return new TaxBreakdown(base, ieps, iva, iepsRate, ivaRate);
    }
}
