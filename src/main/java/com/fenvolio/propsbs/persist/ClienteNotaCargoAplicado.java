package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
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

/** Pago aplicado a una nota de cargo de un cliente. */
@Entity
@Table(name = "cliente_nota_cargo_aplicado")
public class ClienteNotaCargoAplicado implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "cliente_nota_cargo_id")
    private ClienteNotaCargo notaCargo;

    @ManyToOne
    @JoinColumn(name = "cliente_nota_credito_id")
    private ClienteNotaCredito notaCredito;

    @ManyToOne
    @JoinColumn(name = "pago_id")
    private Pago pago;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    @ManyToOne
    @JoinColumn(name = "factura_id")
    private Factura factura;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * No-argument constructor for the persistence provider.
     */
    public ClienteNotaCargoAplicado() {
    }

    /** Abono de un pago a una nota de cargo. */
    public ClienteNotaCargoAplicado(ClienteNotaCargo notaCargo, Pago pago, FormaDePago formaDePago, Empresa empresa,
            Date fecha, BigDecimal importe) {
        // Leaves notaCredito and factura null, so the new row counts in sumPending until a factura
        // is assigned.
        this.notaCargo = notaCargo;
        this.pago = pago;
        this.formaDePago = formaDePago;
        this.empresa = empresa;
        this.fecha = fecha;
        this.importe = importe;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Importe de los pagos a notas de cargo de la empresa en esa forma de pago
     * que aun no entran en una factura global: los del dia o, si untilDay, hasta ese dia; null si no hay.
     */
    public static BigDecimal sumPending(Empresa company, FormaDePago form, Date date, boolean untilDay) throws AppException {
        // The range is half-open, [start, end). With untilDay the start is the epoch, so every
        // earlier pending payment is included.
        Date[] range = dayRange(date, untilDay);
        // SUM over no matching rows gives null, not zero. Rows whose factura is still null are the
        // ones not yet in a global invoice.
        return (BigDecimal) EntityQueries.scalar(null, "SELECT SUM(a.importe) FROM ClienteNotaCargoAplicado a WHERE a.empresa = ?1"
                + " AND a.formaDePago = ?2 AND a.factura IS NULL AND a.fecha >= ?3 AND a.fecha < ?4",
                company, form, range[0], range[1]);
    }

    /** Rango [inicio, fin) del dia de la fecha, o desde siempre hasta el fin de ese dia. */
    public static Date[] dayRange(Date date, boolean untilDay) {
        // Uses the JVM default time zone, so the day boundaries follow that zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Epoch start when untilDay; otherwise midnight of the given day.
        Date start = untilDay ? new Date(0) : c.getTime();
        // Adding one day rolls over months and years, so the exclusive end is midnight of the next
        // day. For example, 15:30 on the 31st gives [00:00 on the 31st, 00:00 on the 1st).
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new Date[] { start, c.getTime() };
    }

    /**
     * Equality is by id only. An unsaved entity with a null id equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ClienteNotaCargoAplicado && id != null && id.equals(((ClienteNotaCargoAplicado) other).id);
    }

    /**
     * Every unsaved entity hashes to 0, and the hash changes once an id is assigned.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
