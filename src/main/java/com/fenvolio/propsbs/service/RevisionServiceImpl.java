/*
 * Runs inventory revisions through one held `revision`. `create` builds it in the saved state,
 * with one row per selected product holding the warehouse stock at that moment and the product's
 * first cost price. `open` and `close` move it between saved and active. `count` and
 * `updateQuantity` change counted quantities. `apply` re-reads current stock, posts the difference
 * through `StockLedger` and marks it finished. Every method after creation first locks the
 * revision row with a pessimistic write lock, and copies the resulting status back onto the
 * in-memory revision.
 */
package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.InventarioRevision;
import com.fenvolio.propsbs.persist.InventarioRevisionDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;

/**
 * Revisiones de inventario de la sucursal de la sesion. Cada renglon guarda la existencia del almacen al
 * crear la revision y el costo del producto; al aplicarla se toma la existencia de ese momento y la
 * diferencia con lo contado entra o sale por {@link StockLedger} (kardex "inventory revision"). Los
 * productos que no se contaron no se ajustan.
 */
public class RevisionServiceImpl implements RevisionService {

    /**
     * Status values; `isEditable` accepts only saved and active, while `lockEditable` rejects only
     * finished and canceled.
     */
    private static final String SAVED = "save";
    private static final String ACTIVE = "active";
    private static final String FINISHED = "finish";
    private static final String CANCELED = "canceled";

    /** Productos que llevan existencia, activos, en el orden en que se cuentan. */
    private static final String STOCK_PRODUCTS = "SELECT p FROM Producto p WHERE p.estatus = TRUE"
            + " AND p.sinInventario = FALSE AND p.tipo IN ('product', 'conditioning', 'manufacturing')";

    /**
     * Supplies the branch and responsible user stamped on new revisions.
     */
    private final Session session;
    /**
     * Null until a create call or the second constructor sets it; `lock` rejects every other
     * operation while it is null or unsaved.
     */
    private InventarioRevision revision;

    public RevisionServiceImpl(Session session) {
        this.session = session;
    }

    public RevisionServiceImpl(InventarioRevision revision, Session session) {
        this.session = session;
        this.revision = revision;
    }

    @Override
    public InventarioRevision getRevision() {
        return revision;
    }

    // ------------------------------------------------------------------ crear

    @Override
    public void createByLocations(List<Ubicacion> locations, Almacen warehouse) throws AppException {
        List<Integer> ids = new ArrayList<>();
        for (Ubicacion location : locations) {
            ids.add(location.getId());
        }
        // An empty selection is rejected before any persistence call.
        if (ids.isEmpty()) {
            throw new BusinessException("select location");
        }
        // The subquery keeps a product placed in several selected locations to one row.
        create("location", warehouse, em -> em.createQuery(STOCK_PRODUCTS + " AND p.id IN (SELECT pu.producto.id"
                + " FROM ProductoUbicacion pu WHERE pu.ubicacion.id IN :ids) ORDER BY p.nombre", Producto.class)
                .setParameter("ids", ids).getResultList());
    }

    @Override
    public void createByCategories(List<Categoria> categories, Almacen warehouse) throws AppException {
        List<Integer> ids = new ArrayList<>();
        for (Categoria category : categories) {
            ids.add(category.getId());
        }
        if (ids.isEmpty()) {
            throw new BusinessException("select category");
        }
        create("category", warehouse, em -> em.createQuery(STOCK_PRODUCTS
                + " AND p.categoria.id IN :ids ORDER BY p.nombre", Producto.class)
                .setParameter("ids", ids).getResultList());
    }

    @Override
    public void createPartial(Almacen warehouse) throws AppException {
        create("partial", warehouse, em -> new ArrayList<>());
    }

    @Override
    public void createGlobal(Almacen warehouse) throws AppException {
        create("global", warehouse, em -> em.createQuery(STOCK_PRODUCTS + " ORDER BY p.nombre", Producto.class)
                .getResultList());
    }

    /**
     * Lets each create variant supply its product list inside the same persistence call that
     * writes the revision.
     */
    private interface ProductQuery {
        List<Producto> find(EntityManager em);
    }

