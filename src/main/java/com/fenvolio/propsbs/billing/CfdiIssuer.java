package com.fenvolio.propsbs.billing;

import java.io.IOException;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.session.Session;

import Exceptions.AuthException;
import Exceptions.GeneralException;

/**
 * Pasos comunes a toda factura electronica: folio por serie, timbrado en el PAC y alta de la factura,
 * y cancelacion (acuse).
 */
public final class CfdiIssuer {

    private CfdiIssuer() {
    }

    /** El siguiente folio numerico de la serie. */
    public static String nextFolio(String serie) throws AppException {
        // A single-slot array lets the lambda hand back the query result.
        Object[] max = new Object[1];
        // Only folios of 1 to 9 digits count, which keeps the cast within integer range; others
        // such as "A3" are skipped. Folios 7 and 12 give 13, and a serie with none gives 1.
        AppContext.persistence.execute(em -> max[0] = em.createNativeQuery(
                "SELECT COALESCE(MAX(CAST(folio AS integer)), 0) + 1 FROM factura WHERE serie = ?1 AND folio ~ '^[0-9]{1,9}$'")
                .setParameter(1, serie).getSingleResult());
        return String.valueOf(((Number) max[0]).intValue());
    }

    /** Una factura nueva, activa, de la sucursal y empresa de la sesion. */
    public static Factura newBill(Session session, String serie, String folio, Date date, Rfcs issuer) {
        Factura f = new Factura();
        f.setSeries(serie);
        f.setFolio(folio);
        f.setDate(date);
        f.setType("ingress");
        f.setStatus("active");
        f.setRfcs(issuer);
        f.setSucursal(session.branch);
        // Company comes from the session, else from the branch, else stays null.
        f.setEmpresa(session.company != null ? session.company : session.branch == null ? null : session.branch.getCompany());
        return f;
    }

    /** Timbra el XML armado, pone UUID y XML timbrado en la factura y la da de alta (con sus detalles). */
    public static Factura stampAndSave(Factura bill, byte[] xml) throws AppException {
        try {
            return saveStamped(bill, xml);
        } catch (AuthException ex) {
            throw new AppException("stamping account refused", ex);
        } catch (GeneralException | IOException ex) {
            throw new AppException("cant stamp bill: " + ex.getMessage(), ex);
        }
    }

    /** Como {@link #stampAndSave(Factura, byte[])}, con los errores del servicio tal cual. */
    public static Factura saveStamped(Factura bill, byte[] xml) throws AppException, AuthException, GeneralException, IOException {
        // Stamping comes first: the bill is persisted only after the PAC returns a document and
        // its UUID is read.
        byte[] stamped = StampClient.stamp(xml);
        bill.setXml(stamped);
        bill.setUuid(StampClient.uuidOf(stamped));
        AppContext.persistence.execute(em -> em.persist(bill));
        return bill;
    }

    /** Cancela la factura en el PAC y la marca cancelada con su acuse. */
    public static void cancel(Factura bill, String reason, String replacementUuid) throws AppException {
        // A bill that is not active is left alone, so cancelling twice makes no second PAC call.
        if (!bill.isActive()) {
            return;
        }
        byte[] acuse;
        try {
            acuse = StampClient.cancel(bill.getRfcs() == null ? null : bill.getRfcs().getRfc(), bill.getUuid(), reason, replacementUuid);
        } catch (AuthException ex) {
            throw new AppException("stamping account refused", ex);
        } catch (GeneralException | IOException ex) {
            throw new AppException("cant cancel bill: " + ex.getMessage(), ex);
        }
        // The stored row is reloaded by id and updated, and so is the passed object, so the caller
        // sees the new status without reloading.
        AppContext.persistence.execute(em -> {
            Factura f = em.find(Factura.class, bill.getId());
            f.setStatus("canceled");
            f.setAcuse(acuse);
        });
        bill.setStatus("canceled");
        bill.setAcuse(acuse);
    }

    /**
     * Null when the product or its code is missing; CfdiBuilder then applies its own defaults.
     */
    static String satCode(Producto p) {
        return p == null || p.getSatCode() == null ? null : p.getSatCode().getCode();
    }

    static String unitCode(Producto p) {
        return p == null || p.getUnit() == null ? null : p.getUnit().getCode();
    }
}
