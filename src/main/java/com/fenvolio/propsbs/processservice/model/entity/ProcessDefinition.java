package com.fenvolio.propsbs.processservice.model.entity;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Proceso del taller (etapa por la que pasan los articulos de una orden de
 * proceso). La terminal elige el proceso con que empiezan y terminan sus ordenes.
 */
@Entity
@Table(name = "proceso")
public class ProcessDefinition implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    public Integer getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProcessDefinition && id != null && id.equals(((ProcessDefinition) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }
}
