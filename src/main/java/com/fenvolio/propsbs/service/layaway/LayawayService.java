/*
 * Keeps one layaway in memory while it is captured or edited, and saves it and its later status
 * changes through AppContext.persistence transactions. Line edits change the in-memory details and
 * then recompute the layaway total with updateTotal. save checks each product against branch
 * existence minus reserved quantity; persist then merges the layaway and keeps the managed copy in
 * the field. pay, takeOut and toCredit build a Venta from the chosen lines in createSale, which
 * also moves the client balance, gives the sale a folio and takes stock, and then the stored
 * status is changed. Most methods read apartado without a null check, so initialize, the loading
 * constructor or beginEdit must run first.
 */
package com.fenvolio.propsbs.service.layaway;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.model.SaleModel;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.stock.StockLedger;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.process.layaway.SeparateCancel;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.InsufficientStockException;

/**
 * Apartado en captura (checkout.LayawayFormBase): renglones al precio de su lista, con descuentos; al guardarse
 * ("in force") cada producto debe caber en la existencia de la sucursal menos lo apartado en otros apartados
 * vigentes. Da el enganche minimo (el % de la empresa) y arma el plan de pagos.
 */
public class LayawayService implements SaleModel {

    /**
     * Divisor that turns percentages into fractions in the discount and down-payment math.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final Session session;
    /**
     * Null until initialize or a loading constructor runs, and again after clear; after persist it
     * holds the instance returned by merge.
     */
    private Apartado apartado;

    public LayawayService(Session session) {
        this.session = session;
    }

    /** Para modificar un apartado guardado. */
    public LayawayService(Apartado apartado, Session session) throws AppException {
        this(session);
        // Reloads by id instead of keeping the passed instance, so editing starts from the stored
        // state; the argument must already have an id.
        this.apartado = Apartado.load(apartado.getId());
    }

    public Apartado getApartado() {
        return apartado;
    }

    public Integer getId() {
        return apartado == null ? null : apartado.getId();
    }

    @Override
    public Apartado getDocument() {
        return apartado;
    }

    /** El enganche del apartado: el minimo de la empresa. */
    @Override
    public BigDecimal getHitch(BigDecimal total) {
        // The down payment offered is always the company minimum for that total, rounded to two
        // decimals by getMinimumPayment.
        return getMinimumPayment(total);
    }

    @Override
    public PriceResult getPrice(Producto product, ListaDePrecio priceList) throws AppException {
        return new PriceCalculator(session).calculate(product, priceList, session.branch);
    }

    /** Quita el renglon; si ya estaba guardado, tambien de la base. */
    @Override
    public void removeLine(OrderItem line) throws AppException {
        // The line leaves the in-memory list first; only a line with an id exists in the database
        // and is deleted there in its own transaction, before the total is recomputed from the
        // remaining lines.
        apartado.getDetails().remove(line);
        if (line.getId() != null) {
            AppContext.persistence.execute(em -> em.remove(em.find(ApartadoDet.class, line.getId())));
        }
        updateTotal();
    }

    @Override
    public void setPriceList(ListaDePrecio priceList) {
        // Before initialize there is no layaway, and the price list is ignored.
        if (apartado != null) {
            apartado.setPriceList(priceList);
        }
    }

    @Override
    public String getObservation() {
        return apartado == null ? null : apartado.getObservation();
    }

    @Override
    public void clear() {
        // Drops the layaway from memory only; nothing stored is touched.
        apartado = null;
    }

    public Cliente getClient() {
        return apartado == null ? null : apartado.getClient();
    }

    /** El apartado con su total al dia. */
    public Apartado getSummary() {
        // Same instance as getApartado; its total is current because every line change calls
        // updateTotal.
        return apartado;
    }

