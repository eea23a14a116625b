package com.fenvolio.propsbs.logic.order;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.SaleTotals;
import com.fenvolio.propsbs.document.model.SaleModel;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.TomaPedidoDet;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.taxes.TaxBreakdown;
import com.fenvolio.propsbs.util.DateUtil;

import jakarta.persistence.EntityManager;

/**
 * Trabajo sobre un pedido de cliente. Para revisarlo o editarlo, begin* carga sus productos en el manejador:
 * los productos agregados, las observaciones, las cantidades guardadas con {@link #saveDetail} y quien lo atiende
 * se guardan al momento; lo que se cambia en la tabla (cantidad, surtido) lo guarda {@link #endEdit()}, y
 * {@link #endView()} solo lo deja en el pedido (para la venta que lo factura). El monitor lo marca surtido
 * ({@link #finish()}); al facturar se puede terminar sin venta ({@link #endOrder()}).
 * En la ventana de pedidos (orders2) el pedido se abre con el primer producto ({@link #open}) y se guarda con
 * {@link #close}.
 */
public class OrderManager implements SaleModel {

    /**
     * Null until a constructor gets an order or open runs; clear sets it back to null.
     */
    private Pedido order;
    private final Session session;
    /**
     * Replaced, not emptied, by beginEdit, open and clear. getDetails and getLines hand out this
     * live list, and endEdit saves whatever it holds.
     */
    private List<PedidoDet> details = new ArrayList<>();
    /** La llamada de la toma de pedidos de la que sale el pedido (orders2), o null */
    private TomaPedidoDet loaded;
    /** La lista de precios con que se cotizan los productos que se agregan (orders2), o null */
    private ListaDePrecio priceList;

    public OrderManager(Pedido order, Session session) {
        this.order = order;
        this.session = session;
    }

    /** Un pedido nuevo, que se abre con {@link #open}. */
    public OrderManager(Session session) {
        // The cast selects the order constructor; a bare null would match two constructors.
        this((Pedido) null, session);
    }

    /** Un pedido nuevo para el cliente de la llamada de la toma de pedidos. */
    public OrderManager(TomaPedidoDet line, Session session) {
        this((Pedido) null, session);
        // Only records the call; the order stays null until open.
        load(line);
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
        // A list from open or setPriceList takes precedence over the client's list.
        if (priceList != null) {
            return priceList;
        }
        return order == null || order.getClient() == null ? null : order.getClient().getPriceList();
    }

    /** Carga los productos del pedido para editarlo. */
    public void beginEdit() throws AppException {
        // Reloads from the database, so unsaved table changes are discarded.
        details = PedidoDet.forOrder(order);
    }

    /** Carga los productos del pedido para revisarlo. */
    public void beginView() throws AppException {
        // Loads the same data as editing; only endEdit and endView differ.
        beginEdit();
    }

    /** Guarda las cantidades y el surtido de todos los productos y los deja en el pedido. */
    public void endEdit() throws AppException {
        AppContext.persistence.execute(em -> {
            // All rows are saved in one persistence call.
            for (PedidoDet d : details) {
                save(em, d);
            }
        });
        // The products are placed on the order only after the save succeeded.
        order.setDetails(details);
    }

    /** Deja en el pedido los productos revisados, sin guardar lo cambiado en la tabla. */
    public void endView() {
        order.setDetails(details);
    }

    /** El renglon del manejador que es el mismo que el de la tabla. */
    private PedidoDet line(ItemValue item) {
        // Found by equals. An item not in the list gives index -1, and get throws
        // IndexOutOfBoundsException.
        return details.get(details.indexOf(item));
    }

    public void changeQuantity(BigDecimal quantity, ItemValue item) throws AppException {
        // Kept in memory only until endEdit or saveDetail.
        line(item).setQuantity(quantity);
    }

    public void setAssortment(Boolean assortment, ItemValue item) throws AppException {
        // Null counts as not assorted.
        line(item).setAssortment(Boolean.TRUE.equals(assortment));
    }

    public void setObservation(String observation, ItemValue item) throws AppException {
        PedidoDet d = line(item);
        d.setNotes(observation);
        // Unlike quantity, an observation is stored at once.
        saveDetail(d);
    }

    /** Guarda la cantidad, el surtido y la observacion del renglon. */
    public void saveDetail(ItemValue item) throws AppException {
        // The item must be a PedidoDet, or the cast throws ClassCastException.
        AppContext.persistence.execute(em -> save(em, (PedidoDet) item));
    }

    private static void save(EntityManager em, PedidoDet d) {
        // Only quantity, price, assortment and notes are copied onto the stored row; other fields
        // keep their stored values.
        PedidoDet stored = em.find(PedidoDet.class, d.getId());
        stored.setQuantity(d.getQuantity());
        stored.setPrice(d.getPrice());
        stored.setAssortment(d.getAssortment());
        stored.setNotes(d.getNotes());
    }

    /** Asigna y guarda el empleado que atiende el pedido. */
    public void setEmployee(Usuario employee) throws AppException {
        order.setEmployee(employee);
        // Null clears the employee; otherwise the stored order gets the user read by id in this
        // transaction.
        AppContext.persistence.execute(em -> em.find(Pedido.class, order.getId())
                .setEmployee(employee == null ? null : em.find(Usuario.class, employee.getId())));
    }

