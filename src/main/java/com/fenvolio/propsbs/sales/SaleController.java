/*
 * Drives one counter sale from opening to closing through native SQL, and keeps an in-memory copy
 * of the header and its lines. Most line and header changes run their own statement and then call
 * refresh, which reloads the lines from venta_det and rewrites the header's subtotal, discount and
 * total. The serial pieces and package choices for each line are held only in memory until
 * closeSale. closeSale then takes stock, records payments and updates balances inside a single
 * persistence call, and invoicing runs after that call. A sale must be opened or loaded before any
 * line or header operation, because those operations read sale.getId().
 */
package com.fenvolio.propsbs.sales;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.InvoicePayment;
import com.fenvolio.propsbs.cash.CashLimitCheck;
import com.fenvolio.propsbs.catalog.Serial;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.SaleTotals;
import com.fenvolio.propsbs.document.model.SaleModel;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.item.value.ItemValue;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Cotizacion;
import com.fenvolio.propsbs.persist.CotizacionDet;
import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Pedido;
import com.fenvolio.propsbs.persist.PedidoDet;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.persist.PesoDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.InsufficientStockException;
import com.fenvolio.propsbs.stock.StockLedger;
import com.fenvolio.propsbs.taxes.TaxBreakdown;
import com.fenvolio.propsbs.types.CashPaymentKind;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

/**
 * La venta de mostrador (sale.AbstractSaleFrame). La venta nace "operation" con su primer producto y cada cambio se
 * guarda al momento (el monitor de ventas la ve); se guarda "save" para cobrarse despues, o se cierra "active" al
 * cobrarla: su mercancia sale del almacen de la sesion (kardex), cada forma de pago deja su pago y su entrada a caja,
 * y si se pide se factura (CFDI). La existencia se revisa al agregar y al cerrar, salvo en los productos sin
 * inventario y en las sucursales que ignoran la existencia o venden sin ella.
 */
public class SaleController implements SaleModel {

    /**
     * Divisor for every percentage here: the credit down payment, and the percentage discount on a
     * line.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    protected final Session session;
    /**
     * The header as last read from the database. It is reloaded after most changes, so status and
     * totals come from storage, not from local edits.
     */
    protected Venta sale;
    /**
     * The lines as last reloaded by refresh. getTotals, quantityOf, line, applyDiscount and
     * invoice all read this list, so it is only as fresh as the last refresh.
     */
    private List<VentaDet> lines = new ArrayList<>();
    private Cliente client;
    private ListaDePrecio priceList;
    private Pedido order;
    private Cotizacion quote;
    /** Por renglon: las piezas con serie y los componentes elegidos del paquete. */
    private final Map<Integer, List> serials = new HashMap<>();
    /**
     * Both maps use the venta_det id as key and live only in memory. clear empties them and
     * loadSale does not refill them, so a reloaded package line falls back to its default
     * components in takeStock.
     */
    private final Map<Integer, List> components = new HashMap<>();
    /**
     * Filled only after closeSale commits, with one reloaded Pago for each payment entry that was
     * recorded.
     */
    private final List<Pago> payments = new ArrayList<>();

    public SaleController(Session session) {
        this.session = session;
    }

    // ------------------------------------------------------------------ SaleModel

    @Override
    public Venta getDocument() {
        return sale;
    }

    @Override
    public List getLines() {
        return lines;
    }

    @Override
    public SaleTotals getTotals() {
        // Adds up, line by line, the gross amount (quantity × unit price), the net stored total,
        // and the IVA and IEPS that BillRepGenerator computes from each net total.
        BigDecimal subtotal = BigDecimal.ZERO, total = BigDecimal.ZERO, iva = BigDecimal.ZERO, ieps = BigDecimal.ZERO;
        for (VentaDet d : lines) {
            subtotal = subtotal.add(d.getQuantity().multiply(d.getUnitPrice()));
            total = total.add(d.getTotal());
            TaxBreakdown taxes = BillRepGenerator.computeTaxes(d.getTotal(), d.getProduct().isTaxed(), d.getProduct().getSpecialTax());
            iva = iva.add(taxes.getIva());
            ieps = ieps.add(taxes.getIeps());
        }
        // The first value is gross minus net, which is the discount amount. For a line of 2 × 50
        // whose stored total is 90, that value is 10.
        return new SaleTotals(subtotal.subtract(total), iva, ieps, total);
    }

