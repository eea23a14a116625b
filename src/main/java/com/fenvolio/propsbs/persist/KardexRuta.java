package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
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

/** Movimiento de inventario de un producto en una ruta de reparto. */
@Entity
@Table(name = "kardex_ruta")
public class KardexRuta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "cantidad")
    private BigDecimal cantidad;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "tipo")
    private String tipo;

    public Integer getId() {
        return id;
    }


    /** Existencia del producto en la ruta de la sucursal antes de la fecha. */
    public static BigDecimal getOpeningBalance(Date date, Producto product, Ruta route, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(k.cantidad) FROM KardexRuta k WHERE k.producto = ?1 AND k.ruta = ?2"
                + " AND k.sucursal = ?3 AND k.fecha < ?4", product, route, branch, date);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KardexRuta && id != null && id.equals(((KardexRuta) other).id);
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
