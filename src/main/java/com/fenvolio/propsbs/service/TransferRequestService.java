package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.TraspasoSolicitud;
import com.fenvolio.propsbs.persist.TraspasoSolicitudDet;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/**
 * Solicitud de productos que la sucursal firmada hace a las demas. Se arma en memoria y se guarda al enviarse,
 * "pending", sin sucursal que surte: cualquier otra sucursal la ve en sus solicitudes pendientes y la surte con
 * un traspaso (queda "supplied") o la da por terminada ("finished").
 */
public class TransferRequestService {

    private final Session session;
    /**
     * Lives only in memory until send(). It is null until createRequest() or the first
     * addProduct().
     */
    private TraspasoSolicitud request;

    public TransferRequestService(Session session) {
        this.session = session;
    }

    /** Empieza una solicitud nueva (vacia). */
    public void createRequest() {
        request = new TraspasoSolicitud();
    }

    /** La solicitud en captura, o null. */
    public TraspasoSolicitud getRequest() {
        return request;
    }

    /** Los productos de la solicitud ({@link TraspasoSolicitudDet}). */
    public List<TraspasoSolicitudDet> getDetails() {
        // Returns an empty list, not null, when no request is in progress.
        return request == null ? List.of() : request.getDetails();
    }

    /** Agrega la cantidad del producto; si ya estaba en la solicitud, la suma a su renglon. */
    public TraspasoSolicitudDet addProduct(BigDecimal quantity, Producto product) throws AppException {
        if (product == null) {
            throw new BusinessException("select product");
        }
        // The quantity must be positive; zero or null is rejected for new and merged rows alike.
        checkQuantity(quantity);
        if (request == null) {
            createRequest();
        }
        for (TraspasoSolicitudDet det : request.getDetails()) {
            // Rows are matched by Producto.equals, so adding 2 and then 3 of one product leaves
            // one row with 5.
            if (product.equals(det.getProduct())) {
                det.setQuantity(det.getQuantity().add(quantity));
                return det;
            }
        }
        TraspasoSolicitudDet det = new TraspasoSolicitudDet();
        det.setRequest(request);
        det.setProduct(product);
        det.setQuantity(quantity);
        request.getDetails().add(det);
        return det;
    }

    /** Cambia la cantidad pedida del renglon. */
    public void updateQuantity(BigDecimal quantity, TraspasoSolicitudDet detail) throws AppException {
        checkQuantity(quantity);
        // detail must be the very row object of this request; an equal row from elsewhere is
        // rejected.
        if (request == null || !contains(detail)) {
            throw new BusinessException("select row");
        }
        detail.setQuantity(quantity);
    }

    /** Quita el renglon de la solicitud. */
    public void removeDetail(TraspasoSolicitudDet detail) throws AppException {
        if (request == null || !contains(detail)) {
            throw new BusinessException("select row");
        }
        // Removal is by identity, so only that row object goes, even if another row compares
        // equal.
        request.getDetails().removeIf(det -> det == detail);
    }

    /** Guarda la solicitud "pending", de la sucursal y el usuario firmados. */
    public void send() throws AppException {
        if (request == null || request.getDetails().isEmpty()) {
            throw new BusinessException("add a least one product");
        }
        Usuario user = session.user;
        AppContext.persistence.execute(em -> {
            // Branch, requester and products are read through em, so the stored request refers to
            // managed entities and not to session copies.
            request.setDate(new Date());
            request.setBranch(em.find(Sucursal.class, session.branch.getId()));
            // With no signed-in user, the request is stored without a requester.
            request.setRequester(user == null ? null : em.find(Usuario.class, user.getId()));
            request.setStatus("pending");
            for (TraspasoSolicitudDet det : request.getDetails()) {
                det.setProduct(em.find(Producto.class, det.getProduct().getId()));
            }
            em.persist(request);
        });
    }

    /** Descarta la solicitud en captura (no se ha guardado nada). */
    public void cancel() throws AppException {
        request = null;
    }

    /** Da por terminada una solicitud pendiente sin surtirla: deja de aparecer entre las pendientes. */
    public static void finish(TraspasoSolicitud pending) throws AppException {
        AppContext.persistence.execute(em -> {
            TraspasoSolicitud stored = em.find(TraspasoSolicitud.class, pending.getId());
            // Re-reading means a request already supplied or finished elsewhere is not changed.
            if (stored == null || !"pending".equals(stored.getStatus())) {
                throw new BusinessException("the request is not pending");
            }
            stored.setStatus("finished");
        });
        // The caller's copy is updated only if the transaction raised no error.
        pending.setStatus("finished");
    }

    private boolean contains(TraspasoSolicitudDet detail) {
        for (TraspasoSolicitudDet det : request.getDetails()) {
            // Uses identity, matching removeDetail.
            if (det == detail) {
                return true;
            }
        }
        return false;
    }

    private static void checkQuantity(BigDecimal quantity) throws BusinessException {
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("entry quantity");
        }
    }
}
