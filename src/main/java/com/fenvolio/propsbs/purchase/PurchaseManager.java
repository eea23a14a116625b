package com.fenvolio.propsbs.purchase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * La compra directa a un proveedor (purchase3.PurchaseFrame). La compra nace "open" con su primer producto, se
 * guarda "pending" para pagarse despues en caja y al pagarse queda "active": su mercancia entra al almacen de la
 * sesion (kardex) y cada forma de pago deja un pago al proveedor, su abono a la compra y su salida de caja.
 */
public class PurchaseManager {

    /**
     * The IVA rate is fixed here, unlike the order controller, which takes the rate from the
     * branch.
     */
    private static final BigDecimal IVA = new BigDecimal("0.16");

    private final Session session;
    private Compra purchase;
    /**
     * Both tax flags start as true and only change through create or their setters.
     */
    private boolean ivaIncluded = true;
    private boolean iepsIncluded = true;

    public PurchaseManager(Session session) {
        this.session = session;
    }

    public Compra getPurchase() {
        return purchase;
    }

    public List<CompraDet> getDetails() {
        return purchase == null ? new ArrayList<>() : purchase.getDetails();
    }

    public BigDecimal getTotal() {
        return purchase == null || purchase.getTotal() == null ? BigDecimal.ZERO : purchase.getTotal();
    }

    /** Crea la compra abierta al proveedor; los costos que se capturen incluyen o no IVA e IEPS. */
    public void create(boolean ivaIncluded, boolean iepsIncluded, String payCondition, Proveedor provider) throws AppException {
        this.ivaIncluded = ivaIncluded;
        this.iepsIncluded = iepsIncluded;
        Number[] id = new Number[1];
        // The ticket is the highest ticket of the branch plus one, starting at 1. Parameter 5 is
        // used both for the branch column and for the filter.
        AppContext.persistence.execute(em -> id[0] = (Number) query(em, "INSERT INTO compra(ticket, fecha, estatus, condicion_pago,"
                + " total, pagado, proveedor_id, usuario_id, empresa_id, sucursal_id) SELECT COALESCE(MAX(ticket), 0) + 1, now(), 'open',"
                + " ?1, 0, 0, ?2, ?3, ?4, ?5 FROM compra WHERE sucursal_id = ?5"
                + " RETURNING id", payCondition, provider.getId(), session.user.getId(), session.company.getId(),
                session.branch.getId()).getSingleResult());
        // The id is held in an array so the lambda can set it.
        purchase = Compra.find(id[0].intValue());
    }

    /** Abre una compra abierta o pendiente de pago. */
    public void load(Compra stored) throws AppException {
        // It is read again so the status check uses the stored state, not the object that was
        // passed in.
        Compra found = Compra.find(stored.getId());
        if (!"open".equals(found.getStatus()) && !"pending".equals(found.getStatus())) {
            throw new AppException("purchase is not pending");
        }
        purchase = found;
    }

    public void clear() {
        purchase = null;
    }

    public void addItem(PurchaseItem item) throws AppException {
        BigDecimal price = price(item.getCost(), item.getProduct());
        // The line total is the price with taxes times the quantity. The captured cost is kept
        // apart in precio_costo so reprice can work from it.
        change("INSERT INTO compra_det(compra_id, producto_id, cantidad, precio_costo, factor, precio, total, devuelto)"
                + " VALUES (?1, ?2, ?3, ?4, CAST(?5 AS numeric), ?6, ?7, 0)", purchase.getId(), item.getProduct().getId(), item.getQuantity(),
                item.getCost(), item.getFactor(), price, price.multiply(item.getQuantity()));
    }

    public void removeDetail(CompraDet detail) throws AppException {
        change("DELETE FROM compra_det WHERE id = ?1", detail.getId());
    }