    /** El enganche de una venta a credito: el porcentaje del cliente o, si no tiene, el de la empresa. */
    @Override
    public BigDecimal getHitch(BigDecimal total) {
        // The client's own percentage wins over the company's. With neither of them, or with no
        // total, the result is zero. Example: 20 percent of 1500 gives 300.00, rounded HALF_UP to
        // two decimals.
        BigDecimal percent = client != null && client.getHitch() != null ? client.getHitch()
                : session.company == null ? null : session.company.getCreditHitch();
        return percent == null || total == null ? BigDecimal.ZERO
                : total.multiply(percent).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    @Override
    public PriceResult getPrice(Producto product, ListaDePrecio list) throws AppException {
        return new PriceCalculator(session).calculate(product, list, session.branch);
    }

    @Override
    public void removeLine(OrderItem line) throws AppException {
        // The delete is followed by refresh, so the header totals drop the removed line at once.
        sql("DELETE FROM venta_det WHERE id = ?1", line.getId());
        refresh();
    }

    @Override
    public void setPriceList(ListaDePrecio list) throws AppException {
        priceList = list;
        for (VentaDet d : lines) {
            // Each line is repriced from the new list, plus the extras of its chosen package
            // components. The line total is set to price × quantity, so any line discount is
            // dropped.
            BigDecimal price = getPrice(d.getProduct(), list).getPrice().add(extras(d.getId()));
            sql("UPDATE venta_det SET precio_unitario = ?1, total = ?1 * cantidad WHERE id = ?2", price, d.getId());
        }
        refresh();
    }

    @Override
    public void clear() {
        // The client and the price list are kept, so loadQuote and loadWeighing can fall back on
        // them for the next sale.
        sale = null;
        lines = new ArrayList<>();
        order = null;
        quote = null;
        serials.clear();
        components.clear();
        payments.clear();
    }

    @Override
    public String getObservation() {
        return sale == null ? null : sale.getObservation();
    }

    // ------------------------------------------------------------------ la venta

    /** Abre la venta del cliente: params "client", "price list" y "cfdi use". */
    public void openSale(Map<String, Object> params) throws AppException {
        // A client and an open session (both branch and user) are required. Otherwise
        // SaleStartException is thrown before any row is written.
        Cliente customer = (Cliente) params.get("client");
        if (customer == null) {
            throw new SaleStartException("select client");
        }
        if (session.branch == null || session.user == null) {
            throw new SaleStartException("there is no open session");
        }
        client = customer;
        priceList = (ListaDePrecio) params.get("price list");
        // Takes the branch's highest folio plus one; a branch with no sales starts at 1. The same
        // value is used as folio, number and ticket text, so a top folio of 41 gives 42 and "42".
        // The session user is stored as both creator and seller.
        Number id = (Number) single("WITH n AS (SELECT COALESCE(MAX(folio), 0) + 1 AS f FROM venta WHERE sucursal_id = ?1)"
                + " INSERT INTO venta (fecha, folio, ticket, numero, tipo_documento, estatus, condicion, sucursal_id, cliente_id,"
                + " crea_uid, vende_uid, subtotal, descuento, total, monto_pagado) SELECT now(), f, CAST(f AS varchar), f, 'sale',"
                + " 'operation', 'counted', ?1, ?2, ?3, ?3, 0, 0, 0, 0 FROM n RETURNING id",
                session.branch.getId(), customer.getId(), session.user.getId());
        sale = Venta.findById(id.intValue());
    }

    public Venta getSale() {
        return sale;
    }

    public Cliente getClient() {
        return client;
    }

    /** La contraparte de la venta para la pantalla de cobro (sus notas de credito, si se le envia correo). */
    public SaleContext getSaleContext() {
        return client;
    }

    public Pedido getOrder() {
        return order;
    }

    public boolean isFromOrder() {
        return order != null;
    }

    public void setClient(Cliente customer, ListaDePrecio list, CatUsoCfdi cfdiUse) throws AppException {
        client = customer;
        // The client changes in memory even when no sale is open yet. The row is updated only once
        // a sale exists.
        if (sale != null) {
            sql("UPDATE venta SET cliente_id = ?1 WHERE id = ?2", customer.getId(), sale.getId());
        }
        // This is a reference comparison, so repricing through setPriceList runs whenever a
        // different list object is passed.
        if (list != priceList) {
            setPriceList(list);
        }
    }

    /** El cliente tiene ventas a credito por pagar. */
    public boolean hasCredits(Cliente customer) throws AppException {
        return Venta.hasCredit(customer);
    }

    /** Agrega el producto (con sus series, su lote, los componentes del paquete) y lo da como renglon. */
    public ItemValue addItem(ItemKey key) throws AppException {
        Producto product = key.getProduct();
        PriceOverride override = key instanceof PriceOverride ? (PriceOverride) key : null;
        // An explicit price on the key wins. Otherwise the price comes from the current price
        // list.
        BigDecimal price = key.getPrice() != null ? key.getPrice() : getPrice(product, priceList).getPrice();
        String comment = null;
        // Each chosen package component adds its extra charge to the unit price, and the component
        // names become the line comment. Example: a base of 80 with extras of 5 and none gives 85,
        // with the comment "A, B".
        if (key.getComponents() != null && !key.getComponents().isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (ProductoPaquete c : (List<ProductoPaquete>) key.getComponents()) {
                price = price.add(c.getAdditional() == null ? BigDecimal.ZERO : c.getAdditional());
                names.append(names.length() == 0 ? "" : ", ").append(c.getProduct().getName());
            }
            comment = names.toString();
        }
        // Checks the quantity the sale would hold after this addition, counting lines of the same
        // product that are already there. For example, 3 already in the sale plus 2 new requires 5
        // available.
        checkStock(product, key.getQuantity().add(quantityOf(product)), key.getInventoryDetail());
        ProductoPrecio cost = ProductoPrecio.findByProduct(product);
        // The casts give the database a type for parameters that may be null: unit, cost and
        // inventory entry.
        Number id = (Number) single("INSERT INTO venta_det (venta_id, producto_id, unidad_m_id, cantidad, precio_unitario, costo,"
                + " total, comentario, inventario_det_id) VALUES (?1, ?2, CAST(?3 AS integer), ?4, ?5, CAST(?6 AS numeric), ?7, ?8, CAST(?9 AS integer)) RETURNING id", sale.getId(),
                product.getId(), product.getUnit() == null ? null : product.getUnit().getId(), key.getQuantity(), price,
                cost == null ? null : cost.getCost(), key.getQuantity().multiply(price), comment,
                key.getInventoryDetail() == null ? null : key.getInventoryDetail().getId());
        // Serial pieces can only come from a PriceOverride key. Component choices are stored even
        // when the list is empty, and an empty list makes takeStock take the product itself.
        if (override != null && override.getSerials() != null) {
            serials.put(id.intValue(), override.getSerials());
        }
        if (key.getComponents() != null) {
            components.put(id.intValue(), key.getComponents());
        }
        refresh();
        // Returns the freshly reloaded line, or null if the new id is not found among the reloaded
        // lines.
        return line(id.intValue());
    }

    public void setItemQuantity(BigDecimal quantity, ItemValue row) throws AppException {
        // The checked quantity is the product's total in the sale, minus this row's old quantity,
        // plus the new one. With rows of 3 and 2, changing the 2 to 5 checks 8.
        checkStock(row.getProduct(), quantityOf(row.getProduct()).subtract(row.getQuantity()).add(quantity), line(row.getId()).getEntry());
        // el descuento del renglon se conserva en proporcion
        sql("UPDATE venta_det SET total = CASE WHEN cantidad = 0 THEN precio_unitario * ?1 ELSE total / cantidad * ?1 END,"
                + " cantidad = ?1 WHERE id = ?2", quantity, row.getId());
        refresh();
    }

    public void setItemPrice(BigDecimal price, ItemValue row) throws AppException {
        // The line total is reset to the new price × quantity, which removes any line discount.
        sql("UPDATE venta_det SET precio_unitario = ?1, total = ?1 * cantidad WHERE id = ?2", price, row.getId());
        refresh();
    }

    public void setItemObservation(String observation, ItemValue row) throws AppException {
        sql("UPDATE venta_det SET observacion = ?1 WHERE id = ?2", observation, row.getId());
        refresh();
    }

    /** Descuento al renglon: porcentaje o importe sobre cantidad por precio. */
    public void applyItemDiscount(boolean percentage, BigDecimal discount, ItemValue row) throws AppException {
        discountLine(percentage, discount, line(row.getId()));
        refresh();
    }

    public void clearItemDiscount(ItemValue row) throws AppException {
        // Resets the line total to its gross amount, so the line carries no discount.
        sql("UPDATE venta_det SET total = precio_unitario * cantidad WHERE id = ?1", row.getId());
        refresh();
    }

    /** Descuento a toda la venta: el porcentaje a cada renglon, o el importe repartido en proporcion a cada uno. */
    public void applyDiscount(boolean percentage, BigDecimal discount) throws AppException {
        // Gross of the whole sale, used to split a fixed-amount discount.
        BigDecimal subtotal = BigDecimal.ZERO;
        for (VentaDet d : lines) {
            subtotal = subtotal.add(d.getQuantity().multiply(d.getUnitPrice()));
        }
        for (VentaDet d : lines) {
            // A fixed amount is split by each line's share of the gross, to four decimals. A
            // discount of 30 over lines of 100 and 200 gives 10 and 20. With a zero gross, each
            // line receives the whole amount and discountLine then clamps the line to zero.
            discountLine(percentage, percentage || subtotal.signum() == 0 ? discount
                    : discount.multiply(d.getQuantity().multiply(d.getUnitPrice())).divide(subtotal, 4, RoundingMode.HALF_UP), d);
        }
        refresh();
    }

    public void removeDiscount() throws AppException {
        sql("UPDATE venta_det SET total = precio_unitario * cantidad WHERE venta_id = ?1", sale.getId());
        refresh();
    }

    private void discountLine(boolean percentage, BigDecimal discount, VentaDet d) throws AppException {
        BigDecimal gross = d.getQuantity().multiply(d.getUnitPrice());
        // Always starts from the gross amount, so a new discount replaces an earlier one instead
        // of stacking on it. Ten percent of 250 leaves 225.0000.
        BigDecimal total = percentage ? gross.subtract(gross.multiply(discount).divide(HUNDRED, 4, RoundingMode.HALF_UP))
                : gross.subtract(discount);
        // A discount larger than the line is clamped, so the line total never goes below zero.
        sql("UPDATE venta_det SET total = ?1 WHERE id = ?2", total.max(BigDecimal.ZERO), d.getId());
    }

    public void setObservation(String observation) throws AppException {
        sql("UPDATE venta SET observacion = ?1 WHERE id = ?2", observation, sale.getId());
        sale = Venta.findById(sale.getId());
    }

    /** El ticket de la venta ya salio: cambiarla pide permiso. */
    public boolean isPrinted() throws AppException {
        // Reads the flag straight from the row rather than from the held header. With no sale, the
        // result is false.
        return sale != null && Boolean.TRUE.equals(single("SELECT impresa FROM venta WHERE id = ?1", sale.getId()));
    }

    public void markPrinted() throws AppException {
        sql("UPDATE venta SET impresa = true WHERE id = ?1", sale.getId());
    }

    /** Lo que se cobra al cerrar a credito: el enganche. */
    public BigDecimal getAmountToPay(BigDecimal total) {
        return getHitch(total);
    }

    /** Guarda la venta para cobrarla despues: params "pay condition", "serie" y "description" (observacion). */
    public void saveSale(Map<String, Object> params) throws AppException {
        // A null description keeps the stored observation through COALESCE. The cast gives that
        // possibly null parameter a text type.
        sql("UPDATE venta SET estatus = 'save', condicion = ?1, serie = ?2, observacion = COALESCE(CAST(?3 AS text), observacion) WHERE id = ?4",
                params.get("pay condition"), params.get("serie"), params.get("description"), sale.getId());
        sale = Venta.findById(sale.getId());
    }

    /** Descarta la venta en captura (queda "removed"). */
    public void cancel() throws AppException {
        // Only the header status changes and its lines stay in place. clear then drops all local
        // state except the client and the price list.
        sql("UPDATE venta SET estatus = 'removed' WHERE id = ?1", sale.getId());
        clear();
    }

    /** Carga una venta guardada para seguirla. */
    public void loadSale(Venta saved) throws AppException {
        // Order, quote, serials and component choices are reset. refresh then loads the saved
        // lines and rewrites the header totals from them.
        clear();
        sale = saved;
        client = saved.getClient();
        refresh();
    }

    /** Pasa los productos de la venta guardada a la venta actual; la guardada queda "removed". */
    public void appendSale(Venta saved) throws AppException {
        // Moves the lines by pointing them at the current sale. The other sale is then marked
        // removed, and only the current header is recomputed.
        sql("UPDATE venta_det SET venta_id = ?1 WHERE venta_id = ?2", sale.getId(), saved.getId());
        sql("UPDATE venta SET estatus = 'removed' WHERE id = ?1", saved.getId());
        refresh();
    }

    /** Agrega los productos revisados del pedido; da los que no se pudieron agregar (sin existencia). */
    public String loadOrder(Pedido loaded) throws AppException {
        order = loaded;
        StringBuilder missing = new StringBuilder();
        // Each order line goes in at the order's price, and order is set first so that closeSale
        // later closes the pedido.
        for (PedidoDet d : loaded.getDetails()) {
            PriceOverride item = new PriceOverride(d.getQuantity(), d.getProduct());
            item.setPrice(d.getPrice());
            try {
                addItem(item);
                if (d.getNotes() != null) {
                    // Takes the last line of the reloaded list to be the one just added.
                    setItemObservation(d.getNotes(), lines.get(lines.size() - 1));
                }
            } catch (InsufficientStockException ex) {
                missing.append(d.getProduct().getCode()).append(" ").append(d.getProduct().getName()).append("\n");
            }
        }
        return missing.toString();
    }

    /** Termina el pedido de la venta sin facturarlo; la venta sigue sin el. */
    public void endOrder() throws AppException {
        if (order != null) {
            // Lines already taken from the order stay in the sale. Clearing order keeps closeSale
            // from marking the pedido closed.
            sql("UPDATE pedido SET estatus = 'canceled' WHERE id = ?1", order.getId());
            order = null;
        }
    }

    /** Abre una venta con los productos de la cotizacion, a sus precios. */
    public void loadQuote(Cotizacion quot) throws AppException {
        Map<String, Object> params = new HashMap<>();
        // The quote's client and price list are used only when a new sale is opened here. An open
        // sale keeps its own client and list.
        params.put("client", quot.getClient() != null ? quot.getClient() : client);
        params.put("price list", quot.getPriceList() != null ? quot.getPriceList() : priceList);
        if (sale == null) {
            openSale(params);
        }
        quote = quot;
        for (CotizacionDet d : quot.getDetails()) {
            PriceOverride item = new PriceOverride(d.getQuantity(), d.getProduct());
            item.setPrice(d.getUnitPrice());
            addItem(item);
        }
    }

    /** Agrega los productos de la pesada (peso limpio, a su precio); los da para agregar sus envases. */
    public List loadWeighing(Peso weighed) throws AppException {
        List<PriceOverride> added = new ArrayList<>();
        if (sale == null) {
            Map<String, Object> params = new HashMap<>();
            params.put("client", weighed.getClient());
            params.put("price list", priceList);
            openSale(params);
        }
        for (PesoDet d : weighed.getDetalles()) {
            // Uses the clean weight as the quantity and the weighing's price. A stock shortage
            // stops the loop and propagates.
            PriceOverride item = new PriceOverride(d.getLimpio(), d.getProducto());
            item.setPrice(d.getPrecio());
            addItem(item);
            added.add(item);
        }
        return added;
    }

    // ------------------------------------------------------------------ el cierre

    /**
     * Cierra la venta cobrada: params "pay condition", "serie", "cfdi use", "period" y "financing plan" (a credito con
     * plan) y "new payment" (InvoicePayment).
     */
    public void closeSale(Map<String, Object> params) throws AppException {
        InvoicePayment payment = (InvoicePayment) params.get("new payment");
        boolean credit = "credit".equals(params.get("pay condition"));
        // Computed from the in-memory lines before the transaction, so those lines must match the
        // stored ones.
        BigDecimal total = getTotals().getTotal();
        Almacen warehouse = session.warehouse;
        payments.clear();
        List<Number> paymentIds = new ArrayList<>();
        // Every stock movement, payment, balance and status change below runs in this one
        // persistence call.
        AppContext.persistence.execute(em -> {
            Venta stored = em.find(Venta.class, sale.getId());
            // Only a sale in "operation" or "save" can close, so a second close of the same sale
            // is rejected.
            if (!"operation".equals(stored.getStatus()) && !"save".equals(stored.getStatus())) {
                throw new BusinessException("this sale is not pending");
            }
            for (VentaDet d : VentaDet.findBySale(stored)) {
                takeStock(em, warehouse, d);
                // Container products also record an envase row against the client.
                if (EnvaseRelacion.isContainer(d.getProduct())) {
                    query(em, "INSERT INTO envase (cliente_id, producto_id, cantidad, fecha, tipo, venta_id) VALUES (?1, ?2, ?3, now(),"
                            + " 'sale', ?4)", client.getId(), d.getProduct().getId(), d.getQuantity(), stored.getId()).executeUpdate();
                }
            }
            BigDecimal paid = BigDecimal.ZERO;
            // Payments go to the cash register when the session has one, and otherwise use the
            // branch id.
            Integer register = (session.cashRegister != null ? session.cashRegister : session.branch).getId();
            for (PaymentEntry entry : payment.getPayments()) {
                // Only the amount kept counts: 500 tendered with 120 change registers 380. Entries
                // at zero or below are skipped.
                BigDecimal amount = entry.getAmount().subtract(entry.getChange());
                if (amount.signum() <= 0) {
                    continue;
                }
                Number id = (Number) query(em, "INSERT INTO pago (fecha, tipo, concepto, total, cliente_id, empresa_id, sucursal_id,"
                        + " usuario_id, electronico) VALUES (now(), 'sale', ?1, ?2, ?3, CAST(?4 AS integer), ?5, ?6, false) RETURNING id",
                        "sale " + stored.getTicket(), amount, client.getId(), session.company == null ? null : session.company.getId(),
                        register, session.user.getId()).getSingleResult();
                query(em, "INSERT INTO venta_pago (venta_id, pago_id, monto) VALUES (?1, ?2, ?3)", stored.getId(), id, amount)
                        .executeUpdate();
                // A client credit note increases its applied amount instead of adding a cash
                // entry. Every other form of payment adds a caja_det row linked to the pago.
                if (entry.getDocument() instanceof ClienteNotaCredito) {
                    query(em, "UPDATE cliente_nota_credito SET aplicado = COALESCE(aplicado, 0) + ?1 WHERE id = ?2", amount,
                            ((ClienteNotaCredito) entry.getDocument()).getId()).executeUpdate();
                } else {
                    query(em, "INSERT INTO caja_det (fecha, tipo, descripcion, forma_de_pago_id, importe, referencia_id, usuario_id,"
                            + " sucursal_id) VALUES (now(), 'sale', ?1, ?2, ?3, ?4, ?5, ?6)", "sale #" + stored.getTicket(),
                            entry.getFormaDePago().getId(), amount, id, session.user.getId(), register).executeUpdate();
                }
                paid = paid.add(amount);
                paymentIds.add(id);
            }
            // Rebuilds the gross as discount plus net, so descuento becomes subtotal minus total.
            BigDecimal subtotal = getTotals().getDiscount().add(total);
            // Both paid flags are true once the payments reach the total.
            query(em, "UPDATE venta SET estatus = 'active', fecha = now(), condicion = ?1, serie = ?2, subtotal = ?3, descuento = ?4,"
                    + " total = ?5, monto_pagado = ?6, pagada = ?7, liquidada = ?7 WHERE id = ?8", params.get("pay condition"),
                    params.get("serie"), subtotal, subtotal.subtract(total), total, paid, paid.compareTo(total) >= 0, stored.getId())
                    .executeUpdate();
            // On credit, the unpaid remainder goes to the client's balance: a total of 1000 with
            // 300 paid adds 700.
            if (credit && total.compareTo(paid) > 0) {
                query(em, "UPDATE cliente SET saldo = COALESCE(saldo, 0) + ?1 WHERE id = ?2", total.subtract(paid), client.getId())
                        .executeUpdate();
            }
            // Everything that was paid counts as the plan's down payment, and only the remainder
            // is financed.
            if (credit && params.get("financing plan") != null) {
                financingPlan(em, stored.getId(), (CatPlanFinanciamiento) params.get("financing plan"),
                        (String) params.get("period"), total.subtract(paid), paid);
            }
            if (order != null) {
                query(em, "UPDATE pedido SET estatus = 'closed' WHERE id = ?1", order.getId()).executeUpdate();
            }
            if (quote != null) {
                query(em, "UPDATE cotizacion SET estatus = 'on sale' WHERE id = ?1", quote.getId()).executeUpdate();
            }
        });
        // Runs after the transaction, so the reloaded payments and header show the committed
        // state.
        for (Number id : paymentIds) {
            payments.add(Pago.findById(id.intValue()));
        }
        sale = Venta.findById(sale.getId());
        // Invoicing runs outside the closing transaction. If it fails, the sale stays closed and
        // uninvoiced.
        if (payment.isInvoiced()) {
            invoice(payment, (CatUsoCfdi) params.get("cfdi use"));
        }
    }

    /** Saca del almacen la mercancia del renglon: la del paquete son sus componentes; las series quedan vendidas. */
    private void takeStock(EntityManager em, Almacen warehouse, VentaDet d) throws AppException {
        // Uses the components chosen for this line, or the package's defaults when none were
        // chosen.
        List parts = components.get(d.getId());
        if (parts == null && d.getProduct().hasComponents()) {
            parts = ProductoPaquete.findDefaults(d.getProduct());
        }
        if (parts != null && !parts.isEmpty()) {
            for (ProductoPaquete c : (List<ProductoPaquete>) parts) {
                // Each component is taken as its quantity × the line quantity, with no lot: 2 per
                // package × 3 packages takes 6.
                take(em, warehouse, c.getProduct(), c.getQuantity().multiply(d.getQuantity()), null, d);
            }
        } else {
            take(em, warehouse, d.getProduct(), d.getQuantity(), d.getEntry(), d);
        }
        List pieces = serials.get(d.getId());
        if (pieces != null) {
            for (Serial s : (List<Serial>) pieces) {
                query(em, "UPDATE numero_serie SET estatus = 'sold' WHERE id = ?1", s.getId()).executeUpdate();
                // Links the serial to the product's highest kardex id, which is the exit that take
                // has just flushed.
                query(em, "INSERT INTO kardex_serial (kardex_id, documento, documento_id, numero_serie_id) SELECT MAX(id), 'sale', ?1,"
                        + " ?2 FROM kardex WHERE producto_id = ?3", d.getSale().getId(), s.getId(), d.getProduct().getId())
                        .executeUpdate();
            }
        }
    }

    private void take(EntityManager em, Almacen warehouse, Producto product, BigDecimal quantity, InventarioDet entry, VentaDet d)
            throws AppException {
        // Products that do not track stock, or a session without a warehouse, leave no kardex
        // movement.
        if (!tracksStock(product) || warehouse == null) {
            return;
        }
        Almacen w = em.find(Almacen.class, warehouse.getId());
        Inventario lot = entry == null ? null : entry.getInventory();
        BigDecimal available = lot != null ? em.find(Inventario.class, lot.getId()).getQuantity() : Inventario.getExistence(product, w);
        available = available == null ? BigDecimal.ZERO : available;
        // When stock is short, a branch that cannot sell without stock fails the whole close.
        // Otherwise only what exists is taken: 4 of 10, or none when the existence is negative.
        if (available.compareTo(quantity) < 0) {
            if (!session.branch.sellsWithoutStock()) {
                throw new InsufficientStockException(product, quantity, available);
            }
            quantity = available.max(BigDecimal.ZERO);
        }
        if (quantity.signum() > 0) {
            StockLedger.take(em, em.find(Producto.class, product.getId()), w, quantity, lot, KardexDocumentType.SALE,
                    "sale " + d.getSale().getId(), null);
            // Flushes so that the native kardex_serial insert in takeStock can see this movement.
            em.flush();
        }
    }

    /** El plan de pagos de la venta a credito: el saldo en pagos iguales cada periodo, a lo largo del plazo del plan. */
    private void financingPlan(EntityManager em, Integer saleId, CatPlanFinanciamiento plan, String period, BigDecimal balance,
            BigDecimal hitch) {
        // Period length in days: 7 for "week", 15 for "biweek", and 30 for anything else.
        int days = "week".equals(period) ? 7 : "biweek".equals(period) ? 15 : 30;
        int term = plan.getPlazoDias() == null ? days : plan.getPlazoDias();
        // Ceiling of the term over the period, with at least one: 90 days biweekly gives (90 + 14)
        // / 15 = 6 payments.
        int cuts = Math.max(1, (term + days - 1) / days);
        // Equal payments rounded to cents: 1000 over 6 gives 166.67 each.
        BigDecimal each = balance.divide(new BigDecimal(cuts), 2, RoundingMode.HALF_UP);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, cuts * days);
        Number id = (Number) query(em, "INSERT INTO plan_financiamiento (periodo, cortes, dias_plazo, pago, importe, enganche, planeado,"
                + " fecha, fecha_inicio, fecha_fin, venta_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?5, now(), CURRENT_DATE, ?7, ?8) RETURNING id",
                period, cuts, term, each, balance, hitch, end.getTime(), saleId).getSingleResult();
        // Payment n is due n periods from today. Its accumulated amount is n × each payment.
        for (int n = 1; n <= cuts; n++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_YEAR, n * days);
            query(em, "INSERT INTO plan_financiamiento_det (plan_financiamiento_id, numero, fecha, capital, pago, pago_acumulado, pagado)"
                    + " VALUES (?1, ?2, ?3, ?4, ?4, ?5, 0)", id, n, date.getTime(), each, each.multiply(new BigDecimal(n))).executeUpdate();
        }
        query(em, "UPDATE venta SET plan_financiamiento_id = ?1 WHERE id = ?2", id, saleId).executeUpdate();
    }

    /** Factura la venta cerrada y la liga a la factura. */
    private void invoice(InvoicePayment payment, CatUsoCfdi cfdiUse) throws AppException {
        BillRepGenerator generator = new BillRepGenerator(session);
        generator.newFactura(false, client, payment.getRfc());
        for (VentaDet d : lines) {
            if (d.getQuantity().signum() == 0) {
                continue;
            }
            // The unit price is the net line total over its quantity, so discounts are built into
            // the invoiced price: 100 for 3 gives 33.3333. Lines with zero quantity are skipped
            // before dividing.
            generator.addDetail(d.getTotal().divide(d.getQuantity(), 4, RoundingMode.HALF_UP), d.getQuantity(), d.getProduct());
        }
        generator.configure(payment.getPaymentMethod(), cfdiUse);
        String form = payment.getPaymentForm();
        // Falls back to the cash payment form when the payment gives none.
        Factura bill = generator.generate(form == null ? CashPaymentKind.CASH.getCode() : form, sale.getObservation());
        sql("INSERT INTO factura_venta (factura_id, venta_id) VALUES (?1, ?2)", bill.getId(), sale.getId());
        sql("UPDATE venta SET facturada = true, factura_id = ?1 WHERE id = ?2", bill.getId(), sale.getId());
        sale = Venta.findById(sale.getId());
    }

    /** Los pagos del cierre. */
    public List getPayments() {
        return payments;
    }

    /** Las entregas en otra sucursal de la venta cerrada (ninguna si no se pudieron leer: queda en la bitacora). */
    public List getDeliveries() {
        try {
            return Entrega.findBySale(sale);
        } catch (AppException ex) {
            java.util.logging.Logger.getGlobal().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
            return List.of();
        }
    }

    /** La venta lleva bebidas (negocio restaurante): su carta, su comanda y sus etiquetas salen con ella. */
    public boolean hasDrinkLetter() throws AppException {
        return com.fenvolio.propsbs.persist.Bebida.fromSale(sale) != null;
    }

    public boolean hasDrinkTicket() throws AppException {
        // Gives the same answer as hasDrinkLetter, and so does hasDrinkLabels.
        return hasDrinkLetter();
    }

    public boolean hasDrinkLabels() throws AppException {
        return hasDrinkLetter();
    }

    /** El efectivo en la caja frente a los limites de la terminal: "exceeded", "warn" u "ok". */
    public String checkCashLimit() throws AppException {
        return new CashLimitCheck(session).evaluate();
    }

    // ------------------------------------------------------------------ apoyo

    private boolean tracksStock(Producto product) throws AppException {
        // Package products never track stock themselves; only their components are moved.
        return !product.isWithoutInventory() && !session.branch.ignoresStock() && !product.hasComponents();
    }

    /** Falla si el almacen (o el lote) no tiene la cantidad del producto. */
    private void checkStock(Producto product, BigDecimal quantity, InventarioDet entry) throws AppException {
        if (!tracksStock(product) || session.branch.sellsWithoutStock() || session.warehouse == null) {
            return;
        }
        // A lot entry is checked against the quantity of its held inventory, without a reload.
        // Otherwise the warehouse existence is used, and a null existence counts as zero.
        BigDecimal available = entry != null ? entry.getInventory().getQuantity() : Inventario.getExistence(product, session.warehouse);
        available = available == null ? BigDecimal.ZERO : available;
        if (available.compareTo(quantity) < 0) {
            throw new InsufficientStockException(product, quantity, available);
        }
    }

    /** La cantidad del producto que ya lleva la venta. */
    private BigDecimal quantityOf(Producto product) {
        BigDecimal sum = BigDecimal.ZERO;
        for (VentaDet d : lines) {
            // Relies on Producto.equals to match lines of the same product.
            if (d.getProduct().equals(product)) {
                sum = sum.add(d.getQuantity());
            }
        }
        return sum;
    }

    /** Lo que suman al precio los componentes elegidos del paquete del renglon. */
    private BigDecimal extras(Integer lineId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (ProductoPaquete c : (List<ProductoPaquete>) components.getOrDefault(lineId, List.of())) {
            sum = sum.add(c.getAdditional() == null ? BigDecimal.ZERO : c.getAdditional());
        }
        return sum;
    }

    /**
     * Linear search over the reloaded lines, returning null when the id is not among them.
     */
    private VentaDet line(Integer id) {
        for (VentaDet d : lines) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Lee de nuevo los renglones y guarda los totales de la venta. */
    private void refresh() throws AppException {
        if (sale == null) {
            return;
        }
        lines = VentaDet.findBySale(sale);
        SaleTotals totals = getTotals();
        // Writes the subtotal as net plus discount, so the header's subtotal, descuento and total
        // agree with the reloaded lines.
        sql("UPDATE venta SET subtotal = ?1, descuento = ?2, total = ?3 WHERE id = ?4", totals.getTotal().add(totals.getDiscount()),
                totals.getDiscount(), totals.getTotal(), sale.getId());
        sale = Venta.findById(sale.getId());
    }

    /**
     * Binds the arguments to ?1, ?2 … in the order given, so each argument's position must match
     * its placeholder number.
     */
    private static Query query(EntityManager em, String sql, Object... params) {
        Query q = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++) {
            q.setParameter(i + 1, params[i]);
        }
        return q;
    }

    private static void sql(String sql, Object... params) throws AppException {
        // Each call is its own execute, unlike closeSale, which groups all its statements in one.
        AppContext.persistence.execute(em -> query(em, sql, params).executeUpdate());
    }

    private static Object single(String sql, Object... params) throws AppException {
        Object[] result = new Object[1];
        // getSingleResult expects exactly one row, so this is used for RETURNING inserts and
        // lookups by id.
        AppContext.persistence.execute(em -> result[0] = query(em, sql, params).getSingleResult());
        return result[0];
    }

    /** Alias de {@link #openSale} (ballot.BallotDialog). */
    public void setup(Map<String, Object> params) throws AppException {
        openSale(params);
    }

    /** Alias de {@link #closeSale} (ballot.BallotDialog). */
    public void checkout(Map<String, Object> params) throws AppException {
        closeSale(params);
    }

    /** El total de la venta abierta. */
    public BigDecimal getTotal() {
        return getTotals().getTotal();
    }

    @Override
    public String toString() {
        // An empty string while no sale is open.
        return sale == null ? "" : sale.toString();
    }
}
