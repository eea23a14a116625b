package com.fenvolio.propsbs.processorder.model.detail.step;

import java.math.BigDecimal;

/** Un proceso que se aplica a un articulo de una orden: cantidad, costo, observacion y si ya se superviso. */
public class ProcessStep {

    private final Integer id;
    private final String process;
    /**
     * A boxed Boolean that may be null, so check it before unboxing.
     */
    private final Boolean supervised;
    private String observation;
    private BigDecimal quantity;
    /**
     * Only observation, quantity and cost change after construction, while id, process and
     * supervised stay fixed.
     */
    private BigDecimal cost;

    public ProcessStep(Integer id, String process, Boolean supervised, String observation, BigDecimal quantity, BigDecimal cost) {
        this.id = id;
        this.process = process;
        this.supervised = supervised;
        this.observation = observation;
        this.quantity = quantity;
        this.cost = cost;
    }

    public Integer getId() {
        return id;
    }

    /** La clave con que se guardan sus cambios: su id. */
    public Integer getKey() {
        return id;
    }

    public String getProcess() {
        return process;
    }

    public Boolean getSupervised() {
        return supervised;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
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
}