    /** Empieza un apartado nuevo con los datos de la captura ("expires", "client", "price list"). */
    public void initialize(Map<?, ?> params) {
        apartado = new Apartado();
        // A new layaway starts "in force" with a zero total, and apply then fills expiration,
        // client and price list.
        apartado.setStatus("in force");
        apartado.setTotal(BigDecimal.ZERO);
        apply(params);
    }

    /** Vuelve a leer el apartado guardado: se modifica desde lo que tiene guardado. */
    public void beginEdit() throws AppException {
        // Any unsaved in-memory change is discarded; the layaway must already have an id.
        apartado = Apartado.load(apartado.getId());
    }

    public ApartadoDet addItem(ItemKey key) throws AppException {
        if (apartado == null) {
            throw new BusinessException("document does not exist");
        }
        // A price carried by the key wins; otherwise the line takes the list price from the
        // layaway's current price list.
        ApartadoDet line = new ApartadoDet(apartado, key.getProduct(), key.getQuantity(), key.getPrice() != null ? key.getPrice() : listPrice(key.getProduct()));
        apartado.getDetails().add(line);
        updateTotal();
        return line;
    }

    /**
     * The line must be an ApartadoDet; the total is not recomputed because the observation does
     * not change it.
     */
    public void setItemObservation(String observation, ItemValue line) {
        ((ApartadoDet) line).setObservation(observation);
    }

