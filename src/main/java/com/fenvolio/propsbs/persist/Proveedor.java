package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.account.AccountLine;
import com.fenvolio.propsbs.account.AccountTransaction;
import com.fenvolio.propsbs.sale.SaleContext;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Proveedor de mercancia. */
@Entity
@Table(name = "proveedor")
@NamedQueries({
    // The match ignores case. The caller has to supply any wildcards in the name.
    @NamedQuery(name = "Proveedor.findById", query = "SELECT p FROM Proveedor p WHERE p.id = :id"),
    @NamedQuery(name = "Proveedor.findByNombreLike", query = "SELECT p FROM Proveedor p WHERE UPPER(p.nombre) LIKE UPPER(:nombre) ORDER BY p.nombre")
})
public class Proveedor implements Serializable, SaleContext {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "razon_social")
    private String razonSocial;

    @Column(name = "direccion")
    private String direccion;

    @Column(name = "activo")
    private boolean activo;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    /** Razon social */
    public String getBusinessName() {
        return razonSocial;
    }

    public void setBusinessName(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public String getAddress() {
        return direccion;
    }

    public void setAddress(String direccion) {
        this.direccion = direccion;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    /** El proveedor no tiene correo registrado: sus documentos no se le envian por correo. */
    @Override
    public boolean isEmailEnabled() {
        // Always false, whatever the provider's data.
        return false;
    }

    public static Proveedor findById(Integer id) throws AppException {
        // findById and find return the same thing.
        return EntityQueries.find(Proveedor.class, id);
    }

    public static Proveedor find(Integer id) throws AppException {
        return EntityQueries.find(Proveedor.class, id);
    }

    /**
     * Movimientos de la cuenta del proveedor en la sucursal (?1 proveedor, ?2 sucursal): sus
     * compras a credito no canceladas (cargos) y los pagos no cancelados que se le hicieron a
     * esas compras (abonos), con la fecha, el tipo, la operacion, el id y folio del documento, el usuario, las
     * compras a las que aplica el pago, la forma de pago, el cargo y el abono.
     */
    private static final String MOVEMENTS = "SELECT * FROM ("
            + " SELECT c.fecha, 'purchase' AS tipo, '" + AccountTransaction.OPERATION_CREDIT + "' AS operacion, c.id AS referencia,"
            + "  CAST(c.ticket AS varchar) AS folio, u.usuario, CAST(NULL AS varchar) AS aplica, CAST(NULL AS varchar) AS forma,"
            + "  c.total AS cargo, CAST(NULL AS numeric) AS abono"
            + "  FROM compra c LEFT JOIN usuario u ON u.id = c.usuario_id"
            + "  WHERE c.proveedor_id = ?1 AND c.sucursal_id = ?2 AND c.condicion_pago = 'credit'"
            + "  AND COALESCE(c.estatus, '') <> 'canceled'"
            + " UNION ALL"
            + " SELECT p.fecha, 'payment', '" + AccountTransaction.OPERATION_PAY + "', p.id, CAST(p.id AS varchar), u.usuario,"
            + "  (SELECT string_agg(CAST(c.ticket AS varchar), ', ' ORDER BY c.ticket) FROM compra_pago_proveedor cp"
            + "   JOIN compra c ON c.id = cp.compra_id WHERE cp.pago_proveedor_id = p.id),"
            + "  f.nombre, CAST(NULL AS numeric), p.total"
            + "  FROM pago_proveedor p LEFT JOIN usuario u ON u.id = p.usuario_id LEFT JOIN forma_de_pago f ON f.id = p.forma_de_pago_id"
            + "  WHERE p.proveedor_id = ?1 AND p.sucursal_id = ?2 AND p.fecha_cancelacion IS NULL"
            + "  AND EXISTS (SELECT 1 FROM compra_pago_proveedor cp JOIN compra c ON c.id = cp.compra_id"
            + "   WHERE cp.pago_proveedor_id = p.id AND c.condicion_pago = 'credit')"
            + ") X";

    /** Saldo de la cuenta del proveedor en la sucursal antes de la fecha: cargos menos abonos. */
    public static BigDecimal getBalance(Date date, Proveedor provider, Sucursal branch) throws AppException {
        // The filter is applied to MOVEMENTS' outer alias X, so it holds for charges and payments
        // alike. It is strict, so movements at exactly the given moment are left out of the
        // balance. For example, a 1000 credit purchase and a 400 payment give 600.
        return EntityQueries.nativeSum("SELECT SUM(COALESCE(X.cargo, 0) - COALESCE(X.abono, 0)) FROM (" + MOVEMENTS
                + " WHERE X.fecha < ?3) X", provider.getId(), branch.getId(), new Timestamp(date.getTime()));
    }

    /** Movimientos de la cuenta del proveedor en la sucursal entre las dos fechas (la final abarca su dia), por fecha. */
    public static List<AccountTransaction> getTransactions(Date from, Date to, Proveedor provider, Sucursal branch) throws AppException {
        List<AccountTransaction> result = new ArrayList<>();
        // The upper bound comes from EntityQueries.until(to) and is exclusive. Sorting by
        // referencia after fecha settles ties at the same time, though purchase and payment ids
        // come from different tables.
        for (Object[] r : EntityQueries.nativeRows(MOVEMENTS + " WHERE X.fecha >= ?3 AND X.fecha < ?4 ORDER BY X.fecha, X.referencia",
                provider.getId(), branch.getId(), new Timestamp(from.getTime()),
                new Timestamp(EntityQueries.until(to).getTime()))) {
            // The indexes follow the column order of MOVEMENTS: fecha, tipo, operacion,
            // referencia, folio, usuario, aplica, forma, cargo, abono. Changing that SELECT means
            // changing these casts. A null charge or credit stays null, so each line has only one
            // side.
            result.add(new AccountTransaction((Date) r[0], AccountTransaction.MODULE_PURCHASE, (String) r[1], (String) r[2],
                    ((Number) r[3]).intValue(), (String) r[4], (String) r[5], (String) r[6], (String) r[7],
                    r[8] == null ? null : EntityQueries.toDecimal(r[8]), r[9] == null ? null : EntityQueries.toDecimal(r[9])));
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Proveedor && id != null && id.equals(((Proveedor) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }

    /**
     * Cuenta por pagar: compras a credito no canceladas con saldo y notas de credito sin pagar
     * por completo (en cada sucursal de su empresa), que cumplen el filtro (columnas fecha, tipo, serie, sucursal_id,
     * proveedor_id), por fecha. El codigo del proveedor es su id.
     */
    public static List<AccountLine> findAccountLines(String filter) throws AppException {
        // Each credit note is joined to every branch of its company. A note therefore appears once
        // per branch, and a sucursal_id filter keeps just one copy. Notes have a null serie, so a
        // serie filter drops them.
        String sql = "SELECT X.id, X.tipo, X.fecha, X.proveedor_id, X.nombre, X.total, X.pagado FROM ("
                + " SELECT c.id, '" + AccountLine.PURCHASE + "' AS tipo, c.fecha, c.ticket AS serie, c.sucursal_id, c.proveedor_id,"
                + "  p.nombre, c.total, COALESCE(c.pagado, 0) AS pagado"
                + "  FROM compra c LEFT JOIN proveedor p ON p.id = c.proveedor_id"
                + "  WHERE c.condicion_pago = 'credit' AND COALESCE(c.estatus, '') <> 'canceled'"
                + "  AND COALESCE(c.pagado, 0) < COALESCE(c.total, 0)"
                + " UNION ALL"
                + " SELECT n.id, '" + AccountLine.CREDIT_NOTE + "', n.fecha, NULL, s.id, n.proveedor_id,"
                + "  p.nombre, n.monto, COALESCE(n.monto_pagado, 0)"
                + "  FROM proveedor_nota_credito n LEFT JOIN proveedor p ON p.id = n.proveedor_id"
                + "  JOIN sucursal s ON s.empresa_id = n.empresa_id"
                + "  WHERE NOT COALESCE(n.pagada, false) AND COALESCE(n.estatus, '') <> 'canceled'"
                + ") X "
                + EntityQueries.where(filter)
                + " ORDER BY X.fecha, X.id";
        List<AccountLine> result = new ArrayList<>();
        // The query runs on the default connection. The filter has to name columns of X.
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            // The provider id, as text, is the account code, and it is empty when the row has no
            // provider. Only the id, type, date, code, name, total and paid columns are read.
            result.add(new AccountLine(((Number) r[0]).intValue(), (String) r[1], (Date) r[2], null,
                    r[3] == null ? "" : r[3].toString(), (String) r[4], EntityQueries.toDecimal(r[5]), EntityQueries.toDecimal(r[6])));
        }
        return result;
    }

}
