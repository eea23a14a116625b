package com.fenvolio.propsbs.cash;

import java.math.BigDecimal;

/**
 * Total de movimientos de caja (o de ventas) agrupados por una clave: tipo de
 * movimiento, forma de pago, categoria... o un movimiento con su descripcion.
 * Lo devuelven las consultas de totales (CajaDet, Venta) para las tablas y
 * reportes del corte de caja.
 */
public class CashMovement {

    /** Valor por el que se agrupo (tipo, id de la forma de pago, categoria...) */
    private final String key;
    /** Texto que se muestra */
    private final String description;
    /** Tipo de movimiento de caja ("sale", "input", "retirement", "expense"...) */
    private final String type;
    private final BigDecimal amount;
    /** Saldo acumulado al final del grupo, si la consulta lo calcula */
    private final BigDecimal balance;

    public CashMovement(String key, String description, String type, BigDecimal amount, BigDecimal balance) {
        this.key = key;
        this.description = description;
        this.type = type;
        // The amount is never null, because a missing total becomes zero. The balance keeps its
        // null here, and only getBalance turns it into zero.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
        this.balance = balance;
    }

    /** Un total con su clave como descripcion y tipo. */
    public CashMovement(String key, BigDecimal amount) {
        // For example, new CashMovement("sale", 10) has key, description and type all set to
        // "sale", and no balance.
        this(key, key, key, amount, null);
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same value as getDescription.
     */
    public String getName() {
        return description;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Returns the same value as getAmount.
     */
    public BigDecimal getTotal() {
        return amount;
    }

    public BigDecimal getBalance() {
        return balance == null ? BigDecimal.ZERO : balance;
    }

    @Override
    public String toString() {
        return description;
    }
}
