package com.fenvolio.propsbs.billing.global;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.CfdiBuilder;
import com.fenvolio.propsbs.billing.CfdiIssuer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCargoAplicado;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.taxes.TaxBreakdown;

/**
 * Factura global de las ventas al publico en general sin facturar: un concepto por clave de producto del
 * SAT y variante de impuesto (productos genericos {@code GLOBAL-<clave>-T|E}), mas las notas de cargo
 * pendientes y menos las notas de credito pendientes.
 */
public class GlobalBiller {

    public static final String SERIES = "G";
    public static final String DEBIT_NOTE_CODE = "GLOBAL-DEBIT";
    public static final String PUBLIC_RFC = "XAXX010101000";

    private final Session session;

    public GlobalBiller(Session session) {
        this.session = session;
    }

    /** Clave del producto generico que factura una clave del SAT con una variante de impuesto. */
    public static String productCode(String productKey, String productVariant) {
        // A blank key falls back to 01010101, and any variant other than TAXED (null included)
        // gives -E. Example: key "123" with TAXED gives "GLOBAL-123-T"; a null key and null
        // variant give "GLOBAL-01010101-E".
        return "GLOBAL-" + (productKey == null || productKey.isBlank() ? "01010101" : productKey)
                + (BillLine.TAXED.equals(productVariant) ? "-T" : "-E");
    }

    /** El producto generico de las notas de cargo (lo crea si falta). */
    public static Producto debitNoteProduct() throws AppException {
        // createProduct returns nothing, so the product is read again by code after inserting it.
        Producto p = Producto.findByCode(DEBIT_NOTE_CODE);
        if (p == null) {
            createProduct(DEBIT_NOTE_CODE, "Nota de cargo", "84111506", true);
            p = Producto.findByCode(DEBIT_NOTE_CODE);
        }
        return p;
    }

    /** Crea los productos genericos que faltan para las lineas pendientes de la fecha. */
    public void prepare(Date date) throws AppException {
        // Looks at every payment form with untilDay true, which covers every line a later
        // generateBill for this date can ask for.
        for (FormaDePago form : FormaDePago.findAll()) {
            for (BillLine line : Venta.findBillingLines(company(), form, date, true)) {
                String code = productCode(line.getProductKey(), line.getProductVariant());
                if (Producto.findByCode(code) == null) {
                    // The name uses the same blank-key fallback as productCode, so code and name
                    // agree.
                    createProduct(code, "Venta " + (line.getProductKey() == null || line.getProductKey().isBlank() ? "01010101" : line.getProductKey()),
                            line.getProductKey(), BillLine.TAXED.equals(line.getProductVariant()));
                }
            }
        }
    }

    private static void createProduct(String code, String name, String satKey, boolean taxed) throws AppException {
        // When no catalogue row has the key (a null key is sent as ""), MIN over no rows gives
        // NULL and the product has no SAT code.
        AppContext.persistence.execute(em -> em.createNativeQuery("INSERT INTO producto (clave, nombre, tipo, estatus, gravado,"
                + " cat_sat_producto_id) VALUES (?1, ?2, 'service', true, ?3, (SELECT MIN(id) FROM cat_sat_producto WHERE clave = ?4))")
                .setParameter(1, code).setParameter(2, name).setParameter(3, taxed).setParameter(4, satKey == null ? "" : satKey)
                .executeUpdate());
    }

    private Empresa company() {
        // A session without a company bills for its branch's company.
        return session.company != null ? session.company : session.branch.getCompany();
    }

