package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsbs.persist.Producto;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;

/**
 * Movimientos de existencia dentro de una transaccion: cada salida o entrada cambia los lotes del almacen
 * ({@code inventario}) y deja su renglon en el kardex por la misma cantidad, de modo que la suma del kardex
 * de un producto en un almacen sigue siendo su existencia. Las entradas dejan ademas su renglon de entrada
 * al lote ({@code inventario_det}), al que se ligan las ventas y los selectores de lote.
 */
public final class StockLedger {

    /**
     * Only static methods; no instances.
     */
    private StockLedger() {
    }

    /**
     * Saca la cantidad del almacen: del lote dado o, sin lote, de los lotes con existencia del mas antiguo
     * al mas reciente.
     *
     * @return los lotes de los que salio, en orden
     * @throws BusinessException "insufficient stock" si el lote (o el almacen) no tiene la cantidad
     */
    public static List<Inventario> take(EntityManager em, Producto product, Almacen warehouse, BigDecimal quantity,
            Inventario lot, KardexDocumentType type, String operation, String observation) throws BusinessException {
        List<Inventario> lots;
        if (lot != null) {
            // The lot is locked for the rest of the transaction. A lot that is not found, or that
            // belongs to another product or warehouse, gets the same error.
            Inventario found = em.find(Inventario.class, lot.getId(), LockModeType.PESSIMISTIC_WRITE);
            if (found == null || !product.equals(found.getProduct()) || !warehouse.equals(found.getWarehouse())) {
                throw new BusinessException("the batch does not belong to the product");
            }
            lots = List.of(found);
        } else {
            // Only lots with stock, oldest id first, all locked before anything changes.
            lots = em.createQuery("SELECT i FROM Inventario i WHERE i.producto = ?1 AND i.almacen = ?2"
                    + " AND i.cantidad > 0 ORDER BY i.id", Inventario.class)
                    .setParameter(1, product).setParameter(2, warehouse)
                    .setLockMode(LockModeType.PESSIMISTIC_WRITE).getResultList();
        }
        // The total is checked before any lot changes, so on insufficient stock no lot is touched.
        BigDecimal available = BigDecimal.ZERO;
        for (Inventario each : lots) {
            available = available.add(quantityOf(each));
        }
        if (available.compareTo(quantity) < 0) {
            throw new BusinessException("insufficient stock");
        }
        List<Inventario> used = new ArrayList<>();
        BigDecimal pending = quantity;
        for (Inventario each : lots) {
            // Example: lots with 3 and 5, taking 6. The first drops to 0, the second to 2, and
            // both are returned. For a quantity of zero, no lot changes and the list is empty.
            if (pending.signum() <= 0) {
                break;
            }
            BigDecimal taken = quantityOf(each).min(pending);
            each.setQuantity(quantityOf(each).subtract(taken));
            pending = pending.subtract(taken);
            used.add(each);
        }
        // One kardex row for the whole quantity, with a negative sign, not one row per lot. It is
        // written even for a quantity of zero.
        record(em, product, warehouse, quantity.negate(), type, operation, observation);
        return used;
    }

    /**
     * Mete la cantidad al almacen: al lote dado o, sin lote, al lote del producto con el mismo pedido de compra
     * y numero de lote que {@code like} (sin {@code like}: sin pedido ni lote), creandolo con los datos de
     * {@code like} si no existe.
     *
     * @return la entrada al lote
     */
    public static InventarioDet put(EntityManager em, Producto product, Almacen warehouse, BigDecimal quantity,
            Inventario lot, Inventario like, KardexDocumentType type, String operation, String observation)
            throws BusinessException {
        Inventario target = null;
        if (lot != null) {
            target = em.find(Inventario.class, lot.getId(), LockModeType.PESSIMISTIC_WRITE);
            if (target == null || !product.equals(target.getProduct()) || !warehouse.equals(target.getWarehouse())) {
                throw new BusinessException("the batch does not belong to the product");
            }
        } else {
            // Newest lot first, with no quantity filter, so an emptied lot with the same order and
            // batch is reused. Without like, the match is on a null order and a null batch.
            for (Inventario each : em.createQuery("SELECT i FROM Inventario i WHERE i.producto = ?1 AND i.almacen = ?2"
                    + " ORDER BY i.id DESC", Inventario.class).setParameter(1, product).setParameter(2, warehouse)
                    .setLockMode(LockModeType.PESSIMISTIC_WRITE).getResultList()) {
                if (Objects.equals(each.getOrder(), like == null ? null : like.getOrder())
                        && Objects.equals(each.getBatch(), like == null ? null : like.getBatch())) {
                    target = each;
                    break;
                }
            }
            // A new lot starts at zero and takes order, batch and dates from like when there is
            // one.
            if (target == null) {
                target = new Inventario();
                target.setProduct(product);
                target.setWarehouse(warehouse);
                target.setQuantity(BigDecimal.ZERO);
                if (like != null) {
                    target.setOrder(like.getOrder());
                    target.setBatch(like.getBatch());
                    target.setElaborationDate(like.getElaborationDate());
                    target.setExpirationDate(like.getExpirationDate());
                }
                em.persist(target);
            }
        }
        // Each put adds exactly one entry row for the full quantity.
        target.setQuantity(quantityOf(target).add(quantity));
        InventarioDet entry = new InventarioDet();
        entry.setInventory(target);
        entry.setQuantity(quantity);
        em.persist(entry);
        // The kardex row carries the same quantity, positive, so the kardex sum keeps matching the
        // lots.
        record(em, product, warehouse, quantity, type, operation, observation);
        return entry;
    }

    /** El renglon del kardex: cantidad positiva en las entradas, negativa en las salidas. */
    private static Kardex record(EntityManager em, Producto product, Almacen warehouse, BigDecimal quantity,
            KardexDocumentType type, String operation, String observation) {
        Kardex movement = new Kardex();
        movement.setWarehouse(warehouse);
        movement.setProduct(product);
        movement.setQuantity(quantity);
        // The time of recording, not the date of the document.
        movement.setDate(new Date());
        // The type is stored as its code.
        movement.setType(type.getCode());
        movement.setOperation(operation);
        movement.setObservation(observation);
        em.persist(movement);
        return movement;
    }

    private static BigDecimal quantityOf(Inventario lot) {
        // A lot with no quantity counts as zero.
        return lot.getQuantity() == null ? BigDecimal.ZERO : lot.getQuantity();
    }
}
