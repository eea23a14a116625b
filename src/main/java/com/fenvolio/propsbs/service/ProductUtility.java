package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.fenvolio.propsbs.items.ItemRow;

/**
 * Utilidad de las ventas de un producto con una condicion de pago en un periodo: cantidad,
 * total con impuestos, subtotal sin impuestos, impuesto, costo (sin y con impuestos) y la
 * contribucion (subtotal menos costo). Sin producto es la fila de totales del reporte.
 */
public class ProductUtility implements ItemRow {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private String payCondition;
    private String code;
    private String productName;
    private BigDecimal quantity = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal subtotal = BigDecimal.ZERO;
    private BigDecimal tax = BigDecimal.ZERO;
    private BigDecimal subtotalCost = BigDecimal.ZERO;
    private BigDecimal totalCost = BigDecimal.ZERO;
    private BigDecimal contribution = BigDecimal.ZERO;
    /** Costo con el costo fijo del producto en lugar del costo de la venta */
    private BigDecimal alternateCost = BigDecimal.ZERO;
    private BigDecimal utilityPercent;

    /** La fila de totales, en ceros. */
    public ProductUtility() {
    }

    public ProductUtility(String payCondition, String code, String productName, BigDecimal quantity, BigDecimal total,
            BigDecimal subtotal, BigDecimal subtotalCost, BigDecimal alternateCost) {
        this.payCondition = payCondition;
        this.code = code;
        this.productName = productName;
        this.quantity = zero(quantity);
        this.total = zero(total);
        this.subtotal = zero(subtotal);
        // Tax is whatever separates the total from the subtotal.
        this.tax = this.total.subtract(this.subtotal);
        this.subtotalCost = zero(subtotalCost);
        // Scales the cost by total over subtotal. For example, subtotal 100, total 116 and cost 50
        // give 58.0000. With a zero subtotal the cost is left as is.
        this.totalCost = this.subtotal.signum() == 0 ? this.subtotalCost
                : this.subtotalCost.multiply(this.total).divide(this.subtotal, 4, RoundingMode.HALF_UP);
        // Contribution is computed without taxes: subtotal minus cost.
        this.contribution = this.subtotal.subtract(this.subtotalCost);
        this.alternateCost = zero(alternateCost);
        calculatePercContribution();
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /** Porcentaje de la contribucion sobre el subtotal (null si no hubo venta). */
    public void calculatePercContribution() {
        // For example, contribution 30 on subtotal 120 gives 25.0000. It is null when the subtotal
        // is zero, so no division by zero occurs.
        utilityPercent = subtotal.signum() == 0 ? null
                : contribution.multiply(HUNDRED).divide(subtotal, 4, RoundingMode.HALF_UP);
    }

    public String getPayCondition() {
        return payCondition;
    }

    public String getCode() {
        return code;
    }

    public String getProductName() {
        return productName;
    }

    public String getName() {
        return productName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public BigDecimal getSubTotal() {
        return subtotal;
    }

    /**
     * Setters recompute nothing; call calculatePercContribution after changing the subtotal or the
     * contribution.
     */
    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getSubtotalCost() {
        return subtotalCost;
    }

    public void setSubtotalCost(BigDecimal subtotalCost) {
        this.subtotalCost = subtotalCost;
    }

    public BigDecimal getCost() {
        return subtotalCost;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public BigDecimal getContribution() {
        return contribution;
    }

    public void setContribution(BigDecimal contribution) {
        this.contribution = contribution;
    }

    public BigDecimal getUtility() {
        return contribution;
    }

    /** El costo con impuestos (la vista "utilidad con impuestos" del reporte). */
    public BigDecimal getAlternateCost() {
        return totalCost;
    }

    /** La utilidad con impuestos: total menos costo con impuestos. */
    public BigDecimal getAlternateUtility() {
        return total.subtract(totalCost);
    }

    public BigDecimal getUtilityPercent() {
        return utilityPercent;
    }
}
