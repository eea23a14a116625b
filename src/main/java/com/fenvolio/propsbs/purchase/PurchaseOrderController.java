package com.fenvolio.propsbs.purchase;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.catalog.ProductType;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.invoice.model.InvoiceItem;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Kardex;
import com.fenvolio.propsbs.persist.KardexSerial;
import com.fenvolio.propsbs.persist.NumeroSerie;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.pricing.PriceUpdater;
import com.fenvolio.propsbs.serial.SerialEditItem;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;
import com.fenvolio.propsbs.taxes.TaxCalculator;

import jakarta.persistence.EntityManager;

/**
 * Recepcion de un pedido de compra: cada cambio a un renglon (producto, cantidad, costo, factor, lote, fechas,
 * proveedor) se guarda al momento. El precio del renglon es el costo de una unidad (costo entre factor) sin el IVA
 * ni el IEPS si el pedido los incluye, menos el descuento del pedido. Al terminar, lo recibido entra al almacen de
 * la sesion (kardex "order purchase", con los numeros de serie) y el pedido queda "supply" para justificarse.
 */
public class PurchaseOrderController {

    /** Documento de los numeros de serie de un renglon (su id es el del renglon). */
    public static final String SERIAL_DOCUMENT = "order purchase";
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    protected final Session session;
    private final PedidoDeCompra order;
    private final List<PedidoDeCompraDet> details = new ArrayList<>();

