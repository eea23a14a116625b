package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Prestamo a un empleado. */
@Entity
@Table(name = "prestamo_empleado")
public class PrestamoEmpleado implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "empleado_id")
    private Empleado empleado;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    @Column(name = "concepto")
    private String concepto;

    @Column(name = "importe")
    private BigDecimal importe;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    @Column(name = "estatus")
    private String estatus;

    @OneToMany(mappedBy = "prestamoEmpleado", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<PagoPrestamoEmpleado> pagos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Empleado getEmployee() {
        return empleado;
    }

    public String getConcept() {
        return concepto;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public FormaDePago getPaymentForm() {
        return formaDePago;
    }

    public static PrestamoEmpleado find(Integer id) throws AppException {
        return EntityQueries.find(PrestamoEmpleado.class, id);
    }

    /** Suma de los abonos al prestamo. */
    public BigDecimal getPaid() {
        BigDecimal paid = BigDecimal.ZERO;
        for (PagoPrestamoEmpleado pago : pagos) {
            if (pago.getAmount() != null) {
                paid = paid.add(pago.getAmount());
            }
        }
        return paid;
    }

    /** Lo que falta por pagar del prestamo. */
    public BigDecimal getBalance() {
        return (importe == null ? BigDecimal.ZERO : importe).subtract(getPaid());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrestamoEmpleado && id != null && id.equals(((PrestamoEmpleado) other).id);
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
