package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockEntry;
import com.fenvolio.propsbs.taxes.TaxCalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calcula el precio de un producto en una lista de precios.
 * <p>
 * Con el precio de lista del producto (lista_de_precio_det, el de la sucursal o el general):
 * <ol>
 * <li>el punto de partida es el precio base del producto (producto_precio.precio_base, o el
 * costo precio_costo si no tiene precio base);</li>
 * <li>si el precio de lista tiene precio fijo, el precio es ese;</li>
 * <li>si no, al precio base se le suma el incremento del precio de lista (importe mas
 * porcentaje sobre el precio base) o, si no tiene ninguno, el porcentaje de incremento de
 * la lista; y se le resta el porcentaje de descuento de la lista;</li>
 * <li>el descuento por cantidad es el del primer escalon que tenga descuento: el importe,
 * o si no tiene importe el porcentaje, desde la cantidad del escalon;</li>
 * <li>con impuestos, se aplica el impuesto especial del producto (porcentaje) y despues,
 * si el producto es gravado, la tasa de impuesto de la sucursal;</li>
 * <li>los precios se redondean a centavos y, si la lista redondea, suben al siguiente medio peso.</li>
 * </ol>
 * Los importes del precio de lista (precio fijo, incrementos, descuentos) son sin impuestos.
 */
public class PriceCalculator {

    /**
     * Divisor for every percentage; HALF is the step that list rounding moves up to.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal HALF = new BigDecimal("0.5");

    private final boolean includeTaxes;
    private final Session session;

    /** Calculadora de precios con impuestos. */
    public PriceCalculator(Session session) {
        // Without a flag, prices include taxes.
        this(true, session);
    }

    /**
     * @param includeTaxes si {@link #calculate} y {@link #calculatePrice} dan el precio con
     *        impuestos (el que paga el cliente) o sin ellos
     * @param session la sesion, de la que se toma la sucursal cuando no se da
     */
    public PriceCalculator(boolean includeTaxes, Session session) {
        this.includeTaxes = includeTaxes;
        this.session = session;
    }

    /** El precio del producto en la lista para la sucursal (la lista por omision si es null). */
    public PriceResult calculate(Producto product, ListaDePrecio list, Sucursal branch) throws AppException {
        return calculate(product, list, branch, includeTaxes);
    }

    /** El precio sin impuestos. */
    public PriceResult calculateNet(Producto product, ListaDePrecio list, Sucursal branch) throws AppException {
        return calculate(product, list, branch, false);
    }

    /** El precio con impuestos. */
    public PriceResult calculateTaxed(Producto product, ListaDePrecio list, Sucursal branch) throws AppException {
        return calculate(product, list, branch, true);
    }

    /** El precio de un renglon de una lista de precios, en la sucursal de la sesion. */
    public PriceResult calculate(PricedProduct item, ListaDePrecio list) throws AppException {
        if (item == null || item.getProduct() == null) {
            throw new PriceException("select product");
        }
        // The row itself serves as the list price, and the branch is always the session's.
        return compute(item, item.getProduct(), priceList(list), branch(null), includeTaxes);
    }

    /** El precio de un producto del buscador de existencias (en la lista por omision si es null). */
    public PriceResult calculate(StockEntry entry, ListaDePrecio list) throws AppException {
        Producto product = Producto.findById(entry.getProductId());
        if (product == null) {
            throw new PriceException("product not found");
        }
        // The branch is null here, so the session's branch is used.
        return calculate(product, list, null, includeTaxes);
    }

    /** El precio normal (sin descuento por cantidad) de un renglon, para las tablas de precios. */
    public BigDecimal calculatePrice(PricedProduct item, ListaDePrecio list) throws AppException {
        // This includes taxes when the instance was built with includeTaxes.
        return calculate(item, list).getNormalPrice();
    }

    private PriceResult calculate(Producto product, ListaDePrecio list, Sucursal branch, boolean taxes) throws AppException {
        if (product == null) {
            throw new PriceException("select product");
        }
        ListaDePrecio priceList = priceList(list);
        Sucursal where = branch(branch);
        return compute(ListaDePrecioDet.findByProduct(product, priceList, where), product, priceList, where, taxes);
    }

