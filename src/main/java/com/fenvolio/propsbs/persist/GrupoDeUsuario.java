package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

/** Grupo de usuarios con los programas y autorizaciones que tiene permitidos. */
@Entity
@Table(name = "grupo_de_usuario")
public class GrupoDeUsuario implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    /**
     * The programs load eagerly with the group, so hasPermission and getPrograms can read the list
     * without a further query.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "grupo_de_usuario_programa",
            joinColumns = @JoinColumn(name = "grupo_de_usuario_id"),
            inverseJoinColumns = @JoinColumn(name = "programa_id"))
    private List<Programa> programas = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    /**
     * This returns the mapped list itself, so changes to it change the group's programs when the
     * group is saved.
     */
    public List<Programa> getPrograms() {
        return programas;
    }

    /** Los programas y autorizaciones del grupo (la misma lista que getPrograms). */
    public List<Programa> getPermissions() {
        return programas;
    }

    /** Todos los grupos por nombre. */
    public static List<GrupoDeUsuario> listAll() throws AppException {
        return EntityQueries.list(GrupoDeUsuario.class, "SELECT g FROM GrupoDeUsuario g ORDER BY g.nombre");
    }

    /** El grupo leido de nuevo de la base de datos, con sus programas al dia; null si ya no existe. */
    public static GrupoDeUsuario reload(GrupoDeUsuario grupo) throws AppException {
        return grupo == null ? null : EntityQueries.find(GrupoDeUsuario.class, grupo.getId());
    }

    /** El grupo tiene el programa o la autorizacion con esa ruta. */
    public boolean hasPermission(String path) {
        // The path is matched exactly and case-sensitively against each program name. An empty
        // list gives false without touching path. A null path throws NullPointerException as soon
        // as there is a program to compare.
        for (Programa programa : programas) {
            if (path.equals(programa.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
