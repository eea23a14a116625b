package com.fenvolio.propsbs.document;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Merma;
import com.fenvolio.propsbs.persist.MermaDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockException;
import com.fenvolio.propsbs.stock.StockLedger;

import jakarta.persistence.LockModeType;

/**
 * Documento de merma de la sucursal firmada. {@link #create(Map)} guarda el encabezado "open" (con su numero);
 * los productos se capturan en memoria, cada uno con su costo y, si se eligio, el lote del que sale;
 * {@link #save()} saca la mercancia del almacen (kardex "ullage"), guarda los renglones (uno por lote) y deja la
 * merma "active"; {@link #discard()} borra el encabezado que no se guardo. Una merma activa se cancela con
 * {@link #cancel()}: la mercancia vuelve a sus lotes y la merma queda "canceled".
 */
public class MermaDocument {

    private final Session session;
    /**
     * This is null until create or the cancel constructor sets it. Every operation except clear
     * and discard requires it.
     */
    private Merma merma;
    private final List<MermaDet> items = new ArrayList<>();

    public MermaDocument(Session session) {
        this.session = session;
    }

    /** Documento de una merma ya guardada (para cancelarla). */
    public MermaDocument(Merma merma, Session session) {
        this.session = session;
        this.merma = merma;
    }

    /** Guarda el encabezado "open" de la merma; {@code parameters} lleva "description". */
    public void create(Map<?, ?> parameters) throws AppException {
        Object description = parameters == null ? null : parameters.get("description");
        Usuario user = session.user;
        Merma[] created = new Merma[1];
        AppContext.persistence.execute(em -> {
            Merma header = new Merma();
            // The branch and user are reloaded so the header refers to managed entities.
            header.setBranch(em.find(Sucursal.class, session.branch.getId()));
            header.setUser(user == null ? null : em.find(Usuario.class, user.getId()));
            header.setDate(new Date());
            header.setStatus("open");
            header.setDescription(description == null ? null : description.toString().trim());
            em.persist(header);
            created[0] = header;
        });
        merma = created[0];
        // Starting a new merma drops any lines captured before.
        items.clear();
    }

    /** La merma del documento (null si no se ha creado o ya se limpio). */
    public Merma getMerma() {
        return merma;
    }

    /** El numero de la merma, o null. */
    public Integer getId() {
        return merma == null ? null : merma.getId();
    }

    /** Los renglones capturados ({@link MermaDet}). */
    public List<MermaDet> getItems() {
        return items;
    }