    public PurchaseOrderController(PedidoDeCompra order, Session session) {
        this.order = order;
        this.session = session;
        try {
            details.addAll(PedidoDeCompraDet.findByOrder(order));
        } catch (AppException ex) {
            // The constructor cannot throw the checked error, so a failed load is wrapped.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    public PedidoDeCompra getOrder() {
        return order;
    }

    /** Los renglones del pedido, en el orden en que se agregaron. */
    public List<PedidoDeCompraDet> getDetails() {
        return details;
    }

    /** Agrega el producto recibido como un renglon nuevo, con sus numeros de serie. */
    public OrderItem addDetail(DetailEntry entry) throws AppException {
        PedidoDeCompraDet det = new PedidoDeCompraDet();
        det.setOrder(order);
        det.setProduct(entry.getProduct());
        det.setProvider(entry.getProvider());
        det.setFactor(entry.getCostMode());
        det.setCost(entry.getCost());
        det.setQuantity(entry.getQuantity());
        // The price is set before saving, so the stored line already has it.
        price(det);
        PedidoDeCompraDet[] saved = new PedidoDeCompraDet[1];
        AppContext.persistence.execute(em -> {
            // The flush gives the merged line its id before the serial links point to it.
            saved[0] = em.merge(det);
            em.flush();
            for (String number : entry.getSerials() == null ? List.<String>of() : entry.getSerials()) {
                NumeroSerie serial = new NumeroSerie();
                serial.setProduct(saved[0].getProduct());
                serial.setNumber(number);
                // The captured serial number is used as both the number and the code.
                serial.setCode(number);
                serial.setStatus("available");
                em.persist(serial);
                KardexSerial link = new KardexSerial();
                link.setDocument(SERIAL_DOCUMENT);
                link.setDocumentId(saved[0].getId());
                link.setSerial(serial);
                em.persist(link);
            }
        });
        details.add(saved[0]);
        return saved[0];
    }

    /** Quita el renglon del pedido con sus numeros de serie. */
    public void removeDetail(PedidoDeCompraDet det) throws AppException {
        AppContext.persistence.execute(em -> {
            for (KardexSerial link : serials(em, det.getId())) {
                // Each link is removed before its serial because the link points to the serial.
                em.remove(link);
                em.remove(link.getSerial());
            }
            em.remove(em.find(PedidoDeCompraDet.class, det.getId()));
        });
        // This removes the caller's object from the list, which assumes it is the same line
        // returned by addDetail or getDetails.
        details.remove(det);
    }

    /**
     * Importa renglones de la primera hoja de un libro de Excel: clave del producto, cantidad y costo, un producto
     * por renglon (los renglones sin cantidad, como el encabezado, se saltan).
     *
     * @return las claves que no son de ningun producto, una por linea
     */
    public String importFile(InputStream input) throws AppException {
        StringBuilder lost = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        // A file that is not a workbook ends in the runtime catch below and is reported as
        // unreadable.
        try (Workbook book = WorkbookFactory.create(input)) {
            for (Row row : book.getSheetAt(0)) {
                String code = formatter.formatCellValue(row.getCell(0)).trim();
                // Column A is the code, column B the quantity and column C the cost. A missing or
                // non-numeric cost leaves the line without a price.
                BigDecimal quantity = number(row.getCell(1));
                if (code.isEmpty() || quantity == null) {
                    continue;
                }
                Producto product = Producto.findByCode(code);
                if (product == null) {
                    lost.append(code).append('\n');
                } else {
                    // Each line is saved in its own transaction, so lines added before an error
                    // stay in the order.
                    addDetail(new DetailEntry(null, order.getProvider(), BigDecimal.ONE, number(row.getCell(2)), quantity, product));
                }
            }
        } catch (IOException | RuntimeException ex) {
            throw new AppException("cant read the file", ex);
        }
        return lost.toString();
    }

    /** Agrega los conceptos de la factura (CFDI) cuyo SKU es la clave de un producto, con su cantidad y costo unitario. */
    public void loadXml(java.io.ByteArrayOutputStream xml) throws AppException {
        for (InvoiceItem item : new com.fenvolio.propsbs.invoice.InvoiceXmlReader(xml).getItems()) {
            Producto product = Producto.findByCode(item.getSku());
            // SKUs that match no product are skipped without being reported.
            if (product != null) {
                addDetail(new DetailEntry(null, order.getProvider(), BigDecimal.ONE, item.getUnitCost(), item.getQuantity(), product));
            }
        }
    }

    public void setIvaIncluded(boolean included) throws AppException {
        if (order.isIvaIncluded() != included) {
            order.setIvaIncluded(included);
            repriceAll();
        }
    }

    public void setIepsIncluded(boolean included) throws AppException {
        if (order.isIepsIncluded() != included) {
            order.setIepsIncluded(included);
            repriceAll();
        }
    }

    /** El porcentaje de descuento del pedido. */
    public void setDiscount(BigDecimal discount) throws AppException {
        // A null on either side always reprices. compareTo treats 10 and 10.00 as equal.
        if (order.getDiscount() == null || discount == null || order.getDiscount().compareTo(discount) != 0) {
            order.setDiscount(discount);
            repriceAll();
        }
    }

    /** El factor, el costo y la cantidad de un renglon pedido que aun no tenia costo. */
    public void setCostData(BigDecimal costMode, BigDecimal cost, BigDecimal quantity, PedidoDeCompraDet det) throws AppException {
        det.setFactor(costMode);
        det.setCost(cost);
        det.setQuantity(quantity);
        price(det);
        merge(det);
    }

    public void setQuantity(BigDecimal quantity, PedidoDeCompraDet det) throws AppException {
        det.setQuantity(quantity);
        merge(det);
    }

    public void setCost(BigDecimal cost, PedidoDeCompraDet det) throws AppException {
        det.setCost(cost);
        price(det);
        merge(det);
    }

    public void setFactor(BigDecimal factor, PedidoDeCompraDet det) throws AppException {
        det.setFactor(factor);
        price(det);
        merge(det);
    }

    /** Cambia el precio base del producto del renglon. */
    public void setBasePrice(BigDecimal price, PedidoDeCompraDet det) throws AppException {
        // This changes the product itself, not the line.
        new PriceUpdater(session).updateBasePrice(price, det.getProduct(), session);
    }

    public void setProvider(Proveedor provider, PedidoDeCompraDet det) throws AppException {
        det.setProvider(provider);
        merge(det);
    }

    /** Si el renglon se compra a credito (si no, de contado). */
    public void setCredit(Boolean credit, PedidoDeCompraDet det) throws AppException {
        det.setCredit(Boolean.TRUE.equals(credit));
        merge(det);
    }

    public void setBatch(String batch, PedidoDeCompraDet det) throws AppException {
        det.setBatch(batch);
        merge(det);
    }

    public void setElaborationDate(java.util.Date date, PedidoDeCompraDet det) throws AppException {
        det.setElaborationDate(date);
        merge(det);
    }

    public void setExpirationDate(java.util.Date date, PedidoDeCompraDet det) throws AppException {
        det.setExpirationDate(date);
        merge(det);
    }

    public void setObservation(String observation, PedidoDeCompraDet det) throws AppException {
        det.setObservation(observation);
        merge(det);
    }

    /** Todos los renglones recibidos tienen costo. */
    public boolean hasAllCosts() {
        for (PedidoDeCompraDet det : details) {
            // Lines with no quantity, or with zero, do not need a cost.
            if (det.getQuantity() != null && det.getQuantity().signum() > 0 && (det.getCost() == null || det.getCost().signum() <= 0)) {
                return false;
            }
        }
        return true;
    }

    /** Guarda los datos del pedido: "description", "serie", "provider" y "block". */
    public void save(Map<String, Object> values) throws AppException {
        apply(values);
        merge(order);
    }

    /**
     * Termina la recepcion: guarda los datos del pedido, mete al almacen de la sesion lo recibido de cada renglon
     * (un lote por pedido, lote y fechas), liga sus numeros de serie al kardex y deja el pedido "supply".
     */
    public void finish(Map<String, Object> values) throws AppException {
        // This is checked before the header is changed, so a branch with no warehouse changes
        // nothing.
        if (session.warehouse == null) {
            throw new BusinessException("the branch has no warehouse");
        }
        apply(values);
        AppContext.persistence.execute(em -> {
            // Every line's stock, and the status, are written in a single transaction.
            PedidoDeCompra stored = em.merge(order);
            stored.setStatus("supply");
            Almacen warehouse = em.find(Almacen.class, session.warehouse.getId());
            for (PedidoDeCompraDet det : details) {
                if (det.getQuantity() == null || det.getQuantity().signum() <= 0) {
                    continue;
                }
                Producto product = em.find(Producto.class, det.getProduct().getId());
                Inventario like = new Inventario();
                like.setOrder(stored);
                like.setBatch(det.getBatch());
                like.setElaborationDate(det.getElaborationDate());
                like.setExpirationDate(det.getExpirationDate());
                StockLedger.put(em, product, warehouse, det.getQuantity(), null, like, KardexDocumentType.PURCHASE_ORDER,
                        KardexDocumentType.PURCHASE_ORDER.getCode(), "order " + order.getId());
                if (ProductType.SERIAL.equals(product.getType())) {
                    // The flush makes the movement just written by put visible. The newest kardex
                    // movement for the product in this warehouse is then taken as that movement.
                    em.flush();
                    Kardex movement = em.createQuery("SELECT k FROM Kardex k WHERE k.producto = ?1 AND k.almacen = ?2"
                            + " ORDER BY k.id DESC", Kardex.class).setParameter(1, product).setParameter(2, warehouse)
                            .setMaxResults(1).getSingleResult();
                    for (KardexSerial link : serials(em, det.getId())) {
                        link.setKardex(movement);
                    }
                }
            }
        });
        // The status is also set on the caller's object, which the merge above did not change.
        order.setStatus("supply");
    }

    /** Corrige los numeros de serie del renglon, en el orden en que se capturaron. */
    public void updateSerials(Integer detailId, List<SerialEditItem> items) throws AppException {
        AppContext.persistence.execute(em -> {
            List<KardexSerial> links = serials(em, detailId);
            // Values are paired with serials by capture position. Extra entries on either side are
            // ignored.
            for (int i = 0; i < links.size() && i < items.size(); i++) {
                NumeroSerie serial = links.get(i).getSerial();
                serial.setNumber(items.get(i).getSerialNumber());
                serial.setAltSerial(items.get(i).getAltSerial());
                serial.setModel(items.get(i).getModel());
                serial.setColor(items.get(i).getColor());
            }
        });
    }

    private void apply(Map<String, Object> values) {
        order.setDescription((String) values.get("description"));
        order.setSerie((String) values.get("serie"));
        order.setProvider((Proveedor) values.get("provider"));
        order.setBlocked(Boolean.TRUE.equals(values.get("block")));
    }

    private void repriceAll() throws AppException {
        // All lines and the order header are saved together in one transaction.
        List<Object> changed = new ArrayList<>(details);
        for (PedidoDeCompraDet det : details) {
            price(det);
        }
        changed.add(order);
        merge(changed.toArray());
    }

    /** El precio del renglon: el costo de una unidad sin los impuestos que incluye, menos el descuento. */
    private void price(PedidoDeCompraDet det) {
        Producto product = det.getProduct();
        if (det.getCost() == null || product == null) {
            det.setPrice(null);
            return;
        }
        // A missing or zero factor counts as 1, which avoids dividing by zero.
        BigDecimal factor = det.getCostMode() == null || det.getCostMode().signum() == 0 ? BigDecimal.ONE : det.getCostMode();
        BigDecimal taxes = TaxCalculator.compute(order.isIvaIncluded() && product.isTaxed() && session.branch != null
                ? session.branch.getTaxRate() : null, order.isIepsIncluded() ? product.getSpecialTax() : null, BigDecimal.ONE);
        BigDecimal discount = order.getDiscount() == null ? BigDecimal.ZERO : order.getDiscount();
        // Price = cost × (100 − discount) / (factor × taxes × 100), to 4 decimals. For example, a
        // cost of 100, factor 4, 10% discount and a tax factor of 1 give 22.5000.
        det.setPrice(det.getCost().multiply(HUNDRED.subtract(discount))
                .divide(factor.multiply(taxes).multiply(HUNDRED), 4, RoundingMode.HALF_UP));
    }

    /** Guarda los cambios de las entidades en una transaccion. */
    protected static void merge(Object... entities) throws AppException {
        AppContext.persistence.execute(em -> {
            for (Object entity : entities) {
                em.merge(entity);
            }
        });
    }

    private static List<KardexSerial> serials(EntityManager em, Integer detailId) {
        // Ordering by id keeps the serials in the order they were captured, which updateSerials
        // depends on.
        return em.createQuery("SELECT s FROM KardexSerial s WHERE s.documento = ?1 AND s.documentoId = ?2 ORDER BY s.id",
                KardexSerial.class).setParameter(1, SERIAL_DOCUMENT).setParameter(2, detailId).getResultList();
    }

    private static BigDecimal number(Cell cell) {
        if (cell == null) {
            return null;
        }
        if (cell.getCellType() == CellType.NUMERIC) {
            // Numeric cells pass through a double, so a value like 0.1 carries the binary digits
            // of the double.
            return BigDecimal.valueOf(cell.getNumericCellValue());
        }
        try {
            return new BigDecimal(cell.toString().trim());
        } catch (NumberFormatException ex) {
            // Text that is not a number gives null, so a row whose quantity is not a number is
            // skipped.
            return null;
        }
    }
}
