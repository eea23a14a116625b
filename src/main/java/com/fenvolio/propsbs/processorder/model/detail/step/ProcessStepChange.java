/*
 * Mutable holder for the values edited in one row of an item's process table. The key picks the
 * step, and cost, quantity and observation carry its new values; every field is null until set.
 */
package com.fenvolio.propsbs.processorder.model.detail.step;

import java.math.BigDecimal;

/** Lo que se guarda al editar un proceso de un articulo en su tabla. */
public class ProcessStepChange {

    /**
     * Same value ProcessStep.getKey returns, which is the step's id.
     */
    private Integer key;
    private BigDecimal cost;
    private BigDecimal quantity;
    private String observation;

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }
}
