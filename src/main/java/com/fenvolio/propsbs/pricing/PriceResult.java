package com.fenvolio.propsbs.pricing;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * El precio de un producto en una lista, calculado por {@link PriceCalculator}.
 * <ul>
 * <li>normal price (= amount): el precio por pieza sin descuento por cantidad;</li>
 * <li>price (= value): el precio con el descuento del primer escalon, que aplica desde
 * {@link #getFromValue()} piezas; igual al normal si no hay descuento;</li>
 * <li>discount: normal menos price;</li>
 * <li>base: el precio normal antes de impuestos.</li>
 * </ul>
 */
public class PriceResult {

    private final String name;
    private final BigDecimal base;
    private final BigDecimal normalPrice;
    private final BigDecimal price;
    /**
     * Null when no tier applies, or when the applied tier has no from quantity.
     */
    private final BigDecimal fromValue;

    /**
     * @param name nombre de la lista de precios
     * @param base precio normal sin impuestos
     * @param normalPrice precio normal (con impuestos si se pidieron)
     * @param price precio con descuento por cantidad
     * @param fromValue cantidad desde la que aplica el descuento, o null
     */
    public PriceResult(String name, BigDecimal base, BigDecimal normalPrice, BigDecimal price, BigDecimal fromValue) {
        this.name = name;
        this.base = base;
        this.normalPrice = normalPrice;
        this.price = price;
        this.fromValue = fromValue;
    }

    /** Nombre de la lista de precios. */
    public String getName() {
        return name;
    }

    public BigDecimal getBase() {
        return base;
    }

    public BigDecimal getNormalPrice() {
        return normalPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Alias of getPrice.
     */
    public BigDecimal getValue() {
        return price;
    }

    /**
     * Alias of getNormalPrice.
     */
    public BigDecimal getAmount() {
        return normalPrice;
    }

    /** Descuento por pieza desde {@link #getFromValue()} piezas; cero si no hay. */
    public BigDecimal getDiscount() {
        // Both prices are rounded separately, so with half rounding a normal of 10.20 (shown
        // 10.50) and a price of 9.70 (shown 10.00) give a discount of 0.50.
        return normalPrice.subtract(price);
    }

    public BigDecimal getFromValue() {
        return fromValue;
    }

    /** El precio normal (por pieza), con dos decimales. */
    @Override
    public String toString() {
        // Already at two decimals when built by PriceCalculator; setScale keeps other callers
        // consistent.
        return normalPrice.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