    public void setItemQuantity(BigDecimal quantity, ItemValue line) throws AppException {
        // Zero or negative quantities are rejected, while setItemPrice accepts a zero price.
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("indicate a valid quantity");
        }
        ((ApartadoDet) line).setQuantity(quantity);
        updateTotal();
    }

    public void setItemPrice(BigDecimal price, ItemValue line) throws AppException {
        if (price == null || price.signum() < 0) {
            throw new BusinessException("indicate a valid price");
        }
        ((ApartadoDet) line).setPrice(price);
        updateTotal();
    }

    /** Descuento al renglon sobre su precio de lista: porcentaje o importe por unidad. */
    public void applyItemDiscount(boolean percent, BigDecimal amount, ItemValue line) throws AppException {
        BigDecimal price = listPrice(line.getProduct());
        // The discount is always taken from the list price, not from the current line price, so
        // repeated discounts do not stack. Example: list price 250 with 10 percent gives 250 * 10
        // / 100 = 25.00 and a price of 225.00; an amount above the list price yields a negative
        // price that setItemPrice rejects.
        BigDecimal discount = percent ? price.multiply(amount).divide(HUNDRED, 2, RoundingMode.HALF_UP) : amount;
        setItemPrice(price.subtract(discount), line);
    }

    /** El renglon vuelve a su precio de lista. */
    public void removeItemDiscount(ItemValue line) throws AppException {
        setItemPrice(listPrice(line.getProduct()), line);
    }

    public void applyDiscount(boolean percent, BigDecimal amount) throws AppException {
        // Each line runs through applyItemDiscount; an exception on one line leaves the lines
        // before it already changed.
        for (ApartadoDet line : apartado.getDetails()) {
            applyItemDiscount(percent, amount, line);
        }
    }

    public void removeDiscount() throws AppException {
        for (ApartadoDet line : apartado.getDetails()) {
            removeItemDiscount(line);
        }
    }

    /** La observacion del apartado; uno ya guardado se guarda con ella. */
    public void setObservation(String observation) throws AppException {
        apartado.setObservation(observation);
        // Only a layaway that is already stored is updated at once; a new one carries the
        // observation when it is saved.
        if (apartado.getId() != null) {
            AppContext.persistence.execute(em -> em.find(Apartado.class, apartado.getId()).setObservation(observation));
        }
    }

    /** El enganche minimo de ese importe: el porcentaje de enganche de apartado de la empresa. */
    public BigDecimal getMinimumPayment(BigDecimal price) {
        Empresa company = session.company;
        // A missing company or percentage gives a zero minimum. Example: total 1,000 with a 20
        // percent hitch gives 1000 * 20 / 100 = 200.00.
        BigDecimal percent = company == null || company.getSeparateHitch() == null ? BigDecimal.ZERO : company.getSeparateHitch();
        return price.multiply(percent).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /** Guarda el apartado con los datos de la captura, si cada producto cabe en la existencia libre. */
    public void save(Map<?, ?> params) throws AppException {
        // The parameters are applied first, so the client checked just below is the one from this
        // capture.
        apply(params);
        if (apartado.getClient() == null) {
            throw new BusinessException("select client");
        }
        for (ApartadoDet line : apartado.getDetails()) {
            Producto product = line.getProduct();
            // reserved is read per product and branch; own adds back the stored quantities of this
            // layaway's saved lines of that product, read in a transaction, to offset them.
            // Example: existence 10, reserved 6 and own 4 give 10 - 6 + 4 = 8 available.
            BigDecimal reserved = ApartadoDet.totalReserved(product, session.branch);
            // A one-element array, because the lambda below cannot assign a local variable.
            BigDecimal[] own = {BigDecimal.ZERO};
            BigDecimal requested = BigDecimal.ZERO;
            // Every line of the same product is summed, so a product split over several lines is
            // checked as one request; the check repeats for each of those lines with the same
            // numbers.
            for (ApartadoDet other : apartado.getDetails()) {
                if (product.equals(other.getProduct())) {
                    requested = requested.add(other.getQuantity());
                }
            }
            AppContext.persistence.execute(em -> {
                for (ApartadoDet other : apartado.getDetails()) {
                    if (other.getId() != null && product.equals(other.getProduct())) {
                        own[0] = own[0].add(em.find(ApartadoDet.class, other.getId()).getQuantity());
                    }
                }
            });
            BigDecimal available = Inventario.getExistence(product, session.branch).subtract(reserved).add(own[0]);
            // Only a request above the available quantity fails; asking for exactly the available
            // amount passes.
            if (requested.compareTo(available) > 0) {
                throw new InsufficientStockException(product, requested, available);
            }
        }
        // Nothing is written unless every line passed the stock check.
        persist();
    }

    /** Guarda el apartado tal como esta. */
    public void persist() throws AppException {
        Apartado[] saved = new Apartado[1];
        AppContext.persistence.execute(em -> {
            // Date, user and branch are set only on the first save, and user and branch are
            // fetched again as managed entities of this transaction.
            if (apartado.getId() == null) {
                apartado.setDate(new Date());
                apartado.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
                apartado.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            }
            saved[0] = em.merge(apartado);
        });
        // The field takes the merged copy so the generated id and the stored state are seen by
        // later calls.
        apartado = saved[0];
    }

    /** Plan de pagos del apartado guardado: el enganche y el resto en pagos del periodo durante el plazo del plan. */
    public PlanPago createPaymentPlan(BigDecimal hitch, String period, CatPlanFinanciamiento plan) throws AppException {
        // The plan is built from the layaway's current total and the given down payment; a null
        // plan passes a null term, and the layaway must already be stored because its row is
        // looked up by id.
        PlanPago paymentPlan = PlanPago.create(apartado.getTotal(), hitch, period, plan == null ? null : plan.getPlazoDias());
        AppContext.persistence.execute(em -> {
            em.persist(paymentPlan);
            em.find(Apartado.class, apartado.getId()).setPaymentPlan(paymentPlan);
        });
        // The in-memory layaway is given the same plan the stored one got.
        apartado.setPaymentPlan(paymentPlan);
        return paymentPlan;
    }

    private void apply(Map<?, ?> params) {
        // The expiration changes only when the key is present, but client and price list are
        // always overwritten, so a missing key leaves them null.
        if (params.get("expires") != null) {
            apartado.setExpiration((Date) params.get("expires"));
        }
        apartado.setClient((Cliente) params.get("client"));
        apartado.setPriceList((ListaDePrecio) params.get("price list"));
    }

    private BigDecimal listPrice(Producto product) throws AppException {
        // A new PriceCalculator prices the product with the layaway's price list and the session
        // branch on every call.
        return new PriceCalculator(session).calculate(product, apartado.getPriceList(), session.branch).getPrice();
    }

    private void updateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ApartadoDet line : apartado.getDetails()) {
            // The total is the sum of each line's own total.
            total = total.add(line.getTotal());
        }
        apartado.setTotal(total);
    }

    // ---- pagos y cierre del apartado (checkout.SeparateListPanel)
    private Venta sale;

    /** La venta que dejo el ultimo pago o salida. */
    public Venta getSale() {
        return sale;
    }

    /** Liquida el apartado: registra los pagos, vende los renglones y lo finaliza. */
    public List<Pago> pay(boolean billing, Rfcs rfc, List<ApartadoDet> details, List<PaymentEntry> payments) throws AppException {
        // Payments are recorded first, then the sale, the invoice and the "settled" status, each
        // through its own call, so an exception stops the later steps without undoing the earlier
        // ones.
        List<Pago> pagos = new SeparateCancel(apartado, payments, session).execute();
        sale = createSale(details, "counted", null);
        invoice(billing, rfc);
        setStatus("settled", null);
        return pagos;
    }

    /** Saca del apartado los renglones elegidos: los vende y los deja retirados. */
    public void takeOut(boolean billing, Rfcs rfc, List<ApartadoDet> details) throws AppException {
        // Every chosen line needs an id, since after the sale each stored line is marked "removed"
        // and a line with the negated quantity and the same price is added, so the layaway's
        // quantities for that product add up to zero.
        sale = createSale(details, "counted", null);
        invoice(billing, rfc);
        AppContext.persistence.execute(em -> {
            for (ApartadoDet line : details) {
                ApartadoDet stored = em.find(ApartadoDet.class, line.getId());
                stored.setStatus("removed");
                em.persist(new ApartadoDet(em.find(Apartado.class, apartado.getId()), stored.getProduct(), stored.getQuantity().negate(), stored.getPrice()));
            }
        });
    }

    public void finish(String observation) throws AppException {
        setStatus("finalized", observation);
    }

    public void cancel(Map<String, Object> params) throws AppException {
        // The observation comes from the "observation" key; a null value keeps the stored
        // observation.
        setStatus("canceled", (String) params.get("observation"));
    }

    /** Pasa los renglones a una venta a credito del cliente. */
    public void toCredit(String observation, List<ApartadoDet> details) throws AppException {
        // A credit sale is not invoiced here, unlike pay and takeOut.
        sale = createSale(details, "credit", observation);
        setStatus("credit", observation);
    }

    public void setInForce() throws AppException {
        setStatus("in force", null);
    }

    /**
     * The stored row changes first and the in-memory layaway after; a null observation leaves the
     * stored one as it is.
     */
    private void setStatus(String status, String observation) throws AppException {
        AppContext.persistence.execute(em -> {
            Apartado stored = em.find(Apartado.class, apartado.getId());
            stored.setStatus(status);
            if (observation != null) {
                stored.setObservation(observation);
            }
        });
        apartado.setStatus(status);
    }

    /** Factura en el momento la venta que dejo el pago o la salida (timbrada por el PAC), emitida por ese RFC. */
    private void invoice(boolean billing, Rfcs rfc) throws AppException {
        // Uses the sale field, so it must run after createSale has set it; the single sale is
        // invoiced as a cash payment with method "PUE" to the layaway's client.
        if (billing) {
            new BillRepGenerator(session).generate(null, null, CashPaymentKind.CASH.getCode(), "PUE", null, apartado.getClient(),
                    List.of(sale), rfc);
        }
    }

    /**
     * The sale, its lines, the balance change, the folio and the stock movements are all written
     * in one transaction.
     */
    private Venta createSale(List<ApartadoDet> details, String condition, String observation) throws AppException {
        Venta[] saved = new Venta[1];
        AppContext.persistence.execute(em -> {
            Venta venta = new Venta();
            venta.setDate(new Date());
            venta.setClient(em.find(Cliente.class, apartado.getClient().getId()));
            venta.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
            venta.setStore(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            venta.setPayCondition(condition);
            venta.setStatus("active");
            venta.setObservation(observation);
            BigDecimal total = BigDecimal.ZERO;
            for (ApartadoDet line : details) {
                // Removed lines are skipped, so merchandise already taken out is not sold again.
                if (ApartadoDet.isRemoved(line)) {
                    continue;
                }
                VentaDet det = new VentaDet();
                det.setSale(venta);
                det.setProduct(line.getProduct());
                det.setQuantity(line.getQuantity());
                det.setUnitPrice(line.getPrice());
                det.setTotal(line.getTotal());
                venta.getDetails().add(det);
                total = total.add(line.getTotal());
            }
            venta.setSubtotal(total);
            venta.setTotal(total);
            // a credito, lo abonado al apartado ya esta pagado; el resto lo debe el cliente (como SaleController)
            BigDecimal paid = !"credit".equals(condition) ? total : (BigDecimal) em.createNativeQuery(
                    "SELECT COALESCE(SUM(ap.importe), 0) FROM apartado_pago ap JOIN pago p ON p.id = ap.pago_id"
                    + " WHERE ap.apartado_id = ?1 AND p.fecha_cancelacion IS NULL").setParameter(1, apartado.getId()).getSingleResult();
            // For a cash sale paid equals total, so it is fully paid and the balance change is
            // zero. For credit, paid is the sum of the layaway's payments without a cancellation
            // date. Example: total 1,200 and 300 paid give paid false, paidAmount 300 and a client
            // balance raised by 900.
            venta.setPaid(paid.compareTo(total) >= 0);
            venta.setPaidAmount(paid);
            em.persist(venta);
            // A null balance counts as zero before the difference is added.
            em.createNativeQuery("UPDATE cliente SET saldo = COALESCE(saldo, 0) + ?1 WHERE id = ?2")
                    .setParameter(1, total.subtract(paid)).setParameter(2, venta.getClient().getId()).executeUpdate();
            // The flush writes the sale row so the native UPDATE below can find it by its id.
            em.flush();
            // folio de la sucursal, como las demas ventas (SaleController.openSale)
            em.createNativeQuery("UPDATE venta SET folio = n.f, ticket = CAST(n.f AS varchar), numero = n.f, tipo_documento = 'sale'"
                    + " FROM (SELECT COALESCE(MAX(folio), 0) + 1 AS f FROM venta WHERE sucursal_id = ?1) n WHERE id = ?2")
                    .setParameter(1, venta.getBranch().getId()).setParameter(2, venta.getId()).executeUpdate();
            // The UPDATE above gave the sale the branch's highest folio plus one as folio, ticket
            // and number; refresh loads those values into the entity.
            em.refresh(venta);
            // la mercancia entregada sale del almacen, con su renglon de kardex
            Almacen warehouse = session.warehouse == null ? null : em.find(Almacen.class, session.warehouse.getId());
            for (VentaDet det : venta.getDetails()) {
                Producto product = det.getProduct();
                // Stock is taken only for products that keep inventory and have no components, and
                // only when the branch does not ignore stock.
                if (warehouse != null && !product.isWithoutInventory() && !session.branch.ignoresStock() && !product.hasComponents()) {
                    StockLedger.take(em, em.find(Producto.class, product.getId()), warehouse, det.getQuantity(), null,
                            KardexDocumentType.SALE, "sale " + venta.getId(), "separate " + apartado.getId());
                }
            }
            saved[0] = venta;
        });
        // Returns the sale as persisted and refreshed inside the transaction.
        return saved[0];
    }
}
