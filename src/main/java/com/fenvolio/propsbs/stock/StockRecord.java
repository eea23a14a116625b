package com.fenvolio.propsbs.stock;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Existencia de un producto en los almacenes consultados, con su valor a precio de costo,
 * la fecha de la entrada mas antigua que sigue en inventario y la caducidad mas proxima.
 */
public class StockRecord extends StockItem {

    /**
     * The value is at cost price, so it is not a sale price; code, name and quantity are kept by
     * StockItem.
     */
    private final BigDecimal value;
    private final Date entryDate;
    private final Date expiryDate;

    public StockRecord(Integer id, String code, String name, BigDecimal quantity, BigDecimal value, Date entryDate, Date expiryDate) {
        super(id, code, name, quantity);
        this.value = value;
        this.entryDate = entryDate;
        this.expiryDate = expiryDate;
    }

    public String getCode() {
        return getProductCode();
    }

    public String getName() {
        return getProductName();
    }

    public BigDecimal getValue() {
        return value;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }
}