    private ListaDePrecio priceList(ListaDePrecio list) throws AppException {
        ListaDePrecio result = list != null ? list : ListaDePrecio.getDefault();
        if (result == null) {
            throw new PriceException("select default price list");
        }
        return result;
    }

    private Sucursal branch(Sucursal branch) {
        // An explicit branch wins. Without a session a null branch stays null, and then no branch
        // tax rate applies.
        if (branch != null || session == null) {
            return branch;
        }
        return session.branch;
    }

    private static PriceResult compute(PricedProduct item, Producto product, ListaDePrecio list, Sucursal branch, boolean taxes) {
        // A missing base price counts as zero, so increments then apply to nothing.
        BigDecimal base = nz(item.getBasePrice());
        BigDecimal normal;
        // A fixed price skips both the increments and the list discount.
        if (item.getFixedPrice() != null) {
            normal = item.getFixedPrice();
        } else {
            // Either field set on the row replaces the list's increase percentage, even if the
            // other is null. Example: base 100, amount 5, percentage 10 gives 115, and a 10% list
            // discount then gives 103.5.
            if (item.getAmount() != null || item.getPercentage() != null) {
                normal = base.add(nz(item.getAmount())).add(percent(base, nz(item.getPercentage())));
            } else {
                normal = base.add(percent(base, nz(list.getIncreasePercentage())));
            }
            normal = normal.subtract(percent(normal, nz(list.getDiscountPercentage())));
        }
        BigDecimal price = normal;
        BigDecimal from = null;
        BigDecimal[][] tiers = {
            {item.getFromQuantity1(), item.getDiscountAmount1(), item.getDiscountPercentage1()},
            {item.getFromQuantity2(), item.getDiscountAmount2(), item.getDiscountPercentage2()},
            {item.getFromQuantity3(), item.getDiscountAmount3(), item.getDiscountPercentage3()}
        };
        // Only the first tier with a positive amount or percentage counts, and its amount wins
        // over its percentage. A tier with a from quantity but no discount is skipped. From stays
        // null when no tier applies.
        for (BigDecimal[] tier : tiers) {
            if (nz(tier[1]).signum() > 0) {
                price = normal.subtract(tier[1]);
            } else if (nz(tier[2]).signum() > 0) {
                price = normal.subtract(percent(normal, tier[2]));
            } else {
                continue;
            }
            from = tier[0];
            break;
        }
        // Only the discounted price is clamped at zero; the normal price is not.
        if (price.signum() < 0) {
            price = BigDecimal.ZERO;
        }
        // Taken before the tax step reassigns normal, so base is always the net price.
        BigDecimal net = round(normal, list);
        if (taxes) {
            normal = tax(normal, product, branch);
            price = tax(price, product, branch);
        }
        return new PriceResult(list.getName(), net, round(normal, list), round(price, list), from);
    }

    /** Impuesto especial del producto y, si es gravado, la tasa de la sucursal. */
    private static BigDecimal tax(BigDecimal amount, Producto product, Sucursal branch) {
        // The branch rate is passed only for taxed products with a branch; otherwise the rate is
        // null.
        BigDecimal rate = product.isTaxed() && branch != null ? branch.getTaxRate() : null;
        return TaxCalculator.compute(rate, product.getSpecialTax(), amount);
    }

    private static BigDecimal round(BigDecimal amount, ListaDePrecio list) {
        // Rounds to cents first. With half rounding, 12.30 / 0.5 = 24.6 goes up to 25, giving
        // 12.50. 12.51 gives 13.00, and 12.00 stays 12.00.
        BigDecimal cents = amount.setScale(2, RoundingMode.HALF_UP);
        if (list.isRoundToHalf()) {
            return cents.divide(HALF, 0, RoundingMode.CEILING).multiply(HALF).setScale(2, RoundingMode.HALF_UP);
        }
        return cents;
    }

    private static BigDecimal percent(BigDecimal amount, BigDecimal percentage) {
        // Six decimals keep intermediate precision; rounding to cents happens only in round.
        return amount.multiply(percentage).divide(HUNDRED, 6, RoundingMode.HALF_UP);
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
