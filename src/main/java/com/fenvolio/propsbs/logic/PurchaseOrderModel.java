package com.fenvolio.propsbs.logic;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.purchase.PurchaseOrderController;
import com.fenvolio.propsbs.types.ModelMode;

/**
 * Justificacion de un pedido surtido ("supply"): a cada renglon se le da proveedor y condicion (credito o
 * contado), y {@link #generate()} crea una compra por proveedor y condicion con lo recibido.
 */
public class PurchaseOrderModel extends PurchaseOrderController {

    /** El modelo del pedido en la sesion actual (solo hay el modo DEFAULT). */
    public PurchaseOrderModel(PedidoDeCompra order, ModelMode mode) {
        // The mode is not used; the session is always AppContext.current.
        super(order, AppContext.current);
    }

    /**
     * Crea las compras "active" del pedido (los renglones sin proveedor son del proveedor del pedido); las de
     * contado quedan pagadas. El pedido queda "justify".
     */
    public void generate() throws AppException {
        // Insertion order is kept, so purchases are stored, and get tickets, in the order their
        // first line appears.
        Map<String, Compra> purchases = new LinkedHashMap<>();
        // One timestamp for every purchase made in this call.
        Date now = new Date();
        for (PedidoDeCompraDet det : getDetails()) {
            // Lines with no quantity, or zero or negative quantity, produce no purchase line.
            if (det.getQuantity() == null || det.getQuantity().signum() <= 0) {
                continue;
            }
            Proveedor provider = det.getProvider() != null ? det.getProvider() : getOrder().getProvider();
            // Thrown before anything is written, so a line without a provider leaves the database
            // untouched.
            if (provider == null) {
                throw new BusinessException("all products must have provider");
            }
            String condition = det.isCredit() ? "credit" : "counted";
            // The key is the provider id followed by the condition, e.g. provider 12 on credit
            // gives "12credit". Conditions hold no digits, so two providers never share a key.
            Compra purchase = purchases.computeIfAbsent(provider.getId() + condition, key -> {
                Compra created = new Compra();
                created.setDate(now);
                created.setStatus("active");
                created.setPayCondition(condition);
                created.setProvider(provider);
                created.setUser(session.user);
                created.setCompany(session.company);
                created.setBranch(session.branch);
                created.setTotal(BigDecimal.ZERO);
                return created;
            });
            CompraDet line = new CompraDet();
            line.setPurchase(purchase);
            line.setProduct(det.getProduct());
            line.setQuantity(det.getQuantity());
            line.setPrice(det.getPrice());
            line.setCostPrice(det.getCost());
            line.setFactor(det.getCostMode());
            line.setTotal(det.getTotal());
            purchase.getDetails().add(line);
            // Running total of the purchase: lines of 100 and 50 give 150.
            purchase.setTotal(purchase.getTotal().add(det.getTotal()));
        }
        AppContext.persistence.execute(em -> {
            for (Compra purchase : purchases.values()) {
                // Cash ("counted") purchases are paid in full when generated; credit purchases
                // start with nothing paid.
                purchase.setPaidAmount("counted".equals(purchase.getPayCondition()) ? purchase.getTotal() : BigDecimal.ZERO);
                Compra stored = em.merge(purchase);
                // Flush so the row exists before the ticket update below reads and writes the
                // compra table.
                em.flush();
                // el ticket de la sucursal, como las demas compras (PurchaseManager.create)
                em.createNativeQuery("UPDATE compra SET ticket = (SELECT COALESCE(MAX(ticket), 0) + 1 FROM compra WHERE sucursal_id = ?1)"
                        + " WHERE id = ?2").setParameter(1, session.branch.getId()).setParameter(2, stored.getId()).executeUpdate();
            }
            // The order status changes in the same transaction as the purchases; the local copy
            // changes only after it succeeds.
            em.merge(getOrder()).setStatus("justify");
        });
        getOrder().setStatus("justify");
    }
}
