package com.fenvolio.propsbs.lots;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Datos del lote actual de un producto en una sucursal: el lote, la fecha de elaboracion y la
 * caducidad. El lote actual es, en cada almacen de la sucursal, el renglon de inventario mas
 * reciente del producto.
 */
public final class LotService {

    private LotService() {
    }

    /** Cambia el lote. */
    public static void updateLotData(String batch, Producto product, Sucursal branch) throws AppException {
        // A blank lot is stored as null; any other lot is trimmed.
        String value = batch == null || batch.trim().isEmpty() ? null : batch.trim();
        update(product, branch, i -> i.setBatch(value));
    }

    /** Cambia la fecha de elaboracion. */
    public static void updateLotData(Date elaborationDate, Producto product, Sucursal branch) throws AppException {
        // Null clears the elaboration date.
        update(product, branch, i -> i.setElaborationDate(elaborationDate));
    }

    /** Cambia la caducidad. */
    public static void updateExpirationDate(Date expirationDate, Producto product, Sucursal branch) throws AppException {
        update(product, branch, i -> i.setExpirationDate(expirationDate));
    }

    private static void update(Producto product, Sucursal branch, Consumer<Inventario> change) throws AppException {
        // Checked before any query runs.
        if (product == null || branch == null) {
            throw new BusinessException("select product");
        }
        // Read outside the transaction; each chosen row is read again by id inside it.
        List<Inventario> rows = Inventario.findByBranch(product, branch);
        // With no inventory rows nothing could change, so this is reported instead of ignored.
        if (rows.isEmpty()) {
            throw new BusinessException("the product has no stock in this branch");
        }
        AppContext.persistence.execute(em -> {
            Set<Integer> warehouses = new HashSet<>();
            // las filas vienen por almacen y por id; se toma la ultima de cada almacen
            for (int k = rows.size() - 1; k >= 0; k--) {
                Inventario row = rows.get(k);
                Integer warehouse = row.getWarehouse() == null ? null : row.getWarehouse().getId();
                // add is false for a warehouse already seen, and rows without a warehouse form one
                // group. Rows A1, A2, B5 change only A2 and B5.
                if (warehouses.add(warehouse)) {
                    // Read again inside the transaction so the change is stored when it commits.
                    change.accept(em.find(Inventario.class, row.getId()));
                }
            }
        });
    }
}
