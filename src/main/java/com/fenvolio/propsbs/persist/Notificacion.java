package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Aviso para los usuarios de una sucursal, con el menu que abre su transaccion. */
@Entity
@Table(name = "notificacion")
public class Notificacion implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "descripcion")
    private String descripcion;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    /** Sucursal a la que va; null para todas */
    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /** Ruta del menu que abre la transaccion */
    @Column(name = "nombre_menu")
    private String nombreMenu;

    @Column(name = "transaccion_id")
    private Integer transaccionId;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getName() {
        return nombre;
    }

    public String getDescription() {
        return descripcion;
    }

    public Usuario getUser() {
        return usuario;
    }

    public String getMenuName() {
        return nombreMenu;
    }

    public Integer getTransactionId() {
        return transaccionId;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setMenuName(String nombreMenu) {
        this.nombreMenu = nombreMenu;
    }

    public void setTransactionId(Integer transaccionId) {
        this.transaccionId = transaccionId;
    }

    /** Propiedad del boton que abre el menu: el id de la transaccion de la notificacion. */
    public static final String TRANSACCION_ID = "transaccion_id";

    /**
     * Las notificaciones para la sucursal de la sesion que su usuario no ha leido
     * (notificacion_leida), las mas recientes primero.
     */
    public static List<Notificacion> findAll(Session session) throws AppException {
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT n.* FROM notificacion n WHERE (n.sucursal_id IS NULL");
        if (session.branch != null) {
            params.add(session.branch.getId());
            sql.append(" OR n.sucursal_id = ?").append(params.size());
        }
        sql.append(")");
        if (session.user != null) {
            params.add(session.user.getId());
            sql.append(" AND NOT EXISTS (SELECT 1 FROM notificacion_leida l WHERE l.notificacion_id = n.id")
                    .append(" AND l.usuario_id = ?").append(params.size()).append(")");
        }
        sql.append(" ORDER BY n.fecha DESC, n.id DESC");
        return EntityQueries.nativeList(Notificacion.class, sql.toString(), params.toArray());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Notificacion && id != null && id.equals(((Notificacion) other).id);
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