    /** Agrega el producto al pedido, con el precio dado o el de la lista de precios del cliente. */
    public PedidoDet addProduct(ItemKey item) throws AppException {
        Producto product = item.getProduct();
        // A price carried by the item wins; otherwise the list price, where a null list means the
        // default one.
        BigDecimal price = item.getPrice() != null ? item.getPrice() : getPrice(product, getProductSource()).getPrice();
        PedidoDet d = new PedidoDet();
        d.setQuantity(item.getQuantity());
        d.setPrice(price);
        AppContext.persistence.execute(em -> {
            // Order and product are read by id so the new row refers to entities of this
            // transaction.
            d.setOrder(em.find(Pedido.class, order.getId()));
            d.setProduct(em.find(Producto.class, product.getId()));
            em.persist(d);
        });
        // Added to the list only after the row was persisted.
        details.add(d);
        return d;
    }

    /** Todos los productos del pedido estan surtidos. */
    public boolean allChecked() throws AppException {
        // Reads the database, not details, so unsaved assortment checks do not count. An order
        // with no products gives true.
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

    /** Atiende una peticion (pedido por telefono o en linea): pasa de "request" a pedido activo. */
    public void answerRequest() throws AppException {
        changeStatus("active");
    }

    private void changeStatus(String status) throws AppException {
        // One timestamp, taken before the transaction.
        Date now = new Date();
        AppContext.persistence.execute(em -> {
            Pedido stored = em.find(Pedido.class, order.getId());
            stored.setStatus(status);
            // Only the "assortment" status records a date.
            if ("assortment".equals(status)) {
                stored.setAssortmentDate(now);
            }
        });
        // The local copy changes only after the database was updated.
        order.setStatus(status);
    }

    // ---- pedidos de clientes como venta (orders2.BaseSaleWindow)

    /** Abre el pedido: fecha de entrega, cliente, quien lo toma ("employee take") y la lista de precios de sus productos. */
    public void open(Map params) throws AppException {
        // A missing key leaves that field null; a null price list falls back to the client's list.
        priceList = (ListaDePrecio) params.get("price list");
        Pedido p = new Pedido();
        p.setDate(new Date());
        p.setDeliveryDate((Date) params.get("deliver date"));
        p.setClient((Cliente) params.get("client"));
        p.setEmployee((Usuario) params.get("employee take"));
        p.setBranch(session.branch);
        p.setUser(session.user);
        p.setStatus("active");
        AppContext.persistence.execute(em -> {
            // The daily number is one more than the branch's orders dated from today on: with 4 so
            // far, this one gets 5.
            p.setNumber(((Number) em.createQuery("SELECT COUNT(p) FROM Pedido p WHERE p.sucursal = ?1 AND p.fecha >= ?2")
                    .setParameter(1, session.branch).setParameter(2, DateUtil.today()).getSingleResult()).intValue() + 1);
            em.persist(p);
        });
        order = p;
        // A new order starts without products.
        details = new ArrayList<>();
    }

    /**
     * Guarda el pedido como solicitud ("request") o pedido activo, con su fecha de entrega y su cliente; lo anota en la
     * llamada de la toma de pedidos y, si la empresa genera comandas, le crea su comanda.
     */
    public void close(Map params) throws AppException {
        // Only Boolean.TRUE makes a request; a missing or other value gives an active order.
        String status = Boolean.TRUE.equals(params.get("request")) ? "request" : "active";
        Date deliver = (Date) params.get("deliver date");
        Cliente client = (Cliente) params.get("client");
        AppContext.persistence.execute(em -> {
            Pedido stored = em.find(Pedido.class, order.getId());
            stored.setStatus(status);
            stored.setDeliveryDate(deliver);
            stored.setClient(client);
            // An order taken from a call is linked back to that call.
            if (loaded != null) {
                em.find(TomaPedidoDet.class, loaded.getId()).setOrder(stored);
            }
            // With no company in the session, no command row is made.
            if (session.company != null && session.company.isGenerateCommand()) {
                em.createNativeQuery("INSERT INTO bebida(pedido_id, fecha) VALUES (?1, now())").setParameter(1, order.getId()).executeUpdate();
            }
        });
        // Local fields change only after the transaction.
        order.setStatus(status);
        order.setDeliveryDate(deliver);
        order.setClient(client);
    }

    /** La llamada cuyo pedido se toma; null si el pedido no sale de la toma de pedidos. */
    public TomaPedidoDet getLoadedOrder() {
        return loaded;
    }

    /** El pedido que se abra sera el de la llamada. */
    public void load(TomaPedidoDet line) {
        loaded = line;
    }

    public Pedido getCurrent() {
        return order;
    }

    public Pedido getDocument() {
        return order;
    }

    public Integer getId() {
        return order == null ? null : order.getId();
    }

    public List<PedidoDet> getLines() {
        return details;
    }

    public String getObservation() {
        return order == null ? null : order.getNotes();
    }

    public void setObservation(String observation) throws AppException {
        AppContext.persistence.execute(em -> em.find(Pedido.class, order.getId()).setNotes(observation));
        order.setNotes(observation);
    }

    /** Cancela el pedido abierto. */
    public void confirm() throws AppException {
        // Confirming cancels the order, the same as endOrder.
        endOrder();
    }

    /** Deja el manejador listo para otro pedido. */
    public void clear() {
        // The loaded call and the price list are kept for the next order.
        order = null;
        details = new ArrayList<>();
    }

    public ItemValue getItem(ItemKey key) throws AppException {
        // Each call persists a new line; asking twice for the same key adds two lines.
        return addProduct(key);
    }

    public void removeLine(OrderItem item) throws AppException {
        // Deleted in the database first; removed from the list only if that succeeded.
        AppContext.persistence.execute(em -> em.remove(em.find(PedidoDet.class, item.getId())));
        details.remove(item);
    }

    public void setItemObservation(String observation, ItemValue item) throws AppException {
        setObservation(observation, item);
    }

    public void setItemQuantity(BigDecimal quantity, ItemValue item) throws AppException {
        changeQuantity(quantity, item);
        // Unlike changeQuantity, stored at once.
        saveDetail(line(item));
    }

    public void setItemPrice(BigDecimal price, ItemValue item) throws AppException {
        line(item).setPrice(price);
        saveDetail(line(item));
    }

    /** Descuenta del precio del renglon el porcentaje o el importe. */
    public void setItemDiscount(boolean percent, BigDecimal value, ItemValue item) throws AppException {
        BigDecimal price = line(item).getPrice();
        // A percentage is taken to 4 decimals, HALF_UP: price 200 at 10% becomes 180.0000, and an
        // amount of 15 gives 185. Discounts apply to the current price, so 10% twice turns 100
        // into 81.
        setItemPrice(price.subtract(percent ? price.multiply(value).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP) : value), item);
    }

