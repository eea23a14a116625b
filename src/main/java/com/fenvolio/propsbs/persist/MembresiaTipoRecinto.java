package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Recinto al que da acceso un tipo de membresia. */
@Entity
@Table(name = "membresia_tipo_recinto")
public class MembresiaTipoRecinto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "membresia_tipo_id")
    private MembresiaTipo membresiaTipo;

    @ManyToOne
    @JoinColumn(name = "recinto_id")
    private Recinto recinto;

    public Integer getId() {
        return id;
    }


    @Override
    public boolean equals(Object other) {
        return other instanceof MembresiaTipoRecinto && id != null && id.equals(((MembresiaTipoRecinto) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
