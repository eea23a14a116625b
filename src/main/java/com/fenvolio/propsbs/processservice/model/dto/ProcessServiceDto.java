/*
 * Mutable form data for one workshop process. ProcessCatalog.findById copies a ProcessService into
 * it field by field, and ProcessCatalog.save copies it back through ProcessService.update.
 */
package com.fenvolio.propsbs.processservice.model.dto;

import java.math.BigDecimal;

import com.fenvolio.propsbs.processservice.domain.ChargeType;

/** Los datos de un proceso del taller como los captura su editor. */
public class ProcessServiceDto {

    /**
     * A null id makes ProcessCatalog.save create a new process; otherwise save loads the existing
     * one by this id and overwrites it.
     */
    private Integer id;
    private String name;
    /**
     * Both flags default to false, so a fresh form describes an inactive, unsupervised process
     * until set.
     */
    private boolean active;
    private boolean supervised;
    private Integer priority;
    private BigDecimal cost;
    /**
     * Null until chosen; save passes it to the entity unchanged.
     */
    private ChargeType chargeType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSupervised() {
        return supervised;
    }

    public void setSupervised(boolean supervised) {
        this.supervised = supervised;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public void setChargeType(ChargeType chargeType) {
        this.chargeType = chargeType;
    }
}
