package com.fenvolio.propsbs.pricing;

import com.fenvolio.propsbs.persist.Producto;

import java.math.BigDecimal;

/**
 * El precio de un producto en una lista de precios, tal como lo muestran y editan las
 * pantallas de precios (lo implementa {@code ListaDePrecioDet}). Los importes son sin
 * impuestos. Los setters cambian solo el objeto en memoria; {@link PriceUpdater} guarda.
 */
public interface PricedProduct {

    /** Id del precio de lista (lista_de_precio_det), null si aun no se guarda. */
    Integer getDetailId();

    /**
     * PriceCalculator.calculate with a row refuses a row whose product is null.
     */
    Producto getProduct();

    Integer getProductId();

    String getCode();

    /** La clave del producto (su codigo), para {@code Producto.findByKey}. */
    String getProductKey();

    String getName();

    String getDescription();

    /** Nombre de la unidad de medida. */
    String getUnit();

    String getUnitOfMeasure();

    /** Piezas que trae el empaque del proveedor (factor de conversion), o null. */
    Integer getSupplierQuantity();

    Integer getAssortment();

    byte[] getImage();

    /** Precio base del producto (producto_precio.precio_base; el costo si no tiene). */
    BigDecimal getBasePrice();

    void setBasePrice(BigDecimal basePrice);

    /**
     * When not null, PriceCalculator uses it as is, with no increments or list discount.
     */
    BigDecimal getFixedPrice();

    void setFixedPrice(BigDecimal fixedPrice);

    /** Incremento en importe sobre el precio base. */
    BigDecimal getAmount();

    /**
     * A non-null amount or percentage makes PriceCalculator ignore the list's increase percentage.
     */
    void setAmount(BigDecimal amount);

    /** Incremento en porcentaje sobre el precio base. */
    BigDecimal getPercentage();

    /**
     * PriceUpdater accepts down to -100; -100 cancels the base price, leaving only the amount.
     */
    void setPercentage(BigDecimal percentage);

    /** Cantidad desde la que aplica el descuento 1. */
    BigDecimal getFromQuantity1();

    void setFromQuantity1(BigDecimal quantity);

    /**
     * When positive, this wins over the tier's percentage, and the first tier with any positive
     * discount is the only one applied.
     */
    BigDecimal getDiscountAmount1();

    void setDiscountAmount1(BigDecimal amount);

    /**
     * Taken as a percent of the normal price; PriceUpdater keeps it between 0 and 100.
     */
    BigDecimal getDiscountPercentage1();

    void setDiscountPercentage1(BigDecimal percentage);

    /**
     * Tiers 2 and 3 apply only when the earlier tiers have no positive discount.
     */
    BigDecimal getFromQuantity2();

    void setFromQuantity2(BigDecimal quantity);

    BigDecimal getDiscountAmount2();

    void setDiscountAmount2(BigDecimal amount);

    BigDecimal getDiscountPercentage2();

    void setDiscountPercentage2(BigDecimal percentage);

    BigDecimal getFromQuantity3();

    void setFromQuantity3(BigDecimal quantity);

    BigDecimal getDiscountAmount3();

    void setDiscountAmount3(BigDecimal amount);

    BigDecimal getDiscountPercentage3();

    void setDiscountPercentage3(BigDecimal percentage);

    /** El precio base quedo por debajo del costo. */
    boolean isAlerted();

    /** Tiene precio fijo o algun descuento. */
    boolean isHighlighted();
}