    /** El costo de lo capturado. */
    public BigDecimal getTotal() {
        // The products are summed unrounded and rounded to 2 places only at the end. For example,
        // 3 x 1.335 + 1 x 0.004 = 4.009 is reported as 4.01.
        BigDecimal total = BigDecimal.ZERO;
        for (MermaDet det : items) {
            total = total.add(det.getQuantity().multiply(det.getUnitPrice()));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Agrega el producto con lo que haya de existencia (en el lote elegido o en el almacen), hasta la cantidad
     * pedida; el renglon dice cuanto faltó ({@link ItemValue#getMissingQuantity()}).
     *
     * @throws StockException si no hay existencia disponible
     */
    public ItemValue addItem(ItemKey key) throws AppException {
        if (merma == null) {
            throw new BusinessException("document not exist");
        }
        Producto product = key.getProduct();
        BigDecimal quantity = key.getQuantity();
        if (product == null) {
            throw new BusinessException("select product");
        }
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("entry quantity");
        }
        Almacen warehouse = key.getWarehouse();
        Inventario lot = key.getInventoryDetail() == null ? null : key.getInventoryDetail().getInventory();
        // A chosen lot overrides the warehouse given in the key.
        if (lot != null) {
            warehouse = lot.getWarehouse();
        }
        if (warehouse == null) {
            throw new BusinessException("the branch has no warehouse");
        }
        BigDecimal available = lot != null ? amount(lot.getQuantity()) : Inventario.getExistence(product, warehouse);
        // Captured lines for the same product and warehouse reduce what is available, unless both
        // name different lots. For example, a lot of 10 with 4 already captured leaves 6.
        for (MermaDet det : items) {
            if (product.equals(det.getProduct()) && warehouse.equals(det.getWarehouse())
                    && (lot == null || det.getInventory() == null || lot.equals(det.getInventory()))) {
                available = available.subtract(det.getQuantity());
            }
        }
        if (available.signum() <= 0) {
            // The reported amount may be zero or negative.
            throw new StockException(product, available);
        }
        // At most the available amount is added. For example, 10 requested with 6 available adds 6
        // and records 4 missing.
        BigDecimal added = quantity.min(available);
        ProductoPrecio price = ProductoPrecio.findByProduct(product);
        MermaDet det = new MermaDet();
        det.setProduct(product);
        det.setQuantity(added);
        // The unit cost comes from the product's price, and is zero when there is no price or
        // cost.
        det.setUnitPrice(price == null || price.getCost() == null ? BigDecimal.ZERO : price.getCost());
        det.setWarehouse(warehouse);
        det.setInventory(lot);
        det.setMissingQuantity(quantity.subtract(added));
        items.add(det);
        return det;
    }

    /** Quita el renglon capturado. */
    public void removeItem(OrderItem item) throws AppException {
        // This compares by identity: only the exact captured instance is removed, not an equal
        // one.
        if (!items.removeIf(det -> det == item)) {
            throw new BusinessException("select row");
        }
    }

    /**
     * Guarda la merma: en una transaccion saca cada renglon de su lote (sin lote, de los lotes del almacen del mas
     * antiguo al mas reciente, un renglon por lote), guarda los renglones y deja la merma "active".
     *
     * @throws StockException si ya no hay existencia (no se guarda nada)
     */
    public void save() throws AppException {
        if (merma == null) {
            throw new BusinessException("document not exist");
        }
        if (items.isEmpty()) {
            throw new BusinessException("add a least one product");
        }
        AppContext.persistence.execute(em -> {
            // The header is locked so two saves of the same merma cannot both see "open" and take
            // the stock twice.
            Merma header = em.find(Merma.class, merma.getId(), LockModeType.PESSIMISTIC_WRITE);
            if (header == null || !"open".equals(header.getStatus())) {
                throw new BusinessException("the document is not active");
            }
            String observation = "ullage " + header.getId();
            for (MermaDet det : items) {
                Producto product = em.find(Producto.class, det.getProduct().getId());
                Almacen warehouse = em.find(Almacen.class, det.getWarehouse().getId());
                List<Inventario> lots;
                if (det.getInventory() != null) {
                    // A line with a lot draws only from that lot. Without one, the warehouse lots
                    // with stock are used in id order.
                    lots = List.of(em.find(Inventario.class, det.getInventory().getId()));
                } else {
                    lots = em.createQuery("SELECT i FROM Inventario i WHERE i.producto = ?1 AND i.almacen = ?2"
                            + " AND i.cantidad > 0 ORDER BY i.id", Inventario.class)
                            .setParameter(1, product).setParameter(2, warehouse).getResultList();
                }
                BigDecimal pending = det.getQuantity();
                for (Inventario lot : lots) {
                    if (pending.signum() <= 0) {
                        break;
                    }
                    // Each lot gives at most what it holds. For example, 7 pending against lots of
                    // 5 and 4 takes 5, then 2, and writes two lines.
                    BigDecimal taken = amount(lot.getQuantity()).min(pending);
                    if (taken.signum() <= 0) {
                        continue;
                    }
                    StockLedger.take(em, product, warehouse, taken, lot, KardexDocumentType.ULLAGE,
                            KardexDocumentType.ULLAGE.getCode(), observation);
                    header.getDetails().add(line(header, det, product, warehouse, lot, taken));
                    pending = pending.subtract(taken);
                }
                // When the lots fall short, the exception reports how much could be taken, not how
                // much was requested.
                if (pending.signum() > 0) {
                    throw new StockException(product, det.getQuantity().subtract(pending));
                }
            }
            header.setDate(new Date());
            header.setStatus("active");
            // The managed header replaces the held copy so its status and details are current.
            merma = header;
        });
    }

    /** Borra el encabezado de la merma que no se guardo y limpia el documento. */
    public void discard() throws AppException {
        if (merma != null) {
            Integer id = merma.getId();
            AppContext.persistence.execute(em -> {
                Merma header = em.find(Merma.class, id);
                // Only an open header is deleted. A saved or canceled merma stays, but the
                // document is cleared anyway.
                if (header != null && "open".equals(header.getStatus())) {
                    em.remove(header);
                }
            });
        }
        clear();
    }

    /** Deja el documento vacio, listo para otra merma (no toca la base). */
    public void clear() {
        merma = null;
        items.clear();
    }

    /** La merma esta guardada y sin cancelar. */
    public boolean isActive() throws AppException {
        if (merma == null || merma.getId() == null) {
            return false;
        }
        // The status is reread from the database, not taken from the held copy.
        Merma stored = Merma.find(merma.getId());
        return stored != null && "active".equals(stored.getStatus());
    }

    /**
     * Cancela la merma activa de la sucursal firmada: cada renglon vuelve a su lote (kardex "ullage", entrada) y la
     * merma queda "canceled".
     */
    public void cancel() throws AppException {
        if (merma == null) {
            throw new BusinessException("document not exist");
        }
        Sucursal branch = session.branch;
        AppContext.persistence.execute(em -> {
            Merma header = em.find(Merma.class, merma.getId(), LockModeType.PESSIMISTIC_WRITE);
            // A merma of another branch is reported as if it did not exist.
            if (header == null || !header.getBranch().equals(branch)) {
                throw new BusinessException("document not exist");
            }
            if (!"active".equals(header.getStatus())) {
                throw new BusinessException("the document is not active");
            }
            String observation = "ullage cancel " + header.getId();
            for (MermaDet det : header.getDetails()) {
                // Each stored line goes back to the same lot and warehouse it was taken from.
                StockLedger.put(em, det.getProduct(), det.getWarehouse(), det.getQuantity(), det.getInventory(), null,
                        KardexDocumentType.ULLAGE, "ullage cancel", observation);
            }
            header.setStatus("canceled");
            merma = header;
        });
    }

    private static MermaDet line(Merma header, MermaDet captured, Producto product, Almacen warehouse, Inventario lot,
            BigDecimal quantity) {
        MermaDet det = new MermaDet();
        det.setMerma(header);
        det.setProduct(product);
        det.setQuantity(quantity);
        det.setUnitPrice(captured.getUnitPrice());
        det.setWarehouse(warehouse);
        det.setInventory(lot);
        return det;
    }

    private static BigDecimal amount(BigDecimal value) {
        // Null is treated as zero.
        return value == null ? BigDecimal.ZERO : value;
    }
}
