/*
 * Maps the membresia_tipo table: a membership type with a name, a type string, an active flag, a
 * price, a visit count and a number of days of validity. The entity is a plain bean with a getter
 * and setter for each column except the generated id. It also has one named query that searches by
 * name without regard to case. As with the other entities here, equality and hashing rest only on
 * the database id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Tipo de membresia (gimnasio): precio, visitas y vigencia. */
@Entity
@Table(name = "membresia_tipo")
@NamedQueries({
    // Both sides are upper-cased before the LIKE, so callers must put their own % wildcards in
    // :nombre. A value without wildcards matches only a whole name.
    @NamedQuery(name = "MembresiaTipo.findByNombreLike",
            query = "SELECT x FROM MembresiaTipo x WHERE UPPER(x.nombre) LIKE UPPER(:nombre) ORDER BY x.nombre")
})
public class MembresiaTipo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "tipo")
    private String tipo;

    // A primitive boolean, so a newly built instance starts inactive until setActivo(true) is
    // called.
    @Column(name = "activo")
    private boolean activo;

    @Column(name = "precio")
    private BigDecimal precio;

    @Column(name = "visitas")
    private Integer visitas;

    @Column(name = "dias_vigencia")
    private Integer diasVigencia;

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public boolean getActivo() {
        return activo;
    }

    public BigDecimal getPrecio() {
        return precio;
    }

    public Integer getVisitas() {
        return visitas;
    }

    public Integer getDiasVigencia() {
        return diasVigencia;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public void setPrecio(BigDecimal precio) {
        this.precio = precio;
    }

    public void setVisitas(Integer visitas) {
        this.visitas = visitas;
    }

    public void setDiasVigencia(Integer diasVigencia) {
        this.diasVigencia = diasVigencia;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MembresiaTipo && id != null && id.equals(((MembresiaTipo) other).id);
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
