package com.fenvolio.propsbs.pricing;

import com.fenvolio.propsbs.persist.Departamento;

import java.math.BigDecimal;

/** Renglon del mantenimiento de precios: el precio de lista con el costo del producto. */
public interface PriceListRow extends PricedProduct {

    /** Precio de costo (producto_precio.precio_costo), cero si no tiene. */
    BigDecimal getCost();

    /**
     * PriceUpdater.updateCost stores the product cost and refuses negative values.
     */
    void setCost(BigDecimal cost);

    Departamento getDepartment();

    /** Descuento en importe (el del primer escalon). */
    BigDecimal getDiscountAmount();

    /**
     * Tier-one amount; when positive it wins over that tier's percentage in PriceCalculator.
     */
    void setDiscountAmount(BigDecimal amount);
}
