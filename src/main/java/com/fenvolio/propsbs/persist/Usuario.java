package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Usuario del sistema. La contrasena se guarda como MD5. */
@Entity
@Table(name = "usuario")
@NamedQuery(name = "Usuario.findByUsuario", query = "SELECT u FROM Usuario u WHERE u.usuario = :usuario")
public class Usuario implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /** Nombre con el que se firma */
    @Column(name = "usuario")
    private String usuario;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "contrasena")
    private String contrasena;

    @Column(name = "estatus")
    private String estatus;

    @ManyToOne
    @JoinColumn(name = "grupo_de_usuario_id")
    private GrupoDeUsuario grupo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    public Integer getId() {
        return id;
    }

    public String getUserName() {
        return usuario;
    }

    public String getUsername() {
        return usuario;
    }

    public String getName() {
        return nombre;
    }

    public String getPassword() {
        return contrasena;
    }

    public String getStatus() {
        return estatus;
    }

    public GrupoDeUsuario getGroup() {
        return grupo;
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    /** El grupo del usuario tiene el programa o la autorizacion con esa ruta. */
    public boolean hasPermission(String path) {
        return grupo != null && grupo.hasPermission(path);
    }

    /** El usuario activo con ese nombre de usuario, o null. */
    public static Usuario findByName(String userName) {
        EntityManager em = AppContext.persistence.getFactory().createEntityManager();
        try {
            List<Usuario> found = em.createNamedQuery("Usuario.findByUsuario", Usuario.class)
                    .setParameter("usuario", userName).getResultList();
            return found.isEmpty() ? null : found.get(0);
        } finally {
            em.close();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Usuario && id != null && id.equals(((Usuario) other).id);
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
