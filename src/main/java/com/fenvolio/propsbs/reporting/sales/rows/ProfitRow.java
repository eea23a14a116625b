/*
 * Mutable report row with a code, a description and four BigDecimal amounts. The full constructor
 * fills everything at once. The no-arg constructor plus setters let a caller build or adjust a
 * row, except for code, which has no setter.
 */
package com.fenvolio.propsbs.reporting.sales.rows;

import java.math.BigDecimal;

/** Un renglon del estado de utilidad: producto (o titulo o total), cantidad, costo, venta y utilidad. */
public class ProfitRow {

    private String code;
    private String description;
    private BigDecimal quantity;
    private BigDecimal cost;
    private BigDecimal sale;
    private BigDecimal utility;

    /**
     * Leaves every field null, including code, which nothing else here can set afterwards.
     */
    public ProfitRow() {
    }

    /**
     * Values are stored as given: nulls are not replaced with zero, and utility is not derived
     * from cost and sale.
     */
    public ProfitRow(String code, String description, BigDecimal quantity, BigDecimal cost, BigDecimal sale,
            BigDecimal utility) {
        this.code = code;
        this.description = description;
        this.quantity = quantity;
        this.cost = cost;
        this.sale = sale;
        this.utility = utility;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getSale() {
        return sale;
    }

    public void setSale(BigDecimal sale) {
        this.sale = sale;
    }

    public BigDecimal getUtility() {
        return utility;
    }

    /**
     * Nothing ties this value to sale minus cost, so a caller adjusting sale or cost must set
     * utility too.
     */
    public void setUtility(BigDecimal utility) {
        this.utility = utility;
    }
}
