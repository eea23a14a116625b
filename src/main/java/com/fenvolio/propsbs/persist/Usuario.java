package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import com.fenvolio.common.error.AppException;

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
@NamedQuery(name = "Usuario.findByUsuario", query = "SELECT u FROM Usuario u WHERE UPPER(u.usuario) = UPPER(:usuario)")
@NamedQuery(name = "Usuario.findById", query = "SELECT u FROM Usuario u WHERE u.id = :id")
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

    /** Nombre corto que aparece en tickets y reportes */
    @Column(name = "alias")
    private String alias;

    /** Descuento maximo (porcentaje) que el usuario puede hacer en una venta */
    @Column(name = "descuento")
    private BigDecimal descuento;

    /** Usuario al que quedan ligados los cortes parciales de este usuario */
    @ManyToOne
    @JoinColumn(name = "usuario_vinculado_id")
    private Usuario usuarioVinculado;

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

    public String getFullName() {
        return nombre;
    }

    public String getAlias() {
        // Falls back to the user name when the alias is null or empty, so tickets always get some
        // label; it is null only if the user name is null too.
        return alias != null && !alias.isEmpty() ? alias : usuario;
    }

    public BigDecimal getDiscount() {
        return descuento;
    }

    public Usuario getBoundUser() {
        return usuarioVinculado;
    }

    public String getPassword() {
        return contrasena;
    }

    /** La contrasena en MD5. */
    public void setPassword(String contrasena) {
        this.contrasena = contrasena;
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

    /** Como hasPermission; los programas del grupo pueden leerse de la base al consultarlos. */
    public boolean hasAccess(String path) throws AppException {
        try {
            return hasPermission(path);
        } catch (RuntimeException ex) {
            // Wraps any runtime failure from reading the group's programs as an AppException, so
            // callers handle one checked type.
            throw new AppException("database error", ex);
        }
    }

    /** Alias de {@link #isDiscountAllowed}. */
    public boolean canDiscount(boolean percent, BigDecimal value, BigDecimal total) {
        return isDiscountAllowed(percent, value, total);
    }

    public boolean isAllowed(String path) {
        return hasPermission(path);
    }

    public boolean isGranted(String path) {
        return hasPermission(path);
    }

    /**
     * Usuario privilegiado: su grupo tiene todas las autorizaciones del sistema (por ejemplo, puede cambiar la
     * lista de precios del verificador de precios).
     */
    public boolean isPrivileged() throws AppException {
        // A user without a group is never privileged.
        if (grupo == null) {
            return false;
        }
        // Every authorization must be granted. If the list is empty, any user with a group counts
        // as privileged.
        for (Programa authorization : Programa.listAuthorizations()) {
            if (!grupo.hasPermission(authorization.getName())) {
                return false;
            }
        }
        return true;
    }

    /** El usuario administra los derechos: es del grupo de los administradores ("ADMINISTRADOR"). */
    public boolean getRightsAdmin() {
        // Compared ignoring case, so "Administrador" also qualifies. A group with a null name
        // gives false.
        return grupo != null && "ADMINISTRADOR".equalsIgnoreCase(grupo.getName());
    }

    public boolean isAdmin() {
        return getRightsAdmin();
    }

    public boolean check(String path) {
        return hasPermission(path);
    }

    public boolean has(String path) {
        return hasPermission(path);
    }

    /**
     * El descuento cabe en el maximo del usuario (porcentaje). Un descuento en importe se compara
     * como porcentaje del total dado; sin total, solo cabe si el usuario puede descontar el 100%.
     */
    public boolean isDiscountAllowed(boolean percent, BigDecimal value, BigDecimal total) {
        // A null, zero or negative discount is always allowed, whatever the user's maximum.
        if (value == null || value.signum() <= 0) {
            return true;
        }
        // A null maximum counts as zero, so any positive discount is then rejected.
        BigDecimal max = descuento == null ? BigDecimal.ZERO : descuento;
        BigDecimal requested;
        if (percent) {
            requested = value;
        } else if (total != null && total.signum() > 0) {
            // An amount becomes a percentage of the total at scale 4, HALF_UP. For example, 50 off
            // 400 gives 50 * 100 / 400 = 12.5000, which is allowed when the maximum is at least
            // 12.5.
            requested = value.multiply(BigDecimal.valueOf(100)).divide(total, 4, RoundingMode.HALF_UP);
        } else {
            // With no positive total there is nothing to measure the amount against. Only a user
            // who may discount 100% or more passes.
            return max.compareTo(BigDecimal.valueOf(100)) >= 0;
        }
        return requested.compareTo(max) <= 0;
    }

    /** Alias de {@link #isDiscountAllowed(boolean, BigDecimal, BigDecimal)} (la politica de descuentos de la sesion). */
    public boolean isAllowed(boolean percent, BigDecimal value, BigDecimal total) {
        return isDiscountAllowed(percent, value, total);
    }

    /** La venta avisa cuando un precio queda bajo el costo ("warn below cost"). */
    public boolean shouldWarnBelowCost() {
        return com.fenvolio.propsbs.context.AppContext.settings.isEnabled("warn below cost");
    }

    /** Usuarios activos, por nombre de usuario. */
    public static List<Usuario> findAll() throws AppException {
        // Only users with status 'active', sorted by user name. findAllUsers sorts by full name
        // instead.
        return EntityQueries.list(Usuario.class, "SELECT u FROM Usuario u WHERE u.estatus = 'active' ORDER BY u.usuario");
    }

    /** Todos los usuarios, activos o no, por nombre. */
    public static List<Usuario> findAllUsers() throws AppException {
        return EntityQueries.list(Usuario.class, "SELECT u FROM Usuario u ORDER BY u.nombre");
    }

    public static Usuario findById(Integer id) throws AppException {
        return EntityQueries.find(Usuario.class, id);
    }

    /** El usuario con ese nombre de usuario (sin distinguir mayusculas: el selector las escribe), o null. */
    public static Usuario findByName(String userName) throws AppException {
        EntityManager em = EntityQueries.factory(null).createEntityManager();
        try {
            List<Usuario> found = em.createNamedQuery("Usuario.findByUsuario", Usuario.class)
                    .setParameter("usuario", userName).getResultList();
            // The comparison is on UPPER of both sides, so names that differ only in case all
            // match. The first row is returned, in no set order.
            return found.isEmpty() ? null : found.get(0);
        } catch (RuntimeException ex) {
            throw EntityQueries.error(ex);
        } finally {
            // Runs on both success and failure, so the entity manager never stays open.
            em.close();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by id only. A user not yet saved (null id) equals nothing, not even itself,
        // and all such users hash to 0.
        return other instanceof Usuario && id != null && id.equals(((Usuario) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Shows the full name, which may be null.
        return nombre;
    }
}
