package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.listeners.SupplyListener;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsbs.persist.TraspasoDet;
import com.fenvolio.propsbs.persist.TraspasoSolicitud;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockException;
import com.fenvolio.propsbs.stock.StockLedger;

import jakarta.persistence.EntityManager;

/**
 * Envio de un traspaso de la sucursal firmada a otra. El traspaso se arma en memoria ({@link #create()},
 * {@link #addItem(ItemKey)}, opcionalmente desde solicitudes pendientes) y se guarda al enviarse: sale del
 * almacen de cada renglon lo surtido (kardex "transfer"), el traspaso queda "sent" para que la sucursal destino
 * lo reciba, y las solicitudes aplicadas quedan "supplied".
 */
public class TransferService implements SupplyListener {

    private final Session session;
    private Traspaso transfer;
    /**
     * Rows being captured; they are not attached to transfer until send().
     */
    private final List<TraspasoDet> items = new ArrayList<>();
    /** El almacen del que sale cada renglon. */
    private final Map<TraspasoDet, Almacen> warehouses = new IdentityHashMap<>();
    /** Solicitudes cargadas con {@link #loadRequests(List)}. */
    private final List<TraspasoSolicitud> requests = new ArrayList<>();
    /** Solicitudes que el traspaso surte al enviarse. */
    private final List<TraspasoSolicitud> appliedRequests = new ArrayList<>();
    /**
     * Set by setParameters or by the first applied request; send() requires it.
     */
    private Sucursal destination;

    public TransferService(Session session) {
        this.session = session;
    }

    /** Empieza un traspaso nuevo (vacio) desde la sucursal firmada. */
    public void create() {
        // Loaded requests are kept, while applied ones are dropped with the old transfer.
        transfer = new Traspaso();
        transfer.setSource(session.branch);
        items.clear();
        warehouses.clear();
        appliedRequests.clear();
        destination = null;
    }

    /** El traspaso en captura, o null si no se ha empezado (o ya se descarto). */
    public Traspaso getTransfer() {
        return transfer;
    }

    /** Los renglones del traspaso ({@link TraspasoDet}), en el orden en que se agregaron. */
    public List<TraspasoDet> getItems() {
        return items;
    }

