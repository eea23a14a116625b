/*
 * Keeps one quotation in memory while it is captured or edited, with line quantity and price edits
 * that recompute no total. commit applies the capture data and saves; on the first save a
 * quotation gets the next number among all quotations, plus date, user and branch, and the field
 * then holds the merged copy. applyFinancing and cancel work on the stored row, so they need a
 * committed quotation. prepare, save and getQuotation only forward to create, commit and the
 * field. Most methods read quot without a null check, so create or the editing constructor must
 * run first.
 */
package com.fenvolio.propsbs.service.quotation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.model.SaleModel;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.persist.CotizacionDet;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.session.Session;

/**
 * Cotizacion en captura (quotation.BaseQuotEditor): renglones al precio de su lista, con descuentos; se guarda
 * activa con el numero consecutivo siguiente y, con financiamiento, su plan de pagos.
 */
public class QuotService implements SaleModel {

    /**
     * Divisor that turns a discount percentage into a fraction of the list price.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final Session session;
    private Cotizacion quot;

    public QuotService(Session session) {
        this.session = session;
    }

    /** Para modificar una cotizacion guardada. */
    public QuotService(Cotizacion quot, Session session) {
        this(session);
        // Keeps the passed instance as it is, without reloading it from the database.
        this.quot = quot;
    }

    public Cotizacion getQuot() {
        return quot;
    }

    public Integer getId() {
        return quot == null ? null : quot.getId();
    }

    @Override
    public Cotizacion getDocument() {
        return quot;
    }

    /** La cotizacion no lleva enganche. */
    @Override
    public BigDecimal getHitch(BigDecimal total) {
        // Null, not zero: a quotation has no down payment.
        return null;
    }

    @Override
    public PriceResult getPrice(Producto product, ListaDePrecio priceList) throws AppException {
        return new PriceCalculator(session).calculate(product, priceList, session.branch);
    }

    /** Quita el renglon; si ya estaba guardado, tambien de la base. */
    @Override
    public void removeLine(OrderItem line) throws AppException {
        // Only a line with an id exists in the database and is deleted there; no quotation total
        // is kept, so nothing is recomputed.
        quot.getDetails().remove(line);
        if (line.getId() != null) {
            AppContext.persistence.execute(em -> em.remove(em.find(CotizacionDet.class, line.getId())));
        }
    }

    @Override
    public void setPriceList(ListaDePrecio priceList) {
        if (quot != null) {
            quot.setPriceList(priceList);
        }
    }

    @Override
    public String getObservation() {
        return quot == null ? null : quot.getObservation();
    }

    @Override
    public void clear() {
        // Drops the quotation from memory only; discard does the same.
        quot = null;
    }

    /** Empieza una cotizacion con los datos de la captura ("expires", "client", "price list"). */
    public void create(Map<String, Object> data) {
        quot = new Cotizacion();
        // A new quotation starts "active", and apply then fills expiration, client and price list.
        quot.setStatus("active");
        apply(data);
    }

    /** Descarta la cotizacion en captura. */
    public void discard() throws AppException {
        quot = null;
    }

    public CotizacionDet addItem(ItemKey key) throws AppException {
        if (quot == null) {
            throw new BusinessException("document does not exist");
        }
        // A price carried by the key wins; otherwise the line takes the list price from the
        // quotation's price list.
        CotizacionDet line = new CotizacionDet(quot, key.getProduct(), key.getQuantity(),
                key.getPrice() != null ? key.getPrice() : listPrice(key.getProduct()));
        quot.getDetails().add(line);
        return line;
    }

    public void setItemObservation(String observation, ItemValue line) {
        ((CotizacionDet) line).setObservation(observation);
    }

    public void setItemQuantity(BigDecimal quantity, ItemValue line) throws AppException {
        // Zero or negative quantities are rejected; setItemPrice accepts a zero price.
        if (quantity == null || quantity.signum() <= 0) {
            throw new BusinessException("indicate a valid quantity");
        }
        ((CotizacionDet) line).setQuantity(quantity);
    }

    public void setItemPrice(BigDecimal price, ItemValue line) throws AppException {
        if (price == null || price.signum() < 0) {
            throw new BusinessException("indicate a valid price");
        }
        ((CotizacionDet) line).setUnitPrice(price);
    }

