package com.fenvolio.propsbs.operations;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.sale.SaleUpdate;
import com.fenvolio.propsbs.session.Session;

/**
 * Operaciones sobre una venta guardada de la lista de ventas: su observacion, un descuento en importe, quitar una
 * venta pendiente y recalcular una venta a credito con los precios de un pedido de compra.
 */
public class SaleOperation {

    private Venta sale;
    private final Session session;

    public SaleOperation(Venta sale, Session session) {
        this.sale = sale;
        this.session = session;
    }

    public Venta getSale() {
        return sale;
    }

    /** Venta de contado. */
    public boolean isCashSale() {
        // The pay condition is compared with a fixed code, so a null or unknown condition makes
        // this and isCreditSale both false.
        return "counted".equals(sale.getPayCondition());
    }

    public boolean isCreditSale() {
        return "credit".equals(sale.getPayCondition());
    }

    /** Lo que falta por pagar. */
    public BigDecimal getBalance() {
        // A missing total or paid amount counts as zero, e.g. total 100 and paid 30 gives 70;
        // overpaying gives a negative result.
        return zero(sale.getTotal()).subtract(zero(sale.getPaidAmount()));
    }

    public void setObservation(String observation) throws AppException {
        new SaleUpdate(sale, session).saveObservation(observation);
    }

    /** Descuenta el importe del total de la venta (el descuento se acumula). */
    public void applyDiscount(BigDecimal amount) throws AppException {
        // The amount must be positive and no more than the total held here, so a discount can
        // bring the total to zero but never below it.
        if (amount == null || amount.signum() <= 0 || amount.compareTo(zero(sale.getTotal())) > 0) {
            throw new BusinessException("indicate a valid amount");
        }
        AppContext.persistence.execute(em -> {
            // The sale is read again inside the transaction so the changes are saved with it; the
            // held sale is replaced by this copy.
            Venta stored = em.find(Venta.class, sale.getId());
            stored.setDiscount(zero(stored.getDiscount()).add(amount));
            stored.setTotal(zero(stored.getTotal()).subtract(amount));
            // The paid flag follows the new total, e.g. total 100 with 80 paid and a discount of
            // 20 leaves total 80 and the sale paid.
            stored.setPaid(zero(stored.getPaidAmount()).compareTo(stored.getTotal()) >= 0);
            sale = stored;
        });
    }

    /** Quita una venta pendiente (en captura o guardada sin cobrar) con sus lineas. */
    public void remove() throws AppException {
        AppContext.persistence.execute(em -> {
            Venta stored = em.find(Venta.class, sale.getId());
            // A sale that no longer exists is ignored.
            if (stored != null) {
                em.remove(stored);
            }
        });
    }

    /**
     * Cambia el precio de las lineas de la venta cuyos productos vienen en el pedido de compra al precio del pedido;
     * el subtotal y el total se recalculan (el descuento se conserva).
     */
    public Venta recalculate(PedidoDeCompra order) throws AppException {
        // The order lines are read before the transaction starts.
        List<PedidoDeCompraDet> orderLines = PedidoDeCompraDet.findByOrder(order);
        AppContext.persistence.execute(em -> {
            Venta stored = em.find(Venta.class, sale.getId());
            BigDecimal subtotal = BigDecimal.ZERO;
            for (VentaDet line : stored.getDetails()) {
                for (PedidoDeCompraDet orderLine : orderLines) {
                    // If several order lines share the product, the last one with a price wins;
                    // unmatched lines keep their price but still count in the subtotal.
                    if (orderLine.getProduct().equals(line.getProduct()) && orderLine.getPrice() != null) {
                        line.setUnitPrice(orderLine.getPrice());
                        line.setTotal(orderLine.getPrice().multiply(zero(line.getQuantity())));
                    }
                }
                subtotal = subtotal.add(zero(line.getTotal()));
            }
            stored.setSubtotal(subtotal);
            // E.g. subtotal 500 with an accumulated discount of 50 gives a total of 450.
            stored.setTotal(subtotal.subtract(zero(stored.getDiscount())));
            stored.setPaid(zero(stored.getPaidAmount()).compareTo(stored.getTotal()) >= 0);
            sale = stored;
        });
        return sale;
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