    /**
     * Agrega el producto con lo que haya de existencia en el almacen de la llave, hasta la cantidad pedida: la
     * cantidad del renglon (y lo surtido) es lo que se pudo agregar.
     *
     * @throws StockException si el almacen no tiene existencia disponible del producto
     */
    public TraspasoDet addItem(ItemKey key) throws AppException {
        if (transfer == null) {
            create();
        }
        Producto product = key.getProduct();
        BigDecimal quantity = key.getQuantity();
        if (product == null) {
            throw new BusinessException("select product");
        }
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("entry quantity");
        }
        if (key.getWarehouse() == null) {
            throw new BusinessException("the branch has no warehouse");
        }
        // Existence minus what other rows already take of the same product from the same
        // warehouse.
        BigDecimal available = available(product, key.getWarehouse(), null);
        if (available.signum() <= 0) {
            throw new StockException(product, available);
        }
        // The row gets what is available, up to the asked quantity. Existence 10 with another row
        // supplying 4 leaves 6, so asking for 8 adds 6.
        BigDecimal added = quantity.min(available);
        ProductoPrecio price = ProductoPrecio.findByProduct(product);
        TraspasoDet det = new TraspasoDet();
        det.setTransfer(transfer);
        det.setProduct(product);
        det.setQuantity(added);
        det.setSupplied(added);
        // With no price or no cost, the row is recorded at zero cost.
        det.setCost(price == null || price.getCost() == null ? BigDecimal.ZERO : price.getCost());
        items.add(det);
        warehouses.put(det, key.getWarehouse());
        return det;
    }

    /** Quita el renglon del traspaso. */
    public void removeItem(OrderItem item) throws AppException {
        for (int i = 0; i < items.size(); i++) {
            // Matched by identity. The warehouse entry goes with the row, so supplyChanged rejects
            // it afterwards.
            if (items.get(i) == item) {
                warehouses.remove(items.remove(i));
                return;
            }
        }
        throw new BusinessException("select row");
    }

    /**
     * Cambia lo surtido de un renglon (la columna editable de la tabla): no negativo y sin pasar de la existencia
     * del almacen que no ocupan los demas renglones.
     */
    @Override
    public void supplyChanged(BigDecimal supplied, TraspasoDet detail) throws AppException {
        // Only rows still in this transfer have a warehouse entry.
        if (!warehouses.containsKey(detail)) {
            throw new BusinessException("select row");
        }
        // Zero is allowed: the row stays, and send() takes nothing from stock for it.
        if (supplied == null || supplied.signum() < 0) {
            throw new BusinessException("the quantity cannot be negative");
        }
        // The row itself is excluded so its current supply is not counted against it. With
        // existence 10 and another row at 4, this row may go up to 6.
        BigDecimal available = available(detail.getProduct(), warehouses.get(detail), detail);
        if (supplied.compareTo(available) > 0) {
            throw new StockException(detail.getProduct(), available);
        }
        detail.setSupplied(supplied);
    }

    /** Carga (de nuevo, de la base) las solicitudes elegidas; deben seguir pendientes. */
    public void loadRequests(List<TraspasoSolicitud> selected) throws AppException {
        List<TraspasoSolicitud> loaded = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            for (TraspasoSolicitud request : selected) {
                TraspasoSolicitud stored = em.find(TraspasoSolicitud.class, request.getId());
                // All or nothing: if one request is missing or no longer pending, requests stays
                // as it was, since the list is replaced only after execute returns.
                if (stored == null || !"pending".equals(stored.getStatus())) {
                    throw new BusinessException("the request is not pending");
                }
                // Touches the details so they are loaded while the persistence context is open.
                stored.getDetails().size();
                loaded.add(stored);
            }
        });
        requests.clear();
        requests.addAll(loaded);
    }

    /** Las solicitudes cargadas con {@link #loadRequests(List)}. */
    public List<TraspasoSolicitud> getRequests() {
        return requests;
    }

    /**
     * Las solicitudes cargadas quedan ligadas al traspaso: al enviarlo se marcan surtidas. El destino, si no se ha
     * dado, es la sucursal que las pide.
     */
    public void applyRequests() throws AppException {
        for (TraspasoSolicitud request : requests) {
            // equals on requests keeps a request from being applied twice.
            if (!appliedRequests.contains(request)) {
                appliedRequests.add(request);
            }
            // When no destination is given, the first request sets it; send() rejects any applied
            // request from another branch.
            if (destination == null) {
                destination = request.getBranch();
            }
        }
        // Loaded requests are consumed; load again to apply more.
        requests.clear();
    }

    /** Parametros del envio: "branch", la sucursal destino ({@link Sucursal}). */
    public void setParameters(Map<?, ?> parameters) {
        Object branch = parameters.get("branch");
        // A missing or non-Sucursal value leaves the destination unchanged.
        if (branch instanceof Sucursal) {
            destination = (Sucursal) branch;
        }
    }

    /**
     * Envia el traspaso: en una transaccion saca del almacen de cada renglon lo surtido, guarda el traspaso
     * "sent" con sus renglones y marca surtidas las solicitudes aplicadas.
     *
     * @throws StockException si ya no hay existencia para lo surtido de un renglon (no se guarda nada)
     */
    public void send() throws AppException {
        // All checks here run before any stock moves.
        if (transfer == null || items.isEmpty()) {
            throw new BusinessException("add a least one product");
        }
        if (destination == null) {
            throw new BusinessException("select branch destiny");
        }
        if (destination.equals(session.branch)) {
            throw new BusinessException("select different branch");
        }
        for (TraspasoSolicitud request : appliedRequests) {
            if (!destination.equals(request.getBranch())) {
                throw new BusinessException("request from same branch");
            }
        }
        Usuario user = session.user;
        Date now = new Date();
        AppContext.persistence.execute(em -> {
            Sucursal target = em.find(Sucursal.class, destination.getId());
            String observation = "transfer to " + target;
            transfer.setDate(now);
            transfer.setSource(em.find(Sucursal.class, session.branch.getId()));
            transfer.setDestination(target);
            transfer.setStatus("sent");
            transfer.setCreated(user == null ? null : em.find(Usuario.class, user.getId()));
            // Rebuilt from items on every call, so a send retried after a failure does not repeat
            // rows.
            transfer.getDetails().clear();
            for (TraspasoDet det : items) {
                Producto product = em.find(Producto.class, det.getProduct().getId());
                Almacen warehouse = em.find(Almacen.class, warehouses.get(det).getId());
                // A null supply counts as zero: the row is saved, but nothing leaves the
                // warehouse.
                BigDecimal supplied = det.getSupplied() == null ? BigDecimal.ZERO : det.getSupplied();
                if (supplied.signum() > 0) {
                    // Existence is read again from the database, because the check in
                    // supplyChanged used the value at capture time.
                    BigDecimal available = stock(em, product, warehouse);
                    if (available.compareTo(supplied) < 0) {
                        throw new StockException(product, available);
                    }
                    StockLedger.take(em, product, warehouse, supplied, null, KardexDocumentType.TRANSFER,
                            KardexDocumentType.TRANSFER.getCode(), observation);
                }
                // Rows point at managed products and at the transfer before it is persisted.
                det.setProduct(product);
                det.setTransfer(transfer);
                transfer.getDetails().add(det);
            }
            em.persist(transfer);
            for (TraspasoSolicitud request : appliedRequests) {
                TraspasoSolicitud stored = em.find(TraspasoSolicitud.class, request.getId());
                // A request finished or supplied elsewhere since it was loaded fails the whole
                // send.
                if (!"pending".equals(stored.getStatus())) {
                    throw new BusinessException("the request is not pending");
                }
                stored.setStatus("supplied");
                stored.setSuppliedDate(now);
                // The supplier is the source branch read through em above.
                stored.setSupplier(transfer.getSource());
            }
        });
        // Cleared only after a send that raised no error, so a failed send can be retried with the
        // same requests.
        appliedRequests.clear();
    }

    /** Descarta el traspaso en captura (no se ha guardado nada). */
    public void cancel() throws AppException {
        transfer = null;
        items.clear();
        warehouses.clear();
        requests.clear();
        appliedRequests.clear();
        destination = null;
    }

    /** La existencia del almacen menos lo surtido en los demas renglones del mismo producto y almacen. */
    private BigDecimal available(Producto product, Almacen warehouse, TraspasoDet except) throws AppException {
        BigDecimal available = Inventario.getExistence(product, warehouse);
        for (TraspasoDet det : items) {
            // Rows with no supply take nothing.
            if (det != except && product.equals(det.getProduct()) && warehouse.equals(warehouses.get(det))
                    && det.getSupplied() != null) {
                available = available.subtract(det.getSupplied());
            }
        }
        return available;
    }

    private static BigDecimal stock(EntityManager em, Producto product, Almacen warehouse) {
        // SUM over no rows gives null, which is turned into zero below.
        BigDecimal sum = em.createQuery("SELECT SUM(i.cantidad) FROM Inventario i WHERE i.producto = ?1"
                + " AND i.almacen = ?2", BigDecimal.class).setParameter(1, product).setParameter(2, warehouse)
                .getSingleResult();
        return sum == null ? BigDecimal.ZERO : sum;
    }
}
