package com.fenvolio.propsbs.processservice.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import com.fenvolio.propsbs.processservice.core.model.WorkProcess;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/**
 * Proceso (servicio) del taller: etapa por la que pasan los articulos de una orden de proceso, con su
 * prioridad (orden de las etapas), su costo y como se cobra. La terminal elige el proceso con que empiezan
 * y terminan sus ordenes; un proceso supervisado detiene el articulo hasta que se supervisa.
 */
@Entity
@Table(name = "proceso")
@NamedQuery(name = "ProcessService.findByNameLike",
        query = "SELECT p FROM ProcessService p WHERE UPPER(p.name) LIKE UPPER(:name) ORDER BY p.name")
public class ProcessService implements Serializable, WorkProcess {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String name;

    /**
     * Lower priority sorts first in the catalog lists, with ties going by name.
     */
    @Column(name = "prioridad")
    private Integer priority;

    @Column(name = "costo")
    private BigDecimal cost;

    @Column(name = "supervisado")
    private boolean supervised;

    @Column(name = "activo")
    private boolean active;

    @Enumerated(EnumType.STRING)
    @Column(name = "tipo_cobro")
    private ChargeType chargeType;

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public boolean isSupervised() {
        return supervised;
    }

    public boolean isActive() {
        return active;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    /** Copia los datos capturados (el id no cambia). */
    public void update(String name, Integer priority, BigDecimal cost, boolean supervised, boolean active, ChargeType chargeType) {
        this.name = name;
        this.priority = priority;
        this.cost = cost;
        this.supervised = supervised;
        this.active = active;
        this.chargeType = chargeType;
    }

    @Override
    public boolean equals(Object other) {
        // Two processes are equal only when both have the same non-null id.
        return other instanceof ProcessService && id != null && id.equals(((ProcessService) other).id);
    }

    @Override
    public int hashCode() {
        // All unsaved processes hash to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // The name is what lists and pickers show for a WorkProcess.
        return name;
    }
}