    public void setQuantity(BigDecimal quantity, CompraDet detail) throws AppException {
        // The quantity goes in twice because positional parameters are not reused. The total uses
        // the price already stored.
        change("UPDATE compra_det SET cantidad = ?1, total = ?2 * precio WHERE id = ?3", quantity, quantity, detail.getId());
    }

    public void setCost(BigDecimal cost, BigDecimal factor, CompraDet detail) throws AppException {
        // The price is worked out with the tax flags as they are now.
        BigDecimal price = price(cost, detail.getProduct());
        change("UPDATE compra_det SET precio_costo = ?1, factor = CAST(?2 AS numeric), precio = ?3, total = ?4 * cantidad WHERE id = ?5",
                cost, factor, price, price, detail.getId());
    }

    public void setProvider(Proveedor provider) throws AppException {
        change("UPDATE compra SET proveedor_id = ?1 WHERE id = ?2", provider.getId(), purchase.getId());
    }

    public void setPayCondition(String condition) throws AppException {
        change("UPDATE compra SET condicion_pago = ?1 WHERE id = ?2", condition, purchase.getId());
    }

    /** Los costos capturados incluyen IVA; si no, el precio de los productos gravados lo suma. */
    public void setIvaIncluded(boolean included) throws AppException {
        if (included != ivaIncluded) {
            ivaIncluded = included;
            reprice();
        }
    }

    /** Los costos capturados incluyen IEPS; si no, el precio de los productos con IEPS lo suma. */
    public void setIepsIncluded(boolean included) throws AppException {
        if (included != iepsIncluded) {
            iepsIncluded = included;
            reprice();
        }
    }

    /** El ticket de la compra ya se imprimio: ya no se modifica. */
    public void markPrinted() throws AppException {
        change("UPDATE compra SET impreso = true WHERE id = ?1", purchase.getId());
    }

    /** Guarda la compra abierta como pendiente de pago. */
    public void save() throws AppException {
        // Only an open purchase changes. In any other status the update touches no rows and does
        // not fail.
        change("UPDATE compra SET estatus = 'pending' WHERE id = ?1 AND estatus = 'open'", purchase.getId());
    }

    /** Descarta la compra que no se ha pagado. */
    public void cancel() throws AppException {
        // A purchase that is already active (paid) is left as it is.
        change("UPDATE compra SET estatus = 'canceled' WHERE id = ?1 AND estatus IN ('open', 'pending')", purchase.getId());
    }

