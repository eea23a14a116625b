/*
 * Maps the pac table, which holds the user name and password of the account with the CFDI stamping
 * provider. getCurrent takes the row with the lowest id, or returns a fresh unsaved object when
 * there is none. save writes both fields inside one EntityQueries.write call and inserts the
 * object when it has no id yet.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/** Cuenta con el proveedor de timbrado de CFDI (PAC). */
@Entity
@Table(name = "pac")
public class Pac implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "usuario")
    private String usuario;

    @Column(name = "contrasena")
    private String contrasena;

    public Integer getId() {
        return id;
    }

    public String getUser() {
        return usuario;
    }

    public String getPassword() {
        return contrasena;
    }

    /** La cuenta registrada o, si no hay, una nueva sin guardar. */
    public static Pac getCurrent() throws AppException {
        // When several rows exist, only the lowest id counts.
        Pac pac = EntityQueries.first(Pac.class, "SELECT p FROM Pac p ORDER BY p.id");
        return pac == null ? new Pac() : pac;
    }

    /** Guarda el usuario y la contrasena en la cuenta (la crea si es nueva). */
    public static void save(String user, String password, Pac pac) throws AppException {
        EntityQueries.write(em -> {
            // A saved account is reloaded by id inside the write so the change lands on the
            // managed copy; if that row is gone, find gives null and the passed object is used
            // instead.
            Pac target = pac.id == null ? pac : em.find(Pac.class, pac.id);
            if (target == null) {
                target = pac;
            }
            target.usuario = user;
            target.contrasena = password;
            // Only an object that still has no id is persisted; a managed entity found above needs
            // no persist call, because the EntityManager tracks changes to its fields.
            if (target.id == null) {
                em.persist(target);
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Pac && id != null && id.equals(((Pac) other).id);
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
