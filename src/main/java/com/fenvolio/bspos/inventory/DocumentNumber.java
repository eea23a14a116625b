package com.fenvolio.bspos.inventory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

/**
 * El almacen de la sucursal firmada con el que trabaja un documento de inventario (de donde sale o a
 * donde entra la mercancia de un producto): el almacen del que vende la sucursal o, si se pide elegir y la
 * sucursal tiene varios almacenes activos, el que el usuario escoja (cada uno con la existencia del producto).
 */
public final class DocumentNumber {

    private DocumentNumber() {
    }

    /**
     * @param ask el usuario elige entre los almacenes activos de la sucursal cuando hay mas de uno
     * @param product producto del documento (puede ser null); su existencia se muestra al elegir
     * @return el almacen; nunca null
     * @throws BusinessException si la sucursal no tiene almacenes activos o el usuario no eligio ninguno
     */
    public static Almacen selectWarehouse(boolean ask, Producto product) throws AppException {
        Sucursal branch = AppContext.current.branch;
        // Copied because the list is reordered below.
        List<Almacen> warehouses = new ArrayList<>(Almacen.findByBranch(branch));
        if (warehouses.isEmpty()) {
            throw new BusinessException("the branch has no warehouse");
        }
        Almacen preferred = branch.getDefaultWarehouse();
        // Falls back to the first warehouse listed when the branch has no default or its default
        // is not among them.
        if (preferred == null || !warehouses.contains(preferred)) {
            preferred = warehouses.get(0);
        }
        // No dialog is shown when not asked, or when there is only one warehouse.
        if (!ask || warehouses.size() == 1) {
            return preferred;
        }
        // Moves the preferred warehouse to the top of the chooser.
        warehouses.remove(preferred);
        warehouses.add(0, preferred);
        Map<Almacen, BigDecimal> stock = new HashMap<>();
        if (product != null) {
            // Quantities of all lots are summed per warehouse, skipping null quantities. For
            // example, lots of 5 and 2.5 in one warehouse show as (7.50).
            for (Inventario lot : Inventario.findByBranch(product, branch)) {
                if (lot.getQuantity() != null) {
                    stock.merge(lot.getWarehouse(), lot.getQuantity(), BigDecimal::add);
                }
            }
        }
        ChooserDialog chooser = new ChooserDialog(warehouses) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(Object item) {
                if (product == null || item == null) {
                    return super.getText(item);
                }
                // Warehouses with no lots show 0.00. The lookup depends on Almacen equality.
                BigDecimal quantity = stock.getOrDefault(item, BigDecimal.ZERO);
                return item + " (" + quantity.setScale(2, RoundingMode.HALF_UP) + ")";
            }

            @Override
            protected String defaultTitle() {
                return Basic.bundle.translate("warehouse");
            }
        };
        chooser.setVisible(true);
        // No choice throws, so this method never returns null.
        if (chooser.getSelected() == null) {
            throw new BusinessException("no warehouse was selected");
        }
        return (Almacen) chooser.getSelected();
    }

    /**
     * This and the next three methods pass their arguments unchanged to selectWarehouse.
     */
    public static Almacen resolveWarehouse(boolean ask, Producto product) throws AppException {
        return selectWarehouse(ask, product);
    }

    public static Almacen findWarehouse(boolean ask, Producto product) throws AppException {
        return selectWarehouse(ask, product);
    }

    public static Almacen create(boolean ask, Producto product) throws AppException {
        return selectWarehouse(ask, product);
    }

    public static Almacen forProduct(boolean ask, Producto product) throws AppException {
        return selectWarehouse(ask, product);
    }

    /** El almacen del que vende la sucursal firmada. */
    public static Almacen getWarehouse() throws AppException {
        // Never asks and shows no stock, but still throws when the branch has no warehouses.
        return selectWarehouse(false, null);
    }
}
