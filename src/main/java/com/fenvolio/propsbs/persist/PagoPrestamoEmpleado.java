/*
 * Maps an abono (repayment) toward an employee loan (PrestamoEmpleado), with its date, amount and
 * the user who recorded it. findBetween builds an employee's loan statement with one native UNION
 * query over prestamo_empleado and pago_prestamo_empleado. It turns each result row into a
 * MovementRecord: loans become charges typed by their status, and repayments become
 * MovementRecord.PAYMENT entries.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.ledger.MovementRecord;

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

/** Abono a un prestamo de un empleado. */
@Entity
@Table(name = "pago_prestamo_empleado")
public class PagoPrestamoEmpleado implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "prestamo_empleado_id")
    private PrestamoEmpleado prestamoEmpleado;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "importe")
    private BigDecimal importe;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    public Integer getId() {
        return id;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public void setLoan(PrestamoEmpleado prestamoEmpleado) {
        this.prestamoEmpleado = prestamoEmpleado;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Movimientos de prestamos de un empleado entre dos fechas (la final abarca su dia), por
     * fecha: cada prestamo entregado (ni cancelado ni solo autorizado) como cargo (tipo: su estatus) y cada abono a sus
     * prestamos como MovementRecord.PAYMENT.
     */
    public static List<MovementRecord> findBetween(Date from, Date to, Empleado employee) throws AppException {
        List<MovementRecord> result = new ArrayList<>();
        // Any missing argument yields an empty list instead of running a query.
        if (employee == null || from == null || to == null) {
            return result;
        }
        // The bounds are wrapped as java.sql.Timestamp so the native parameters keep the time of
        // day; end comes from EntityQueries.until(to) and is used as the exclusive limit in the <
        // comparisons below.
        Timestamp start = new Timestamp(EntityQueries.startOfDay(from).getTime());
        Timestamp end = new Timestamp(EntityQueries.until(to).getTime());
        // Both branches return the same seven columns: type, date, concept, loan id as text,
        // amount, a sort rank (0 for a loan, 1 for a repayment) and the row's own id. COALESCE
        // turns a null status into '' so those loans stay in, because NULL NOT IN (...) is never
        // true. Repayments of canceled or authorized loans are dropped along with those loans.
        // Sorting by date, rank and id puts a loan ahead of a repayment stamped at the same
        // moment.
        String sql = "SELECT * FROM ("
                + " SELECT p.estatus AS tipo, p.fecha, p.concepto, CAST(p.id AS varchar) AS referencia, p.importe, 0 AS orden, p.id"
                + " FROM prestamo_empleado p"
                + " WHERE p.empleado_id = ?1 AND p.fecha >= ?2 AND p.fecha < ?3 AND COALESCE(p.estatus, '') NOT IN ('canceled', 'authorized')"
                + " UNION ALL"
                + " SELECT '" + MovementRecord.PAYMENT + "', a.fecha, p.concepto, CAST(p.id AS varchar), a.importe, 1, a.id"
                + " FROM pago_prestamo_empleado a JOIN prestamo_empleado p ON p.id = a.prestamo_empleado_id"
                + " WHERE p.empleado_id = ?1 AND a.fecha >= ?2 AND a.fecha < ?3 AND COALESCE(p.estatus, '') NOT IN ('canceled', 'authorized')"
                + ") m ORDER BY m.fecha, m.orden, m.id";
        // employee.getId() is ?1, start is ?2 and end is ?3; each ?n is reused in both halves of
        // the UNION.
        for (Object[] r : EntityQueries.nativeRows(sql, employee.getId(), start, end)) {
            // Only the first five columns are read, since rank and id serve only the ORDER BY; a
            // repayment row therefore carries its loan's concept and the loan id as its reference.
            result.add(new MovementRecord((String) r[0], (Date) r[1], (String) r[2], (String) r[3], EntityQueries.toDecimal(r[4])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PagoPrestamoEmpleado && id != null && id.equals(((PagoPrestamoEmpleado) other).id);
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