    /**
     * Paga la compra: entra su mercancia y cada forma de pago deja su pago; la compra queda activa.
     *
     * @param detail "pay condition", "mpayment" (List de PaymentEntry) y "observation"; recibe "payment list",
     *               los PagoProveedor hechos
     */
    @SuppressWarnings("unchecked")
    public void pay(Map detail) throws AppException {
        String observation = (String) detail.get("observation");
        List<Number> ids = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Stock, payments and the status change all happen in one transaction, so a failure
            // leaves the purchase unpaid.
            Compra stored = em.find(Compra.class, purchase.getId());
            Almacen warehouse = em.find(Almacen.class, session.warehouse.getId());
            for (CompraDet line : stored.getDetails()) {
                StockLedger.put(em, line.getProduct(), warehouse, line.getQuantity(), null, null, KardexDocumentType.PURCHASE,
                        "purchase " + stored.getId(), observation);
            }
            BigDecimal paid = BigDecimal.ZERO;
            // Without a cash register in the session, the branch id is stored as the register.
            Integer register = (session.cashRegister != null ? session.cashRegister : session.branch).getId();
            for (PaymentEntry entry : (List<PaymentEntry>) detail.get("mpayment")) {
                // The amount is what was handed over minus the change. Entries of zero or less
                // leave no payment rows.
                BigDecimal amount = entry.getAmount().subtract(entry.getChange());
                if (amount.signum() <= 0) {
                    continue;
                }
                Number id = (Number) query(em, "INSERT INTO pago_proveedor(fecha, tipo, total, observacion, proveedor_id,"
                        + " empresa_id, forma_de_pago_id, sucursal_id, usuario_id) VALUES (now(), 'purchase', ?1, ?2, ?3, ?4, ?5,"
                        + " ?6, ?7) RETURNING id", amount, observation, stored.getProvider().getId(), session.company.getId(),
                        entry.getFormaDePago().getId(), register, session.user.getId()).getSingleResult();
                query(em, "INSERT INTO compra_pago_proveedor(compra_id, pago_proveedor_id, importe) VALUES (?1, ?2, ?3)",
                        stored.getId(), id, amount).executeUpdate();
                if (entry.getDocument() instanceof ProveedorNotaCargo) {
                    // In SQL the SET expressions read the old monto_pagado, so "pagada" compares
                    // old plus amount with the total. That is why the amount is passed twice.
                    query(em, "UPDATE proveedor_nota_cargo SET monto_pagado = coalesce(monto_pagado, 0) + ?1,"
                            + " pagada = coalesce(monto_pagado, 0) + ?2 >= monto WHERE id = ?3", amount, amount,
                            ((ProveedorNotaCargo) entry.getDocument()).getId()).executeUpdate();
                } else {
                    // el dinero sale de la caja de la terminal
                    query(em, "INSERT INTO caja_det(fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id,"
                            + " usuario_id, sucursal_id) VALUES (now(), 'purchase', ?1, ?2, ?3, ?4, ?5, ?6)",
                            "purchase #" + stored.getId(), entry.getFormaDePago().getId(), amount.negate(), id,
                            session.user.getId(), register).executeUpdate();
                }
                paid = paid.add(amount);
                ids.add(id);
            }
            query(em, "UPDATE compra SET estatus = 'active', condicion_pago = ?1, pagado = ?2, observacion = ?3 WHERE id = ?4",
                    detail.get("pay condition"), paid, observation, stored.getId()).executeUpdate();
        });
        // The payments are read again after the commit so the caller gets the stored rows.
        List<PagoProveedor> payments = new ArrayList<>();
        for (Number id : ids) {
            payments.add(PagoProveedor.find(id.intValue()));
        }
        detail.put("payment list", payments);
        purchase = Compra.find(purchase.getId());
    }

    /** El precio del renglon: el costo mas los impuestos que el costo no incluye. */
    private BigDecimal price(BigDecimal cost, Producto product) {
        BigDecimal price = cost;
        if (!iepsIncluded && product.hasSpecialTax()) {
            // IEPS is a percentage and goes on first. IVA is then charged on the cost plus IEPS.
            // For example, 100 with 8% IEPS and untaxed IVA gives 108, and then 108 + 17.28 =
            // 125.28.
            price = price.add(price.multiply(product.getSpecialTax()).divide(new BigDecimal(100), 6, RoundingMode.HALF_UP));
        }
        if (!ivaIncluded && product.isTaxed()) {
            price = price.add(price.multiply(IVA));
        }
        return price;
    }

    private void reprice() throws AppException {
        for (CompraDet line : getDetails()) {
            // It works from the stored captured cost, so switching a flag back and forth does not
            // add tax twice.
            setCost(line.getCostPrice(), line.getFactor(), line);
        }
    }

    /** Ejecuta el cambio, recalcula el total de la compra y la vuelve a leer. */
    private void change(String sql, Object... params) throws AppException {
        AppContext.persistence.execute(em -> {
            // The header total is worked out again in the same transaction, so it always matches
            // the sum of its lines.
            query(em, sql, params).executeUpdate();
            query(em, "UPDATE compra SET total = (SELECT coalesce(sum(total), 0) FROM compra_det WHERE compra_id = ?1)"
                    + " WHERE id = ?2", purchase.getId(), purchase.getId()).executeUpdate();
        });
        purchase = Compra.find(purchase.getId());
    }

    private static Query query(EntityManager em, String sql, Object... params) {
        Query query = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            // Parameters are numbered from 1 in the order they are passed.
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }
}
