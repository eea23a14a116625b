package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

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
    @Column(name = "nombre")
    private String nombre;

    /** El texto que se muestra de la ruta */
    @Transient
    private String descripcion;

    /** "program" o "authorization" */
    @Column(name = "tipo")
    private String tipo;

    /** Titulo que el administrador le da al programa */
    @Column(name = "titulo")
    private String titulo;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    /**
     * The description is transient and never stored. A loaded program shows its route until
     * setDescription is called.
     */
    public String getDescription() {
        return descripcion != null ? descripcion : nombre;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Any other type, null included, is treated as an authorization here.
     */
    public boolean isProgram() {
        return "program".equals(tipo);
    }

    public String getTitle() {
        return titulo;
    }

    public void setTitle(String titulo) {
        this.titulo = titulo;
    }

    /** Programas (opciones del menu), por ruta. */
    public static List<Programa> listPrograms() throws AppException {
        return EntityQueries.list(Programa.class, "SELECT p FROM Programa p WHERE p.tipo = 'program' ORDER BY p.nombre");
    }

    /** Autorizaciones, por ruta. */
    public static List<Programa> listAuthorizations() throws AppException {
        return EntityQueries.list(Programa.class, "SELECT p FROM Programa p WHERE p.tipo = 'authorization' ORDER BY p.nombre");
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
        // Lists display the description text, or the route when none is set.
        return getDescription();
    }
}