    private void create(String type, Almacen warehouse, ProductQuery products) throws AppException {
        if (warehouse == null) {
            throw new BusinessException("the branch has no warehouse");
        }
        InventarioRevision[] created = new InventarioRevision[1];
        AppContext.persistence.execute(em -> {
            Almacen place = em.find(Almacen.class, warehouse.getId());
            Date now = new Date();
            InventarioRevision rev = new InventarioRevision();
            rev.setDate(now);
            rev.setStatus(SAVED);
            rev.setType(type);
            // Branch and user are re-read through `em`; a session without them leaves the fields
            // null.
            rev.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            rev.setWarehouse(place);
            rev.setResponsible(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
            em.persist(rev);
            // Stock per product is summed over all its inventory rows in the warehouse; products
            // with no rows get zero below.
            Map<Integer, BigDecimal> stock = new HashMap<>();
            for (Object[] row : em.createQuery("SELECT i.producto.id, SUM(i.cantidad) FROM Inventario i"
                    + " WHERE i.almacen = ?1 GROUP BY i.producto.id", Object[].class)
                    .setParameter(1, place).getResultList()) {
                stock.put((Integer) row[0], (BigDecimal) row[1]);
            }
            Map<Integer, BigDecimal> costs = new HashMap<>();
            // Ordered by id with `putIfAbsent`, so the lowest-id price wins: prices id 3 cost 10
            // and id 7 cost 12 give 10, the same rule `count` uses.
            for (Object[] row : em.createQuery("SELECT pp.producto.id, pp.precioCosto FROM ProductoPrecio pp"
                    + " ORDER BY pp.id", Object[].class).getResultList()) {
                costs.putIfAbsent((Integer) row[0], (BigDecimal) row[1]);
            }
            for (Producto product : products.find(em)) {
                InventarioRevisionDet det = new InventarioRevisionDet();
                det.setRevision(rev);
                det.setProduct(product);
                det.setWarehouse(place);
                det.setStockQuantity(stock.getOrDefault(product.getId(), BigDecimal.ZERO));
                // Null when the product has no price row.
                det.setCostPrice(costs.get(product.getId()));
                det.setDate(now);
                em.persist(det);
                rev.getDetails().add(det);
            }
            created[0] = rev;
        });
        // Assigned only after the call returns, so a failed creation leaves the previous revision
        // in place.
        revision = created[0];
    }

    // ------------------------------------------------------------------ estado

    @Override
    public boolean isEditable() {
        return revision != null && (SAVED.equals(revision.getStatus()) || ACTIVE.equals(revision.getStatus()));
    }

    @Override
    public void remove() throws AppException {
        String[] status = new String[1];
        AppContext.persistence.execute(em -> {
            // The write lock makes concurrent changes to the same revision wait for each other.
            InventarioRevision rev = lock(em);
            // Only an applied revision is refused; a canceled one can be canceled again.
            if (FINISHED.equals(rev.getStatus())) {
                throw new BusinessException("the revision is already applied");
            }
            rev.setStatus(CANCELED);
            status[0] = rev.getStatus();
        });
        // Keeps the in-memory status in step so `isEditable` answers correctly.
        revision.setStatus(status[0]);
    }

    @Override
    public List<InventarioRevisionDet> open() throws AppException {
        List<InventarioRevisionDet> details = new ArrayList<>();
        String[] status = new String[1];
        AppContext.persistence.execute(em -> {
            InventarioRevision rev = lock(em);
            // Only saved becomes active; rows are returned whatever the status, so finished or
            // canceled revisions can still be read.
            if (SAVED.equals(rev.getStatus())) {
                rev.setStatus(ACTIVE);
            }
            status[0] = rev.getStatus();
            details.addAll(details(em, rev));
        });
        revision.setStatus(status[0]);
        return details;
    }

    @Override
    public void close() throws AppException {
        String[] status = new String[1];
        AppContext.persistence.execute(em -> {
            InventarioRevision rev = lock(em);
            // Only active returns to saved; other statuses stay unchanged.
            if (ACTIVE.equals(rev.getStatus())) {
                rev.setStatus(SAVED);
            }
            status[0] = rev.getStatus();
        });
        revision.setStatus(status[0]);
    }

    // ------------------------------------------------------------------ contar

    @Override
    public InventarioRevisionDet count(Producto product, BigDecimal quantity) throws AppException {
        if (product == null) {
            throw new BusinessException("select product");
        }
        // Zero is refused, but a negative amount is allowed to correct an earlier count as long as
        // the running total stays non-negative.
        if (quantity == null || quantity.signum() == 0) {
            throw new BusinessException("entry quantity");
        }
        InventarioRevisionDet[] counted = new InventarioRevisionDet[1];
        AppContext.persistence.execute(em -> {
            InventarioRevision rev = lockEditable(em);
            Producto stored = em.find(Producto.class, product.getId());
            // If duplicate rows exist, the lowest id is used.
            List<InventarioRevisionDet> found = em.createQuery("SELECT d FROM InventarioRevisionDet d"
                    + " WHERE d.inventarioRevision = ?1 AND d.producto = ?2 ORDER BY d.id", InventarioRevisionDet.class)
                    .setParameter(1, rev).setParameter(2, stored).getResultList();
            InventarioRevisionDet det;
            if (found.isEmpty()) {
                det = new InventarioRevisionDet();
                det.setRevision(rev);
                det.setProduct(stored);
                det.setWarehouse(rev.getWarehouse());
                // A product added while counting takes its stock at counting time, not at
                // creation.
                det.setStockQuantity(stockOf(em, stored, rev.getWarehouse()));
                det.setCostPrice(em.createQuery("SELECT pp.precioCosto FROM ProductoPrecio pp WHERE pp.producto = ?1"
                        + " ORDER BY pp.id", BigDecimal.class).setParameter(1, stored).getResultList()
                        .stream().findFirst().orElse(null));
                em.persist(det);
                rev.getDetails().add(det);
            } else {
                det = found.get(0);
            }
            // An uncounted row starts from zero: counted 5 plus -2 gives 3, while plus -6 gives -1
            // and is refused before the quantity is set.
            BigDecimal total = (det.getQuantity() == null ? BigDecimal.ZERO : det.getQuantity()).add(quantity);
            if (total.signum() < 0) {
                throw new BusinessException("the quantity cannot be negative");
            }
            det.setQuantity(total);
            det.setDate(new Date());
            counted[0] = det;
        });
        return counted[0];
    }

    @Override
    public void updateQuantity(BigDecimal quantity, InventarioRevisionDet detail) throws AppException {
        // Null is allowed and marks the row uncounted, so `apply` skips it.
        if (quantity != null && quantity.signum() < 0) {
            throw new BusinessException("the quantity cannot be negative");
        }
        Date now = new Date();
        AppContext.persistence.execute(em -> {
            // The result is unused; the call only enforces editability and takes the lock.
            lockEditable(em);
            // Changes the managed row found by id, then mirrors the change on the caller's copy.
            InventarioRevisionDet det = em.find(InventarioRevisionDet.class, detail.getId());
            det.setQuantity(quantity);
            det.setDate(now);
        });
        detail.setQuantity(quantity);
        detail.setDate(now);
    }

    // ------------------------------------------------------------------ aplicar

    @Override
    public void apply() throws AppException {
        String observation = "revision " + revision.getId();
        String[] status = new String[1];
        AppContext.persistence.execute(em -> {
            InventarioRevision rev = lockEditable(em);
            // All rows are visited in product-name order.
            for (InventarioRevisionDet det : details(em, rev)) {
                // Uncounted rows keep their current stock.
                if (det.getQuantity() == null) {
                    continue;
                }
                // Falls back to the revision's warehouse for a row without one.
                Almacen place = det.getWarehouse() != null ? det.getWarehouse() : rev.getWarehouse();
                BigDecimal stock = stockOf(em, det.getProduct(), place);
                // Replaces the creation-time snapshot with the stock being adjusted.
                det.setStockQuantity(stock);
                // Counted 8 against stock 5 puts 3 in; counted 2 against stock 5 takes 3 out;
                // equal amounts post nothing.
                BigDecimal difference = det.getQuantity().subtract(stock);
                if (difference.signum() > 0) {
                    StockLedger.put(em, det.getProduct(), place, difference, null, null,
                            KardexDocumentType.INVENTORY_REVISION, KardexDocumentType.INVENTORY_REVISION.getCode(),
                            observation);
                } else if (difference.signum() < 0) {
                    StockLedger.take(em, det.getProduct(), place, difference.negate(), null,
                            KardexDocumentType.INVENTORY_REVISION, KardexDocumentType.INVENTORY_REVISION.getCode(),
                            observation);
                }
            }
            // Marked finished even when no row was counted.
            rev.setStatus(FINISHED);
            status[0] = rev.getStatus();
        });
        revision.setStatus(status[0]);
    }

    // ------------------------------------------------------------------ apoyo

    private InventarioRevision lock(EntityManager em) throws BusinessException {
        if (revision == null || revision.getId() == null) {
            throw new BusinessException("select revision");
        }
        // Re-reads the row and locks it, so the status checks see the stored value rather than the
        // in-memory copy.
        InventarioRevision rev = em.find(InventarioRevision.class, revision.getId(), LockModeType.PESSIMISTIC_WRITE);
        if (rev == null) {
            throw new BusinessException("select revision");
        }
        return rev;
    }

    private InventarioRevision lockEditable(EntityManager em) throws BusinessException {
        InventarioRevision rev = lock(em);
        // Saved, active and any other status pass.
        if (FINISHED.equals(rev.getStatus()) || CANCELED.equals(rev.getStatus())) {
            throw new BusinessException("the revision is closed");
        }
        return rev;
    }

    private static List<InventarioRevisionDet> details(EntityManager em, InventarioRevision rev) {
        return em.createQuery("SELECT d FROM InventarioRevisionDet d WHERE d.inventarioRevision = ?1"
                + " ORDER BY d.producto.nombre, d.id",
                InventarioRevisionDet.class).setParameter(1, rev).getResultList();
    }

    /** Existencia del producto en el almacen: la suma de sus lotes. */
    private static BigDecimal stockOf(EntityManager em, Producto product, Almacen warehouse) {
        BigDecimal stock = em.createQuery("SELECT SUM(i.cantidad) FROM Inventario i WHERE i.producto = ?1"
                + " AND i.almacen = ?2", BigDecimal.class).setParameter(1, product).setParameter(2, warehouse)
                .getSingleResult();
        // SUM over no rows is null, so a product with no inventory counts as zero.
        return stock == null ? BigDecimal.ZERO : stock;
    }
}
