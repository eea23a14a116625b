package com.fenvolio.propsbs.service.conversion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Factor;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

/**
 * Conversion de existencia por factor ({@link Factor}: un producto origen, p. ej. la caja, equivale a
 * {@code factor} piezas del producto convertido). La conversion va siempre del origen al producto convertido,
 * en un almacen: sale existencia del origen y entra del convertido, cada movimiento con su renglon de kardex
 * de tipo "conversion".
 * <ul>
 * <li>Si el producto elegido es el convertido, la cantidad es la que se necesita de el: salen del origen
 * cantidad / factor (redondeado hacia arriba a unidades enteras si el origen no se divide) y entran esas
 * unidades por el factor.</li>
 * <li>Si el producto elegido es el origen, la cantidad es la que se convierte: sale esa cantidad y entran
 * cantidad * factor piezas.</li>
 * </ul>
 * El lote elegido a mano ({@code orderLine}) es siempre un lote del producto elegido: del que sale la
 * existencia si es el origen, al que entra si es el convertido. Sin lote, la salida toma los lotes del mas
 * antiguo al mas reciente y la entrada va al lote del convertido con el pedido y lote del primero de ellos.
 */
public class ConversionService {

    private final Session session;

    public ConversionService(Session session) {
        this.session = session;
    }

    /**
     * @param warehouse almacen de la conversion (null: el almacen del que vende la sucursal)
     * @return la entrada de la existencia convertida, o null si el producto no tiene factor de conversion
     */
    public InventarioDet convert(BigDecimal quantity, Producto product, InventarioDet orderLine, Almacen warehouse)
            throws AppException {
        if (product == null) {
            throw new BusinessException("select product");
        }
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("the quantity must be greater than zero");
        }
        Almacen place = warehouse != null ? warehouse : session.branch.getDefaultWarehouse();
        if (place == null) {
            throw new BusinessException("the branch has no warehouse");
        }
        Producto source;
        Producto target;
        BigDecimal sourceQuantity;
        BigDecimal targetQuantity;
        Factor factor = Factor.findByProduct(product);
        if (factor != null) {
            source = factor.getOrigin();
            target = product;
            BigDecimal value = checkFactor(factor);
            if (source.allowsFraction()) {
                // Example, factor 12, 30 pieces wanted: a divisible origin gives 2.5000 out and 30
                // in. Four decimals round up, so 10 / 3 gives 3.3334.
                sourceQuantity = quantity.divide(value, 4, RoundingMode.UP);
                targetQuantity = quantity;
            } else {
                // An indivisible origin rounds up to whole units: 30 / 12 gives 3 out, and 3 * 12
                // = 36 pieces in.
                sourceQuantity = quantity.divide(value, 0, RoundingMode.CEILING);
                targetQuantity = sourceQuantity.multiply(value);
            }
        } else {
            factor = Factor.findByOrigin(product);
            if (factor == null) {
                // The product is neither origin nor converted: no conversion, and null rather than
                // an error.
                return null;
            }
            source = product;
            target = factor.getChild();
            // stripTrailingZeros lets 2.00 pass as a whole quantity; 2.5 is refused.
            if (!source.allowsFraction() && quantity.stripTrailingZeros().scale() > 0) {
                throw new BusinessException("this product cannot be divided");
            }
            sourceQuantity = quantity;
            targetQuantity = quantity.multiply(checkFactor(factor));
        }
        if (source.isWithoutInventory() || target.isWithoutInventory()) {
            throw new BusinessException("the product does not handle inventory");
        }
        Inventario chosenLot = orderLine == null ? null : orderLine.getInventory();
        // A chosen lot must be of the chosen product and in this warehouse; it is passed only to
        // the movement of that product.
        if (chosenLot != null && (!product.equals(chosenLot.getProduct()) || !place.equals(chosenLot.getWarehouse()))) {
            throw new BusinessException("the batch does not belong to the product");
        }
        String operation = KardexDocumentType.CONVERSION.getCode();
        // The observation shows both quantities at two decimals, so 2.5000 becomes 2.50.
        String observation = scale(sourceQuantity) + " " + source.getCode() + " -> "
                + scale(targetQuantity) + " " + target.getCode();
        // One-slot array: the lambda can assign into a captured array but not to a local.
        InventarioDet[] entry = new InventarioDet[1];
        AppContext.persistence.execute(em -> {
            // Output runs first because, with no lot chosen, the entry takes its order and lot
            // from the first lot taken, the oldest.
            List<Inventario> taken = StockLedger.take(em, source, place, sourceQuantity,
                    source.equals(product) ? chosenLot : null, KardexDocumentType.CONVERSION, operation, observation);
            entry[0] = StockLedger.put(em, target, place, targetQuantity,
                    target.equals(product) ? chosenLot : null, taken.isEmpty() ? null : taken.get(0),
                    KardexDocumentType.CONVERSION, operation, observation);
        });
        return entry[0];
    }

    private static BigDecimal checkFactor(Factor factor) throws BusinessException {
        if (factor.getValue() == null || factor.getValue().signum() <= 0 || factor.getOrigin() == null
                || factor.getChild() == null) {
            throw new BusinessException("the conversion factor is not valid");
        }
        return factor.getValue();
    }

    private static String scale(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
