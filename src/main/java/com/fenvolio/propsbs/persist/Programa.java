package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Un programa (opcion del menu, "area->grupo->opcion") o una autorizacion
 * ("sale, sale cancel") que un grupo de usuarios puede tener.
 */
@Entity
@Table(name = "programa")
public class Programa implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /** La ruta del programa o de la autorizacion */
    @Column(name = "descripcion")
    private String descripcion;

    /** "program" o "authorization" */
    @Column(name = "tipo")
    private String tipo;

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return descripcion;
    }

    public boolean isProgram() {
        return "program".equals(tipo);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Programa && id != null && id.equals(((Programa) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
