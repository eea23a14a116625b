package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorDevolucion;
import com.fenvolio.propsbs.persist.ProveedorDevolucionDet;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Devolucion de mercancia a un proveedor: se arma en memoria con cantidades de lineas de compra y al guardarse
 * queda la devolucion (proveedor_devolucion y sus renglones), lo devuelto se suma a cada linea de compra y sale
 * del almacen de la sesion (kardex "provider return").
 */
public class ProviderReturnService {

    private final Session session;
    private Proveedor provider;
    private String observation;
    private final List<ProveedorDevolucionDet> details = new ArrayList<>();

    public ProviderReturnService(Session session) {
        this.session = session;
    }

    public Proveedor getProvider() {
        return provider;
    }

    public void setProvider(Proveedor provider) {
        this.provider = provider;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public List<ProveedorDevolucionDet> getDetails() {
        return details;
    }

    /** Agrega la cantidad que se devuelve de la linea de compra; la linea la cuenta ya como devuelta. */
    public ProveedorDevolucionDet addDetail(BigDecimal quantity, CompraDet detail) throws AppException {
        ProveedorDevolucionDet line = new ProveedorDevolucionDet();
        line.setPurchaseDetail(detail);
        line.setReturned(quantity);
        // Line total is quantity times unit price, with a null price counting as 0. For example, 3
        // × 12.50 = 37.50.
        line.setTotal(quantity.multiply(zero(detail.getUnitPrice())));
        // Marks the caller's purchase line as returned right away, so lines added later see the
        // smaller balance. release undoes this.
        detail.setReturned(zero(detail.getReturned()).add(quantity));
        details.add(line);
        return line;
    }

    public BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ProveedorDevolucionDet line : details) {
            total = total.add(line.getTotal());
        }
        return total;
    }

    /** Guarda la devolucion y saca la mercancia del almacen. */
    public ProveedorDevolucion save() throws AppException {
        ProveedorDevolucion header = new ProveedorDevolucion();
        AppContext.persistence.execute(em -> {
            // Checked before anything is persisted.
            if (session.warehouse == null) {
                throw new BusinessException("the branch has no warehouse");
            }
            Almacen warehouse = em.find(Almacen.class, session.warehouse.getId());
            // A provider must be set before saving.
            header.setProvider(em.find(Proveedor.class, provider.getId()));
            header.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            header.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
            header.setDate(new Date());
            header.setStatus("active");
            // The header total comes from the in-memory lines before they are stored.
            header.setTotal(getTotal());
            header.setObservation(observation);
            em.persist(header);
            for (ProveedorDevolucionDet line : details) {
                // The returned amount is added to the purchase line as loaded here; the addition
                // made in addDetail was on the caller's copy.
                CompraDet stored = em.find(CompraDet.class, line.getPurchaseDetail().getId());
                stored.setReturned(zero(stored.getReturned()).add(line.getReturned()));
                StockLedger.take(em, stored.getProduct(), warehouse, line.getReturned(), null,
                        KardexDocumentType.PROVIDER_RETURN, KardexDocumentType.PROVIDER_RETURN.getCode(), observation);
                // A fresh row is persisted rather than the in-memory line, so it points at the
                // managed header and purchase line.
                ProveedorDevolucionDet row = new ProveedorDevolucionDet();
                row.setProviderReturn(header);
                row.setPurchaseDetail(stored);
                row.setReturned(line.getReturned());
                row.setTotal(line.getTotal());
                em.persist(row);
                header.getDetails().add(row);
            }
        });
        // Reached only if the save succeeded. On failure the lines stay, and release can still
        // undo them.
        details.clear();
        return header;
    }

    /** Descarta las lineas no guardadas: las lineas de compra recuperan lo que se iba a devolver. */
    public void release() throws AppException {
        for (ProveedorDevolucionDet line : details) {
            CompraDet detail = line.getPurchaseDetail();
            // Subtracts exactly what addDetail added. After a save the list is empty and this does
            // nothing.
            detail.setReturned(zero(detail.getReturned()).subtract(line.getReturned()));
        }
        details.clear();
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