    /** Descuento al renglon sobre su precio de lista: porcentaje o importe por unidad. */
    public void applyItemDiscount(boolean percent, BigDecimal amount, ItemValue line) throws AppException {
        BigDecimal price = listPrice(line.getProduct());
        // The discount is taken from the list price, not the current price, so discounts do not
        // stack. Example: list 80 with 15 percent gives 80 * 15 / 100 = 12.00 and a price of
        // 68.00; an amount above the list price gives a negative price, which setItemPrice
        // rejects.
        setItemPrice(price.subtract(percent ? price.multiply(amount).divide(HUNDRED, 2, RoundingMode.HALF_UP) : amount), line);
    }

    /** El renglon vuelve a su precio de lista. */
    public void clearItemDiscount(ItemValue line) throws AppException {
        setItemPrice(listPrice(line.getProduct()), line);
    }

    public void applyDiscount(boolean percent, BigDecimal amount) throws AppException {
        // An exception on one line leaves the lines before it already discounted.
        for (CotizacionDet line : quot.getDetails()) {
            applyItemDiscount(percent, amount, line);
        }
    }

    public void removeDiscount() throws AppException {
        for (CotizacionDet line : quot.getDetails()) {
            clearItemDiscount(line);
        }
    }

    /** La observacion de la cotizacion; una ya guardada se guarda con ella. */
    public void setObservation(String observation) throws AppException {
        quot.setObservation(observation);
        // Only a stored quotation is written at once; a new one carries the observation on commit.
        if (quot.getId() != null) {
            AppContext.persistence.execute(em -> em.find(Cotizacion.class, quot.getId()).setObservation(observation));
        }
    }

    /** Guarda la cotizacion con los datos de la captura; una nueva toma el numero siguiente. */
    public void commit(Map<String, Object> data) throws AppException {
        apply(data);
        // The capture data is already applied when an empty quotation is rejected.
        if (quot.getDetails().isEmpty()) {
            throw new BusinessException("add a least one product");
        }
        Cotizacion[] saved = new Cotizacion[1];
        AppContext.persistence.execute(em -> {
            if (quot.getId() == null) {
                // The highest number is read over all quotations, not per branch; with no rows it
                // is null and numbering starts at 1, so a highest of 41 gives 42.
                Integer last = em.createQuery("SELECT MAX(c.numero) FROM Cotizacion c", Integer.class).getSingleResult();
                quot.setNumber(last == null ? 1 : last + 1);
                quot.setDate(new Date());
                quot.setUser(session.user == null ? null : em.find(Usuario.class, session.user.getId()));
                quot.setBranch(session.branch == null ? null : em.find(Sucursal.class, session.branch.getId()));
            }
            saved[0] = em.merge(quot);
        });
        // The field takes the merged copy, so the generated id is seen by applyFinancing and
        // cancel.
        quot = saved[0];
    }

    /** Plan de pagos de la cotizacion guardada: el total en pagos del periodo durante el plazo del plan. */
    public PlanPago applyFinancing(BigDecimal total, String period, CatPlanFinanciamiento plan) throws AppException {
        // The plan uses the total given by the caller and a zero down payment; a null plan passes
        // a null term.
        PlanPago paymentPlan = PlanPago.create(total, BigDecimal.ZERO, period, plan == null ? null : plan.getPlazoDias());
        AppContext.persistence.execute(em -> {
            em.persist(paymentPlan);
            em.find(Cotizacion.class, quot.getId()).setPaymentPlan(paymentPlan);
        });
        quot.setPaymentPlan(paymentPlan);
        return paymentPlan;
    }

    /** Cancela la cotizacion guardada. */
    public void cancel() throws AppException {
        // Changes memory first and then the stored row, which is looked up by id.
        quot.setStatus("canceled");
        AppContext.persistence.execute(em -> em.find(Cotizacion.class, quot.getId()).setStatus("canceled"));
    }

    /** quote.QuoteDialog: alias de create, commit y getQuot. */
    public void prepare(Map<String, Object> data) {
        create(data);
    }

    public void save(Map<String, Object> data) throws AppException {
        commit(data);
    }

    public Cotizacion getQuotation() {
        return quot;
    }

    private void apply(Map<String, Object> data) {
        // The expiration changes only when the key is present, but client and price list are
        // always overwritten, so a missing key leaves them null.
        if (data.get("expires") != null) {
            quot.setExpiration((Date) data.get("expires"));
        }
        quot.setClient((Cliente) data.get("client"));
        quot.setPriceList((ListaDePrecio) data.get("price list"));
    }

    private BigDecimal listPrice(Producto product) throws AppException {
        // A new PriceCalculator prices the product with the quotation's price list and the session
        // branch on every call.
        return new PriceCalculator(session).calculate(product, quot.getPriceList(), session.branch).getPrice();
    }
}
