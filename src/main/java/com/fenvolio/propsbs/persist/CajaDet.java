package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.cash.CashMovement;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** Movimiento de caja de una sucursal: el importe es positivo si entra dinero y negativo si sale. */
@Entity
@Table(name = "caja_det")
public class CajaDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Date fecha;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "estatus")
    private String estatus;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "observaciones")
    private String observaciones;

    @ManyToOne
    @JoinColumn(name = "forma_de_pago_id")
    private FormaDePago formaDePago;

    @Column(name = "importe")
    private BigDecimal importe;

    /**
     * Set only through setBalance. The balance queries below recompute from importe and do not
     * read this column.
     */
    @Column(name = "saldo")
    private BigDecimal saldo;

    /**
     * Primitive, so a row never given a reference holds 0.
     */
    @Column(name = "referencia_id")
    private int referenciaId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "envio")
    private Date envio;

    @Column(name = "envio_aceptado")
    private Boolean envioAceptado;

    @ManyToOne
    @JoinColumn(name = "sucursal_traspaso_id")
    private Sucursal traspaso;

    @Column(name = "marcado")
    private boolean marcado;

    @ManyToOne
    @JoinColumn(name = "usuario_id")
    private Usuario usuario;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    public Integer getId() {
        return id;
    }

    public Date getDate() {
        return fecha;
    }

    public String getType() {
        return tipo;
    }

    public String getStatus() {
        return estatus;
    }

    public String getDescription() {
        return descripcion;
    }

    public String getObservation() {
        return observaciones;
    }

    public String getObservations() {
        return observaciones;
    }

    public FormaDePago getPaymentForm() {
        return formaDePago;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public BigDecimal getBalance() {
        return saldo;
    }

    public void setBalance(BigDecimal saldo) {
        this.saldo = saldo;
    }

    public void setDate(Date fecha) {
        this.fecha = fecha;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public void setObservation(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setPaymentForm(FormaDePago formaDePago) {
        this.formaDePago = formaDePago;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    public void setReferenceId(int referenciaId) {
        this.referenciaId = referenciaId;
    }

    public void setUser(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    public void setStatus(String estatus) {
        this.estatus = estatus;
    }

    public void setShipping(Date envio) {
        this.envio = envio;
    }

    public void setShippingAccepted(Boolean envioAceptado) {
        this.envioAceptado = envioAceptado;
    }

    public void setTransfer(Sucursal traspaso) {
        this.traspaso = traspaso;
    }

    public int getReferenceId() {
        return referenciaId;
    }

    public Date getShipping() {
        return envio;
    }

    public Boolean getShippingAccepted() {
        return envioAceptado;
    }

    public Sucursal getTransfer() {
        return traspaso;
    }

    public boolean getFlagged() {
        return marcado;
    }

    public Usuario getUser() {
        return usuario;
    }

    public Usuario getUsuario() {
        return usuario;
    }
    public boolean isIncome() {
        // Zero counts as income, and a null amount counts as outgoing.
        return importe != null && importe.signum() >= 0;
    }

    public boolean isOutgoing() {
        return !isIncome();
    }

    /**
     * Binds ?3 to the user and ?4 to the branch. Every query that appends it must put from and the
     * end bound in ?1 and ?2 and number further parameters from ?5.
     */
    private static final String BY_USER = " AND c.usuario = ?3 AND c.sucursal = ?4";

    /** Movimientos de un tipo ("input", "retirement", "expense"...) del usuario en el periodo: descripcion e importe de cada uno. */
    public static List<CashMovement> findByType(String type, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return getDetails(type, from, to, user, branch);
    }

    private static List<CajaDet> rows(String type, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        // Sorted by date only, so rows with the same date come in no fixed order.
        return EntityQueries.list(CajaDet.class, "SELECT c FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2" + BY_USER
                + " AND c.tipo = ?5 ORDER BY c.fecha", from, EntityQueries.until(to), user, branch, type);
    }

    public static List<CashMovement> findUserByType(String type, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return findByType(type, from, to, user, branch);
    }

    /** Movimientos de un tipo de la caja (sucursal) en el periodo, de todos los usuarios: descripcion e importe. */
    public static List<CashMovement> findByType(String type, Date from, Date to, Sucursal cashRegister) throws AppException {
        // cashRegister is the branch, and movements of every user are included.
        return details(EntityQueries.list(CajaDet.class, "SELECT c FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2"
                + " AND c.sucursal = ?3 AND c.tipo = ?4 ORDER BY c.fecha", from, EntityQueries.until(to), cashRegister, type));
    }

    /** Los movimientos de la caja (sucursal) en el periodo, de todos los usuarios: totales por tipo. */
    public static List<CashMovement> findMovements(Date from, Date to, Sucursal cashRegister) throws AppException {
        return getBranchTotalsByType(from, to, cashRegister);
    }

    /** Los movimientos del usuario en el periodo: totales por tipo. */
    public static List<CashMovement> findMovements(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return getTotalsByType(from, to, user, branch);
    }

    /** Los movimientos del usuario (de todos, si es null) en la sucursal en el periodo, en su orden. */
    public static List<CajaDet> findLedger(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        String jpql = "SELECT c FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2 AND c.sucursal = ?3";
        // A null user means all users. When a user is given it is bound as ?4 here, not ?3 as in
        // BY_USER. The id breaks ties between equal dates.
        return user == null ? EntityQueries.list(CajaDet.class, jpql + " ORDER BY c.fecha, c.id", from, EntityQueries.until(to), branch)
                : EntityQueries.list(CajaDet.class, jpql + " AND c.usuario = ?4 ORDER BY c.fecha, c.id", from, EntityQueries.until(to), branch, user);
    }

    public static List<CashMovement> findUserMovements(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return findMovements(from, to, user, branch);
    }

    /** Movimientos de un tipo del usuario en el periodo: su descripcion e importe. */
    public static List<CashMovement> getDetails(String type, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return details(rows(type, from, to, user, branch));
    }

    private static List<CashMovement> details(List<CajaDet> rows) {
        List<CashMovement> list = new ArrayList<>();
        for (CajaDet c : rows) {
            // Falls back to the type when there is no description, and appends non-blank
            // observations: "Rent" with "receipt 12" gives "Rent (receipt 12)".
            String text = c.descripcion == null ? c.tipo : c.descripcion;
            if (c.observaciones != null && !c.observaciones.isBlank()) {
                text += " (" + c.observaciones + ")";
            }
            list.add(new CashMovement(String.valueOf(c.id), text, c.tipo, c.importe, c.saldo));
        }
        return list;
    }

    /** Totales agrupados por la primera columna de la consulta (clave, suma). */
    private static List<CashMovement> totals(String jpql, Object... params) throws AppException {
        List<CashMovement> list = new ArrayList<>();
        for (Object[] row : EntityQueries.rows(null, jpql, params)) {
            // String.valueOf turns a null group key, such as a missing description, into the text
            // "null".
            list.add(new CashMovement(String.valueOf(row[0]), EntityQueries.toDecimal(row[1])));
        }
        return list;
    }

    /** Totales por tipo de movimiento del usuario en el periodo. */
    public static List<CashMovement> getTotalsByType(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return totals("SELECT c.tipo, SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2" + BY_USER
                + " GROUP BY c.tipo ORDER BY c.tipo", from, EntityQueries.until(to), user, branch);
    }

    /** Totales por tipo de movimiento de la sucursal en el periodo. */
    public static List<CashMovement> getBranchTotalsByType(Date from, Date to, Sucursal branch) throws AppException {
        return totals("SELECT c.tipo, SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2"
                + " AND c.sucursal = ?3 GROUP BY c.tipo ORDER BY c.tipo", from, EntityQueries.until(to), branch);
    }

    public static List<CashMovement> getMovementTotals(Date from, Date to, Sucursal branch) throws AppException {
        return getBranchTotalsByType(from, to, branch);
    }

    /** Totales por descripcion de los movimientos de un tipo de la sucursal en el periodo. */
    public static List<CashMovement> getTotalsByType(String type, Date from, Date to, Sucursal branch) throws AppException {
        return totals("SELECT c.descripcion, SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2"
                + " AND c.sucursal = ?3 AND c.tipo = ?4 GROUP BY c.descripcion ORDER BY c.descripcion",
                from, EntityQueries.until(to), branch, type);
    }

    /** Totales por forma de pago del usuario en el periodo; la clave es el id de la forma de pago. */
    public static List<CashMovement> getTotalsByPaymentForm(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        List<CashMovement> list = new ArrayList<>();
        for (Object[] row : EntityQueries.rows(null, "SELECT c.formaDePago.id, SUM(c.importe) FROM CajaDet c"
                + " WHERE c.fecha >= ?1 AND c.fecha < ?2" + BY_USER + " AND c.formaDePago IS NOT NULL"
                + " GROUP BY c.formaDePago.id ORDER BY c.formaDePago.id", from, EntityQueries.until(to), user, branch)) {
            // One lookup runs per row, and the label is the payment form's own toString. Rows with
            // no payment form are left out by the query.
            FormaDePago form = EntityQueries.find(FormaDePago.class, row[0]);
            list.add(new CashMovement(String.valueOf(row[0]), String.valueOf(form), null,
                    EntityQueries.toDecimal(row[1]), null));
        }
        return list;
    }

    public static List<CashMovement> totalsByPaymentForm(Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return getTotalsByPaymentForm(from, to, user, branch);
    }

    /** Saldo de caja de la sucursal a esa fecha. */
    public static BigDecimal getBalance(Date date, Sucursal branch) throws AppException {
        // Includes movements at the given instant (<=) and sums the whole history before it. The
        // period queries, by contrast, stop before their end bound.
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha <= ?1 AND c.sucursal = ?2", date, branch);
    }

    /** Saldo de caja del usuario en la sucursal a esa fecha. */
    public static BigDecimal getBalance(Date date, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha <= ?1 AND c.usuario = ?2"
                + " AND c.sucursal = ?3", date, user, branch);
    }

    public static BigDecimal getUserBalance(Date date, Usuario user, Sucursal branch) throws AppException {
        return getBalance(date, user, branch);
    }

    /** Saldo del usuario a esa fecha en una forma de pago. */
    public static BigDecimal getBalanceByPaymentForm(Date date, FormaDePago form, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha <= ?1 AND c.formaDePago = ?2"
                + " AND c.usuario = ?3 AND c.sucursal = ?4", date, form, user, branch);
    }

    /** Suma de los movimientos de un tipo del usuario en el periodo. */
    public static BigDecimal sumUserByType(String type, Date from, Date to, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2" + BY_USER
                + " AND c.tipo = ?5", from, EntityQueries.until(to), user, branch, type);
    }

    /** Suma de los movimientos de un tipo de la sucursal en el periodo. */
    public static BigDecimal sumByType(String type, Date from, Date to, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2"
                + " AND c.sucursal = ?3 AND c.tipo = ?4", from, EntityQueries.until(to), branch, type);
    }

    /** Suma de los movimientos del usuario en una forma de pago en el periodo. */
    public static BigDecimal sumAmount(Date from, Date to, FormaDePago form, Usuario user, Sucursal branch) throws AppException {
        return EntityQueries.sum("SELECT SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2" + BY_USER
                + " AND c.formaDePago = ?5", from, EntityQueries.until(to), user, branch, form);
    }

    /** Movimientos de un tipo del mes de la fecha dada. */
    public static List<CajaDet> findByMonthAndType(Date month, String type, EntityManagerFactory emf) throws AppException {
        // Covers all branches: neither this query nor getMonthlyTotals filters by branch.
        Date[] range = monthRange(month);
        return EntityQueries.list(emf, CajaDet.class, "SELECT c FROM CajaDet c WHERE c.fecha >= ?1 AND c.fecha < ?2"
                + " AND c.tipo = ?3 ORDER BY c.fecha", range[0], range[1], type);
    }

    /** Totales por tipo de los movimientos del mes de la fecha, con el saldo acumulado de tipo en tipo. */
    public static List<CashMovement> getMonthlyTotals(Date month, EntityManagerFactory emf) throws AppException {
        Date[] range = monthRange(month);
        List<CashMovement> list = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;
        // Types come in alphabetical order, and each balance adds that type's sum to the previous
        // one, so the last balance is the month's net. For example, expense -300 then input 1000
        // gives balances -300 and 700.
        for (Object[] row : EntityQueries.rows(emf, "SELECT c.tipo, SUM(c.importe) FROM CajaDet c WHERE c.fecha >= ?1"
                + " AND c.fecha < ?2 GROUP BY c.tipo ORDER BY c.tipo", range[0], range[1])) {
            BigDecimal amount = EntityQueries.toDecimal(row[1]);
            balance = balance.add(amount);
            list.add(new CashMovement((String) row[0], (String) row[0], (String) row[0], amount, balance));
        }
        return list;
    }

    /** Primer instante del mes de la fecha y del mes siguiente. */
    private static Date[] monthRange(Date month) {
        // Works in the default time zone, so month boundaries follow the JVM's zone.
        Calendar c = Calendar.getInstance();
        c.setTime(month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date from = c.getTime();
        // Adding one month rolls the year, so a date in December ends the range at January 1 of
        // the next year.
        c.add(Calendar.MONTH, 1);
        return new Date[] {from, c.getTime()};
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CajaDet && id != null && id.equals(((CajaDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /** Saldo por usuario de los movimientos de la sucursal hasta la fecha. */
    public static List<CashMovement> getUserTotals(Date to, Sucursal branch) throws AppException {
        // Navigating c.usuario joins users, so rows with no user drop out, and users who share a
        // name are added together. There is only an upper bound, so everything before it counts.
        return totals("SELECT c.usuario.nombre, SUM(c.importe) FROM CajaDet c WHERE c.fecha < ?1 AND c.sucursal = ?2"
                + " GROUP BY c.usuario.nombre ORDER BY c.usuario.nombre", EntityQueries.until(to), branch);
    }
}
