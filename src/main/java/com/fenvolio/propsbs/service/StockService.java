package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Stock;

/**
 * Cambios a los niveles de existencia de un producto en una sucursal (tabla stock): por pedir,
 * minimo, maximo, punto de reorden, cantidad a pedir y pedido minimo. Cada cambio se guarda al
 * momento y regresa el registro guardado.
 */
public final class StockService {

    private StockService() {
    }

    /** Un cambio al registro leido en la transaccion. */
    private interface Change {
        /**
         * Runs inside the transaction on the record read by id, so the checks see the stored
         * values rather than the caller's copy.
         */
        void apply(Stock stock) throws AppException;
    }

    /** Marca (o desmarca) el producto como por pedir. */
    public static Stock setToOrder(Boolean toOrder, Stock stock) throws AppException {
        // A null toOrder is stored as false.
        return save(stock, s -> s.setToOrder(Boolean.TRUE.equals(toOrder)));
    }

    /** El minimo; no puede ser negativo ni mayor que el maximo. */
    public static Stock setMinStock(BigDecimal value, Stock stock) throws AppException {
        return save(stock, s -> {
            checkQuantity(value);
            // The value is compared with the stored maximum. With max 10, a minimum of 12 is
            // rejected. A null on either side skips the check.
            if (value != null && s.getMaxStock() != null && value.compareTo(s.getMaxStock()) > 0) {
                throw new BusinessException("min stock cannot be greater than max stock");
            }
            s.setMinStock(value);
        });
    }

    /** El maximo; no puede ser negativo ni menor que el minimo. */
    public static Stock setMaxStock(BigDecimal value, Stock stock) throws AppException {
        return save(stock, s -> {
            checkQuantity(value);
            // This is the same rule from the other side: with min 5, a maximum of 3 is rejected.
            if (value != null && s.getMinStock() != null && value.compareTo(s.getMinStock()) < 0) {
                throw new BusinessException("max stock cannot be less than min stock");
            }
            s.setMaxStock(value);
        });
    }

    /** La existencia a la que se vuelve a pedir. */
    public static Stock setRefillPoint(BigDecimal value, Stock stock) throws AppException {
        return save(stock, s -> {
            checkQuantity(value);
            s.setRefillPoint(value);
        });
    }

    /** La cantidad que se pide al llegar al punto de reorden. */
    public static Stock setOrderQuantity(BigDecimal value, Stock stock) throws AppException {
        return save(stock, s -> {
            checkQuantity(value);
            s.setOrderQuantity(value);
        });
    }

    /** La cantidad minima de un pedido al proveedor. */
    public static Stock setMinimumOrder(BigDecimal value, Stock stock) throws AppException {
        return save(stock, s -> {
            checkQuantity(value);
            s.setMinimumOrder(value);
        });
    }

    private static void checkQuantity(BigDecimal value) throws BusinessException {
        // Null is accepted and clears the level; zero is also accepted.
        if (value != null && value.signum() < 0) {
            throw new BusinessException("the quantity cannot be negative");
        }
    }

    /** Aplica el cambio al registro de la base de datos y lo guarda. */
    private static Stock save(Stock stock, Change change) throws AppException {
        // Only records already stored can change, because the id is what the transaction reads.
        if (stock == null || stock.getId() == null) {
            throw new BusinessException("select a product");
        }
        Stock[] saved = new Stock[1];
        AppContext.persistence.execute(em -> {
            Stock target = em.find(Stock.class, stock.getId());
            // The record may have been deleted since the caller read it.
            if (target == null) {
                throw new BusinessException("the record does not exist");
            }
            // Each change runs its checks before its setter, so a rejected value is never set on
            // target.
            change.apply(target);
            saved[0] = target;
        });
        return saved[0];
    }
}
