package com.fenvolio.propsbs.processservice.model.dto;

import java.math.BigDecimal;

/** Un proceso del catalogo en la lista para elegir los procesos de un articulo: marcado o no. */
public class ProcessItem {

    private final Integer id;
    private final String name;
    private final BigDecimal cost;
    /**
     * Starts false, and ProcessCatalog.findAll() leaves it that way.
     */
    private boolean checked;

    public ProcessItem(Integer id, String name, BigDecimal cost) {
        this.id = id;
        this.name = name;
        this.cost = cost;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Alias de {@link #isChecked()}. */
    public Boolean getSelected() {
        // Boxes the same flag, so it is never null.
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