    /** Regresa el renglon al precio de la lista. */
    public void removeItemDiscount(ItemValue item) throws AppException {
        // The list price is computed again now; a price the item was added with is not restored.
        setItemPrice(getPrice(item.getProduct(), getProductSource()).getPrice(), item);
    }

    /** Descuenta de todos los renglones el porcentaje o el importe. */
    public void setDiscount(boolean percent, BigDecimal value) throws AppException {
        // Each line is stored in its own persistence call.
        for (PedidoDet d : details) {
            setItemDiscount(percent, value, d);
        }
    }

    public void removeDiscount() throws AppException {
        for (PedidoDet d : details) {
            removeItemDiscount(d);
        }
    }

    public void setPriceList(ListaDePrecio list) {
        priceList = list;
    }

    public PriceResult getPrice(Producto product, ListaDePrecio list) throws AppException {
        return new PriceCalculator(session).calculate(product, list, session.branch);
    }

    /** Importe, IVA e IEPS (incluidos en los precios) del pedido; los descuentos bajan los precios. */
    public SaleTotals getTotals() {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal iva = BigDecimal.ZERO;
        BigDecimal ieps = BigDecimal.ZERO;
        for (PedidoDet d : details) {
            // Prices include taxes, so IVA and IEPS are taken out of each line total.
            TaxBreakdown taxes = BillRepGenerator.computeTaxes(d.getTotal(), d.getProduct().isTaxed(), d.getProduct().getSpecialTax());
            total = total.add(d.getTotal());
            iva = iva.add(taxes.getIva());
            ieps = ieps.add(taxes.getIeps());
        }
        // The first figure is always zero; the total already contains the taxes.
        return new SaleTotals(BigDecimal.ZERO, iva, ieps, total);
    }

    /** El pedido no lleva enganche. */
    public BigDecimal getHitch(BigDecimal total) {
        // Null stands for no down payment.
        return null;
    }

    /** Productos de barra: los del departamento que nombra "bar department"; los demas van a la cocina. */
    private static boolean isBar(Producto product) {
        // Read on every call; with the setting unset every product goes to the kitchen.
        Integer bar = AppContext.settings.getInteger("bar department");
        return bar != null && product.getDepartment() != null && bar.equals(product.getDepartment().getId());
    }

    /** Los productos del pedido de la barra (bar) o de la cocina. */
    public static List<PedidoDet> comandaLines(Pedido order, boolean bar) throws AppException {
        List<PedidoDet> lines = new ArrayList<>();
        for (PedidoDet d : PedidoDet.forOrder(order)) {
            // A product without a department goes to the kitchen.
            if (isBar(d.getProduct()) == bar) {
                lines.add(d);
            }
        }
        return lines;
    }

    public boolean hasBarItems() throws AppException {
        // Reads the database, not the loaded products.
        return !comandaLines(order, true).isEmpty();
    }

    public boolean hasKitchenItems() throws AppException {
        return !comandaLines(order, false).isEmpty();
    }

    /** El pedido lleva productos de barra y de cocina. */
    public boolean hasSplitItems() throws AppException {
        // Two database reads of the order's products.
        return hasBarItems() && hasKitchenItems();
    }

    @Override
    public String toString() {
        return String.valueOf(order);
    }
}
