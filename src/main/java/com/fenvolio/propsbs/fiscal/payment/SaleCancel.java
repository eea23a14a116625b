/*
 * Issues a stamped invoice for one received payment and can later remove it. invoice refuses a
 * canceled, already invoiced or client-less payment. It then picks the issuer RFC, builds a
 * one-concept XML for the payment amount and saves the stamped bill. Last, it links bill and
 * payment in factura_pago and sets the payment's electronico flag. takeOff reverses this: it
 * cancels and unlinks a bill whose isRep is false, and always clears electronico.
 */
package com.fenvolio.propsbs.fiscal.payment;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.CfdiBuilder;
import com.fenvolio.propsbs.billing.CfdiIssuer;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.session.Session;

import Exceptions.AuthException;
import Exceptions.GeneralException;

/**
 * Factura de un pago recibido (anticipo o abono sin factura propia): la emite y timbra, o la quita
 * (cancela la factura y deja el pago sin facturar).
 */
public class SaleCancel {

    /**
     * Passed both to the folio sequence and to the XML, so every bill issued here shares one
     * numbering.
     */
    public static final String SERIES = "A";

    private final Pago payment;
    private final Session session;

    public SaleCancel(Pago payment, Session session) {
        this.payment = payment;
        this.session = session;
    }

    /**
     * Factura el pago con esa fecha; si se da el UUID de un CFDI anterior, lo relaciona como sustitucion (04).
     */
    public Factura invoice(Date payDate, String previousUuid) throws AppException, GeneralException, AuthException, IOException {
        if (payment.getCancellation() != null) {
            throw new AppException("document is canceled");
        }
        // One invoice per payment: a non-null lookup aborts before a folio is taken.
        if (Factura.findByPayment(payment) != null) {
            throw new AppException("payment already invoiced");
        }
        Cliente c = payment.getClient();
        if (c == null) {
            throw new AppException("select client");
        }
        // The issuer is the session company's RFC when company and RFC are both set; otherwise it
        // is the first row of Rfcs.findAll, and an empty table is an error.
        Rfcs issuer = session.company != null && session.company.getRfc() != null ? session.company.getRfc() : null;
        if (issuer == null) {
            List<Rfcs> all = Rfcs.findAll();
            if (all.isEmpty()) {
                throw new AppException("not specified rfc");
            }
            issuer = all.get(0);
        }
        // A null payDate falls back to the current time, which then serves as both bill date and
        // XML date.
        Date date = payDate == null ? new Date() : payDate;
        Factura bill = CfdiIssuer.newBill(session, SERIES, CfdiIssuer.nextFolio(SERIES), date, issuer);
        bill.setCliente(c);
        bill.setPaid(true);
        BigDecimal amount = payment.getAmount();
        // Prefers the client's fiscal name and passes null regime or uso codes when those are
        // missing. The single concept has quantity one, and its text is the payment concept or,
        // when that is null, "Pago " plus the id (for example "Pago 57").
        byte[] xml = new CfdiBuilder("I", SERIES, bill.getFolio(), date, "01", "PUE", issuer, c.getRfc(),
                c.getFiscalName() == null ? c.getName() : c.getFiscalName(), c.getFiscalPostalCode(),
                c.getTaxRegime() == null ? null : c.getTaxRegime().getCode(), c.getUsoCfdi() == null ? null : c.getUsoCfdi().getCode())
                .related("04", previousUuid)
                .concept("84111506", null, BigDecimal.ONE, "ACT", payment.getConcept() == null ? "Pago " + payment.getId() : payment.getConcept(),
                        BillRepGenerator.computeTaxes(amount, true, null))
                .build();
        bill.setTotal(amount);
        CfdiIssuer.saveStamped(bill, xml);
        // Runs only after saveStamped returns normally, so an exception there leaves no link row
        // and electronico unchanged.
        AppContext.persistence.execute(em -> {
            em.createNativeQuery("INSERT INTO factura_pago (factura_id, pago_id) VALUES (?1, ?2)")
                    .setParameter(1, bill.getId()).setParameter(2, payment.getId()).executeUpdate();
            em.createNativeQuery("UPDATE pago SET electronico = true WHERE id = ?1").setParameter(1, payment.getId()).executeUpdate();
        });
        return bill;
    }

    /** Quita la factura del pago: la cancela en el PAC (motivo 02) y deja el pago sin facturar. */
    public void takeOff() throws AppException {
        // The lookup runs once; a null bill or one with isRep true is neither canceled nor
        // unlinked.
        Factura bill = Factura.findByPayment(payment);
        if (bill != null && !bill.isRep()) {
            CfdiIssuer.cancel(bill, "02", null);
        }
        AppContext.persistence.execute(em -> {
            if (bill != null && !bill.isRep()) {
                em.createNativeQuery("DELETE FROM factura_pago WHERE factura_id = ?1 AND pago_id = ?2")
                        .setParameter(1, bill.getId()).setParameter(2, payment.getId()).executeUpdate();
            }
            // Runs in every case, even when no bill was found.
            em.createNativeQuery("UPDATE pago SET electronico = false WHERE id = ?1").setParameter(1, payment.getId()).executeUpdate();
        });
    }
}
