package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.Date;

import com.fenvolio.common.error.AppException;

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

/** Documento de merma (producto perdido o danado). */
@Entity
@Table(name = "merma")
public class Merma implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "estatus")
    private String estatus;

    public Integer getId() {
        return id;
    }

    public Sucursal getBranch() {
        return sucursal;
    }

    public static Merma find(Integer id) throws AppException {
        return EntityQueries.find(Merma.class, id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Merma && id != null && id.equals(((Merma) other).id);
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
