package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;

/**
 * Renglon del buscador de existencias: un producto de una lista de precios con su
 * existencia en los almacenes de la sucursal y en los de las demas.
 */
public class StockEntry {

    private final Integer productId;
    private final String code;
    private final String name;
    private final String unit;
    private final String location;
    private final BigDecimal quantity;
    private final BigDecimal otherQuantity;
    private final byte[] image;

    public StockEntry(Integer productId, String code, String name, String unit, String location,
            BigDecimal quantity, BigDecimal otherQuantity, byte[] image) {
        this.productId = productId;
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.location = location;
        // Null quantities become zero, so both getters can be compared and summed without null
        // checks.
        this.quantity = quantity == null ? BigDecimal.ZERO : quantity;
        this.otherQuantity = otherQuantity == null ? BigDecimal.ZERO : otherQuantity;
        // The array is stored as given, and getImage returns that same array.
        this.image = image;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getLocation() {
        return location;
    }

    /** Existencia en los almacenes de la sucursal */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /** Existencia en los almacenes de las demas sucursales */
    public BigDecimal getOtherQuantity() {
        return otherQuantity;
    }

    public byte[] getImage() {
        return image;
    }
}