    /**
     * Arma, timbra y guarda la factura global de las ventas pendientes con esa forma de pago hasta la fecha
     * (o de ese dia), y las marca facturadas.
     */
    public Factura generateBill(FormaDePago form, String period, String month, Integer year, Date date, boolean untilDay)
            throws AppException {
        if (form == null) {
            throw new AppException("select payment form");
        }
        Empresa company = company();
        List<BillLine> lines = new ArrayList<>();
        // All pending debit notes become one line with the debit-note product, and only when their
        // sum is positive.
        BigDecimal debit = ClienteNotaCargoAplicado.sumPending(company, form, date, untilDay);
        if (debit != null && debit.signum() > 0) {
            lines.add(new BillLine(debitNoteProduct(), debit));
        }
        BigDecimal credit = ClienteNotaCredito.sumPending(form, date, untilDay, company);
        // With no pending credit notes there is nothing to subtract.
        credit = credit == null ? BigDecimal.ZERO : credit;
        for (BillLine item : Venta.findBillingLines(company, form, date, untilDay)) {
            Producto p = Producto.findByCode(productCode(item.getProductKey(), item.getProductVariant()));
            // A missing generic product is created on the fly, then looked up again.
            if (p == null) {
                prepare(date);
                p = Producto.findByCode(productCode(item.getProductKey(), item.getProductVariant()));
            }
            BigDecimal total = item.getTotal();
            // Credit is used up line by line in the order of the lines. Example: credit 150 with
            // lines of 100 and 80 leaves 0 and 30, and the first line is dropped. Credit larger
            // than all sales stays unused.
            if (credit.signum() > 0) {
                BigDecimal applied = credit.min(total);
                total = total.subtract(applied);
                credit = credit.subtract(applied);
            }
            if (total.signum() > 0) {
                lines.add(new BillLine(p, total));
            }
        }
        // Fails before a folio is taken or anything is stamped.
        if (lines.isEmpty()) {
            throw new AppException("nothing to bill");
        }
        Rfcs issuer = company.getRfc();
        // Without a company RFC the first stored RFC is used; with none at all the issuer and its
        // postal code are null.
        if (issuer == null) {
            List<Rfcs> all = Rfcs.findAll();
            issuer = all.isEmpty() ? null : all.get(0);
        }
        String folio = CfdiIssuer.nextFolio(SERIES);
        Factura bill = CfdiIssuer.newBill(session, SERIES, folio, new Date(), issuer);
        // A bill with no public-general client stays without a client.
        bill.setPaid(true);
        bill.setCliente(publicClient());
        CfdiBuilder b = new CfdiBuilder("I", SERIES, folio, bill.getDate(), form.getCode(), "PUE", issuer, PUBLIC_RFC,
                "PUBLICO EN GENERAL", issuer == null ? null : issuer.getPostalCode(), "616", "S01")
                .global(period, month, year);
        for (BillLine l : lines) {
            Producto p = l.getProduct();
            // Each line is one unit at its total. Taxes depend on the product's taxed flag, and a
            // line with no product is untaxed.
            TaxBreakdown t = BillRepGenerator.computeTaxes(l.getTotal(), p != null && p.isTaxed(), p == null ? null : p.getSpecialTax());
            b.concept(p == null || p.getSatCode() == null ? null : p.getSatCode().getCode(), p == null ? null : p.getCode(),
                    BigDecimal.ONE, "ACT", p == null ? "Venta" : p.getName(), t);
        }
        byte[] xml = b.build();
        // The bill total comes from the builder so it matches the XML, taxes included.
        bill.setTotal(b.getTotal());
        // Stamped and saved before any sale is linked, so the bill has an id, and a stamping
        // failure leaves every sale pending.
        CfdiIssuer.stampAndSave(bill, xml);
        // Same day range as the pending note sums above.
        Date[] range = ClienteNotaCargoAplicado.dayRange(date, untilDay);
        AppContext.persistence.execute(em -> {
            // The sales to mark are picked again here, at this moment: active, unbilled and in the
            // range, with a 'sale' cash line in this payment form.
            String pending = "SELECT v.id FROM venta v JOIN sucursal s ON s.id = v.sucursal_id WHERE s.empresa_id = ?1"
                    + " AND v.estatus = 'active' AND NOT v.facturada AND v.factura_id IS NULL AND v.fecha >= ?3 AND v.fecha < ?4"
                    + " AND EXISTS (SELECT 1 FROM caja_det c WHERE c.tipo = 'sale' AND c.referencia_id = v.id AND c.forma_de_pago_id = ?2)";
            // The placeholders are shared: ?1 to ?4 sit in the inner query and ?5 in the outer
            // one.
            em.createNativeQuery("INSERT INTO factura_venta (factura_id, venta_id) SELECT ?5, id FROM (" + pending + ") X")
                    .setParameter(1, company.getId()).setParameter(2, form.getId())
                    .setParameter(3, new java.sql.Timestamp(range[0].getTime())).setParameter(4, new java.sql.Timestamp(range[1].getTime()))
                    .setParameter(5, bill.getId()).executeUpdate();
            // Must run after the insert: it marks exactly the sales just linked to this bill.
            em.createNativeQuery("UPDATE venta SET facturada = true, factura_id = ?1 WHERE id IN"
                    + " (SELECT venta_id FROM factura_venta WHERE factura_id = ?1)").setParameter(1, bill.getId()).executeUpdate();
        });
        return bill;
    }

    /** El cliente "publico en general" (RFC generico), o null si no esta dado de alta. */
    private static Cliente publicClient() throws AppException {
        // One-slot holder because the lambda cannot assign a local variable.
        Integer[] id = new Integer[1];
        AppContext.persistence.execute(em -> {
            // If several clients share the generic RFC, the lowest id wins.
            List<?> r = em.createNativeQuery("SELECT id FROM cliente WHERE rfc = ?1 ORDER BY id").setParameter(1, PUBLIC_RFC)
                    .setMaxResults(1).getResultList();
            id[0] = r.isEmpty() ? null : ((Number) r.get(0)).intValue();
        });
        return id[0] == null ? null : Cliente.findById(id[0]);
    }
}
