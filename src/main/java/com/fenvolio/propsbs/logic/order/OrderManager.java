package com.fenvolio.propsbs.logic.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Trabajo sobre un pedido de cliente. Para revisarlo o editarlo, begin* carga sus productos en el manejador:
 * los productos agregados, las observaciones, las cantidades guardadas con {@link #saveDetail} y quien lo atiende
 * se guardan al momento; lo que se cambia en la tabla (cantidad, surtido) lo guarda {@link #endEdit()}, y
 * {@link #endView()} solo lo deja en el pedido (para la venta que lo factura). El monitor lo marca surtido
 * ({@link #finish()}); al facturar se puede terminar sin venta ({@link #endOrder()}).
 */
public class OrderManager {

    private final Pedido order;
    private final Session session;
    private List<PedidoDet> details = new ArrayList<>();

    public OrderManager(Pedido order, Session session) {
        this.order = order;
        this.session = session;
    }

    public Pedido getOrder() {
        return order;
    }

    /** Los productos cargados por begin* (los del manejador). */
    public List<PedidoDet> getDetails() {
        return details;
    }

    /** La lista de precios del cliente, con la que se buscan y cotizan los productos (null: la predeterminada). */
    public ListaDePrecio getProductSource() {
        return order.getClient() == null ? null : order.getClient().getPriceList();
    }

    /** Carga los productos del pedido para editarlo. */
    public void beginEdit() throws AppException {
        details = PedidoDet.forOrder(order);
    }

    /** Carga los productos del pedido para revisarlo. */
    public void beginView() throws AppException {
        beginEdit();
    }

    /** Guarda las cantidades y el surtido de todos los productos y los deja en el pedido. */
    public void endEdit() throws AppException {
        AppContext.persistence.execute(em -> {
            for (PedidoDet d : details) {
                save(em, d);
            }
        });
        order.setDetails(details);
    }

    /** Deja en el pedido los productos revisados, sin guardar lo cambiado en la tabla. */
    public void endView() {
        order.setDetails(details);
    }

    /** El renglon del manejador que es el mismo que el de la tabla. */
    private PedidoDet line(ItemValue item) {
        return details.get(details.indexOf(item));
    }

    public void changeQuantity(BigDecimal quantity, ItemValue item) throws AppException {
        line(item).setQuantity(quantity);
    }

    public void setAssortment(Boolean assortment, ItemValue item) throws AppException {
        line(item).setAssortment(Boolean.TRUE.equals(assortment));
    }

    public void setObservation(String observation, ItemValue item) throws AppException {
        PedidoDet d = line(item);
        d.setNotes(observation);
        saveDetail(d);
    }

    /** Guarda la cantidad, el surtido y la observacion del renglon. */
    public void saveDetail(ItemValue item) throws AppException {
        AppContext.persistence.execute(em -> save(em, (PedidoDet) item));
    }

    private static void save(EntityManager em, PedidoDet d) {
        PedidoDet stored = em.find(PedidoDet.class, d.getId());
        stored.setQuantity(d.getQuantity());
        stored.setAssortment(d.getAssortment());
        stored.setNotes(d.getNotes());
    }

    /** Asigna y guarda el empleado que atiende el pedido. */
    public void setEmployee(Usuario employee) throws AppException {
        order.setEmployee(employee);
        AppContext.persistence.execute(em -> em.find(Pedido.class, order.getId())
                .setEmployee(employee == null ? null : em.find(Usuario.class, employee.getId())));
    }

    /** Agrega el producto al pedido, con el precio dado o el de la lista de precios del cliente. */
    public PedidoDet addProduct(PriceOverride item) throws AppException {
        Producto product = item.getProduct();
        BigDecimal price = item.getPrice() != null ? item.getPrice()
                : new PriceCalculator(session).calculate(product, getProductSource(), session.branch).getPrice();
        PedidoDet d = new PedidoDet();
        d.setQuantity(item.getQuantity());
        d.setPrice(price);
        AppContext.persistence.execute(em -> {
            d.setOrder(em.find(Pedido.class, order.getId()));
            d.setProduct(em.find(Producto.class, product.getId()));
            em.persist(d);
        });
        details.add(d);
        return d;
    }

    /** Todos los productos del pedido estan surtidos. */
    public boolean allChecked() throws AppException {
        for (PedidoDet d : PedidoDet.forOrder(order)) {
            if (!d.getAssortment()) {
                return false;
            }
        }
        return true;
    }

    /** El pedido queda surtido ("assortment"), con la fecha de surtido. */
    public void finish() throws AppException {
        changeStatus("assortment");
    }

    /** Termina el pedido sin facturarlo ("canceled"). */
    public void endOrder() throws AppException {
        changeStatus("canceled");
    }

    private void changeStatus(String status) throws AppException {
        Date now = new Date();
        AppContext.persistence.execute(em -> {
            Pedido stored = em.find(Pedido.class, order.getId());
            stored.setStatus(status);
            if ("assortment".equals(status)) {
                stored.setAssortmentDate(now);
            }
        });
        order.setStatus(status);
    }
}
