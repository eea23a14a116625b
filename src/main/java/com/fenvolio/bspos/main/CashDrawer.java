package com.fenvolio.bspos.main;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fenvolio.bspos.device.LabelPrinter;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.logic.BarcodeType;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.pricing.BarcodeBuilder;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BarcodeEAN;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * La fachada de impresion del programa ({@code MainFrame.cashDrawer}): arma cada documento (tickets,
 * reportes, etiquetas) con JasperReports y lo entrega a la impresora de la terminal.
 */
public class CashDrawer {

    private static final String CLIENT_LABEL = "/com/fenvolio/bspos/report/client_label.jrxml";

    /** Imprime la etiqueta del cliente del controlador: su numero como codigo de barras Code128 y su nombre. */
    public void printBarcode(PlazoFactory customerController) throws PrintException {
        Cliente client = customerController == null ? null : customerController.getCustomer();
        // The client must be saved, because its id is the barcode content.
        if (client == null || client.getId() == null) {
            throw new PrintException("save the client first");
        }
        String code = String.valueOf(client.getId());
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CLIENT_ID", code);
        parameters.put("CLIENT_NAME", client.getName());
        parameters.put("BARCODE", code128(code));
        fill("client-label", CLIENT_LABEL, parameters, new JREmptyDataSource(1), true, 1);
    }

    // ------------------------------------------------------------------ lista de precios

    private static final String PRICE_LIST_SHEET = "/com/fenvolio/bspos/report/price_list.jrxml";
    private static final String PRICE_LIST_TICKET = "/com/fenvolio/bspos/report/price_list_ticket.jrxml";

    /**
     * La lista de precios del XML {@code <price_list nombre_sucursal lista_de_precio><detalle clave_producto
     * nombre_producto descripcion promocion unidad_m precio imagen/>} (la imagen, un JPEG en Base64), en ticket o en
     * hoja carta.
     *
     * @param ticket en ticket de 80 mm; si no, en hoja carta
     * @param print  la manda a la impresora; si no, solo la llena (para verla o enviarla en PDF)
     * @return el trabajo ya lleno: su vista previa y su PDF ({@code getBytes()})
     */
    public PrintJob printPriceList(boolean ticket, boolean print, org.w3c.dom.Document xml) throws PrintException {
        org.w3c.dom.Element root = xml == null ? null : xml.getDocumentElement();
        if (root == null) {
            throw new PrintException("there are not price to print");
        }
        java.util.List<Map<String, ?>> rows = new java.util.ArrayList<>();
        org.w3c.dom.NodeList details = root.getElementsByTagName("detalle");
        for (int i = 0; i < details.getLength(); i++) {
            org.w3c.dom.Element detail = (org.w3c.dom.Element) details.item(i);
            Map<String, Object> row = new HashMap<>();
            row.put("CODE", attribute(detail, "clave_producto"));
            row.put("NAME", attribute(detail, "nombre_producto"));
            row.put("DESCRIPTION", attribute(detail, "descripcion"));
            row.put("PROMOTION", attribute(detail, "promocion"));
            row.put("UNIT", attribute(detail, "unidad_m"));
            row.put("PRICE", attribute(detail, "precio"));
            row.put("IMAGE", base64Image(attribute(detail, "imagen")));
            rows.add(row);
        }
        // A root with no detalle elements is refused with the same message as a missing root.
        if (rows.isEmpty()) {
            throw new PrintException("there are not price to print");
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("BRANCH_NAME", attribute(root, "nombre_sucursal"));
        parameters.put("PRICE_LIST", attribute(root, "lista_de_precio"));
        return job("price-list", ticket ? PRICE_LIST_TICKET : PRICE_LIST_SHEET, parameters,
                new net.sf.jasperreports.engine.data.JRMapCollectionDataSource(rows), print, 1);
    }

    /** Alias de {@link #printPriceList(boolean, boolean, org.w3c.dom.Document)}. */
    public PrintJob printReport(boolean ticket, boolean print, org.w3c.dom.Document xml) throws PrintException {
        return printPriceList(ticket, print, xml);
    }

    /** El atributo del elemento; null si falta, esta vacio o es el texto "null" (un valor nulo escrito en el XML). */
    private static String attribute(org.w3c.dom.Element element, String name) {
        // DOM getAttribute returns "" for a missing attribute. Both "" and the literal text "null"
        // become null, so templates see one kind of absent value.
        String value = element.getAttribute(name);
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }

    /** La imagen de un texto Base64 (JPEG, PNG); null si no hay texto o no es una imagen. */
    private static java.awt.Image base64Image(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks inside the Base64 text. Bad Base64 raises
            // IllegalArgumentException, and ImageIO.read returns null for an unknown format; both
            // end as a null image.
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(base64)));
        } catch (java.io.IOException | IllegalArgumentException ex) {
            return null;
        }
    }

    // ------------------------------------------------------------------ etiquetas y carteles de productos

    private static final String BARCODE_LABEL = "/com/fenvolio/bspos/report/barcode_label.jrxml";
    private static final String BARCODE_SHEET = "/com/fenvolio/bspos/report/barcode_sheet.jrxml";
    private static final String SHELF_LABEL_1 = "/com/fenvolio/bspos/report/shelf_label1.jrxml";
    private static final String SHELF_LABEL_2 = "/com/fenvolio/bspos/report/shelf_label2.jrxml";
    private static final String PRICE_TAG = "/com/fenvolio/bspos/report/price_tag.jrxml";

    /**
     * Etiqueta de codigo de barras del producto (impresora Brother QL-800): su nombre, su clave como Code128,
     * el precio (si se da), el lote y la caducidad (si se dan) y la sucursal.
     *
     * @param print manda {@code copies} etiquetas a la impresora; si no, solo la vista previa
     * @return la vista previa de la etiqueta
     */
    public PrintJob createBarcode(String lot, String expiry, boolean print, int copies, BigDecimal price,
            Producto product, Sucursal branch) throws PrintException {
        String code = codeOf(product);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CODE", code);
        parameters.put("NAME", product.getName());
        parameters.put("BARCODE", code128(code));
        parameters.put("PRICE", price);
        parameters.put("LOT", lot);
        parameters.put("EXPIRY", expiry);
        // The branch is optional; without one, BRANCH is null.
        parameters.put("BRANCH", branch == null ? null : branch.getName());
        return label("barcode-" + code, BARCODE_LABEL, parameters, new JREmptyDataSource(1), print, copies);
    }

    /**
     * Renglones de tres etiquetas de codigo de barras (impresora cab MACH 2) del XML
     * {@code <codigo_de_barras><reporte><renglon clave1 clave2 clave3/>}: cada renglon del XML es un renglon de
     * etiquetas.
     *
     * @param rows las veces que se imprimen los renglones
     */
    public PrintJob createBarcodeFromXml(boolean print, int rows, Document xml) throws PrintException {
        List<Map<String, ?>> data = new ArrayList<>();
        // A null document gives no rows and ends as "nothing to print".
        NodeList lines = xml == null ? null : xml.getElementsByTagName("renglon");
        for (int i = 0; lines != null && i < lines.getLength(); i++) {
            Element line = (Element) lines.item(i);
            Map<String, Object> row = new HashMap<>();
            for (int k = 1; k <= 3; k++) {
                // getAttribute returns "" for a missing clave, so trim cannot fail. A blank slot
                // gets null CODE and BARCODE, leaving that label empty.
                String code = line.getAttribute("clave" + k).trim();
                row.put("CODE" + k, code.isEmpty() ? null : code);
                row.put("BARCODE" + k, code.isEmpty() ? null : code128(code));
            }
            data.add(row);
        }
        if (data.isEmpty()) {
            throw new PrintException("nothing to print");
        }
        // The rows argument is the copy count: each copy repeats the whole sheet of label rows.
        return label("barcodes", BARCODE_SHEET, new HashMap<>(), new JRMapCollectionDataSource(data), print, rows);
    }

    /**
     * Etiqueta de anaquel del producto con los datos que preparo el {@link BarcodeBuilder}: formato 1 (el codigo
     * de barras al centro) o formato 2 (el precio en grande).
     */
    public PrintJob createLabel(boolean format1, int copies, boolean print, BarcodeBuilder builder, Producto product)
            throws PrintException {
        if (builder == null || builder.getCode() == null) {
            throw new PrintException("the code format is not valid");
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("CODE", builder.getCode());
        // The builder's name wins, and the product name is used only when the builder has none.
        parameters.put("NAME", builder.getName() != null ? builder.getName() : product.getName());
        // The builder's barcode type chooses between EAN-13, Code128 and no barcode.
        parameters.put("BARCODE", barcode(builder.getCode(), builder.getBarcodeType()));
        parameters.put("PRICE", builder.getPrice());
        return label("label-" + builder.getCode(), format1 ? SHELF_LABEL_1 : SHELF_LABEL_2, parameters,
                new JREmptyDataSource(1), print, copies);
    }

    /**
     * Cartel con el precio del producto en una lista de precios.
     *
     * @param priceListName el nombre de la lista
     * @param total el precio con impuestos
     * @param base el precio antes de impuestos
     */
    public PrintJob createPriceList(String priceListName, BigDecimal total, BigDecimal base, Producto product,
            boolean print) throws PrintException {
        String code = codeOf(product);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PRICE_LIST", priceListName);
        parameters.put("CODE", code);
        parameters.put("NAME", product.getName());
        parameters.put("TOTAL", total);
        parameters.put("BASE", base);
        return label("price-" + code, PRICE_TAG, parameters, new JREmptyDataSource(1), print, 1);
    }

    /** Etiqueta de un numero de serie del producto: el numero como Code128, el producto y el precio si no es cero. */
    public PrintJob printLabel(boolean print, int copies, BigDecimal price, String serial, Producto product)
            throws PrintException {
        if (serial == null || serial.trim().isEmpty()) {
            throw new PrintException("the serial number is required");
        }
        Map<String, Object> parameters = new HashMap<>();
        // The trimmed serial is used for the text, the barcode and the job name alike.
        parameters.put("CODE", serial.trim());
        parameters.put("NAME", product == null ? null : product.getName());
        parameters.put("BARCODE", code128(serial.trim()));
        // A zero or missing price becomes null, so the label gets no price.
        parameters.put("PRICE", price == null || price.signum() == 0 ? null : price);
        return label("serial-" + serial.trim(), BARCODE_LABEL, parameters, new JREmptyDataSource(1), print, copies);
    }

    private static String codeOf(Producto product) throws PrintException {
        if (product == null) {
            throw new PrintException("select product");
        }
        // A blank code is refused; otherwise the trimmed code is what prints and gets encoded.
        if (product.getCode() == null || product.getCode().trim().isEmpty()) {
            throw new PrintException("the code format is not valid");
        }
        return product.getCode().trim();
    }

    /** El codigo de barras en su simbologia: EAN-13 si la clave es de 12 o 13 digitos, Code128 si no; null si no lleva. */
    private static Image barcode(String code, BarcodeType type) {
        if (type == BarcodeType.NONE) {
            return null;
        }
        // EAN-13 is used only when the type asks for it and the key is exactly 12 or 13 digits.
        // Any other key, and a null type, fall through to Code128.
        if (type == BarcodeType.EAN13 && code.matches("\\d{12,13}")) {
            BarcodeEAN ean = new BarcodeEAN();
            ean.setCodeType(Barcode.EAN13);
            // A 12-digit key gets its check digit appended by calculateEANParity. A 13-digit key
            // is used as is, and its last digit is not checked here.
            ean.setCode(code.length() == 12 ? code + BarcodeEAN.calculateEANParity(code) : code);
            return ean.createAwtImage(Color.BLACK, Color.WHITE);
        }
        return code128(code);
    }

    /**
     * Llena la etiqueta; si se pide, manda las copias a la impresora de etiquetas, y regresa su vista previa.
     */
    private static PrintJob label(String jobName, String report, Map<String, Object> parameters, JRDataSource data,
            boolean print, int copies) throws PrintException {
        // Only printing needs at least one copy; a preview is filled once whatever the count.
        if (print && copies < 1) {
            throw new PrintException("the quantity must be greater than zero");
        }
        return job(jobName, report, parameters, data, print, copies);
    }

    /** Llena el reporte y, si {@code print}, manda las copias a la impresora con el nombre del trabajo. */
    private static JasperPrint fill(String name, String report, Map<String, Object> parameters, JRDataSource data, boolean print,
            int copies) throws PrintException {
        JasperPrint filled = PrintJob.fill(report, parameters, data);
        if (print) {
            LabelPrinter.print(name, filled, copies);
        }
        return filled;
    }

    /** Como {@link #fill(String, String, Map, JRDataSource, boolean, int)}; regresa el trabajo con su vista previa. */
    private static PrintJob job(String name, String report, Map<String, Object> parameters, JRDataSource data, boolean print,
            int copies) throws PrintException {
        return new PrintJob(name, fill(name, report, parameters, data, print, copies));
    }

    /** Lee de la base lo que se imprime; si la base falla, no se puede imprimir. */
    private static void load(com.fenvolio.propsbs.context.TransactionRunner.Work work) throws PrintException {
        try {
            com.fenvolio.propsbs.context.AppContext.persistence.execute(work);
        } catch (PrintException ex) {
            throw ex;
        } catch (com.fenvolio.common.error.AppException ex) {
            throw new PrintException("cant print", ex);
        }
    }

    /** El renglon de un producto: su clave, su nombre y la cantidad. */
    private static Map<String, Object> productRow(String code, String name, BigDecimal quantity) {
        Map<String, Object> row = new HashMap<>();
        row.put("CODE", code);
        row.put("NAME", name);
        row.put("QUANTITY", quantity);
        return row;
    }

    // ------------------------------------------------------------------ traspasos

    private static final String TRANSFER_TICKET = "/com/fenvolio/bspos/report/transfer.jrxml";

    /** Imprime el ticket del traspaso entre sucursales: sus datos y, por producto, lo pedido, surtido y recibido. */
    public void print(int copies, com.fenvolio.propsbs.persist.Traspaso transfer) throws PrintException {
        if (transfer == null || transfer.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        // This one-element array hands the loaded transfer out of the lambda, since captured
        // locals must be effectively final.
        com.fenvolio.propsbs.persist.Traspaso[] stored = new com.fenvolio.propsbs.persist.Traspaso[1];
        load(em -> {
            stored[0] = em.find(com.fenvolio.propsbs.persist.Traspaso.class, transfer.getId());
            for (com.fenvolio.propsbs.persist.TraspasoDet det : stored[0].getDetails()) {
                Map<String, Object> row = productRow(det.getProduct().getCode(), det.getProduct().getName(), det.getQuantity());
                row.put("SUPPLIED", det.getSupplied());
                row.put("RECEIVED", det.getReceived());
                rows.add(row);
            }
        });
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("TRANSFER_ID", stored[0].getId());
        parameters.put("DATE", stored[0].getDate());
        parameters.put("SOURCE", stored[0].getSource() == null ? null : stored[0].getSource().getName());
        parameters.put("DESTINATION", stored[0].getDestination() == null ? null : stored[0].getDestination().getName());
        parameters.put("STATUS", stored[0].getStatus());
        parameters.put("CREATED_BY", stored[0].getCreated() == null ? null : stored[0].getCreated().getUserName());
        // The transfer ticket always prints, and copy counts below 1 become 1.
        fill("transfer-" + stored[0].getId(), TRANSFER_TICKET, parameters,
                new net.sf.jasperreports.engine.data.JRMapCollectionDataSource(rows), true, Math.max(1, copies));
    }

    private static final String TRANSFER_REQUEST_TICKET = "/com/fenvolio/bspos/report/transfer_request.jrxml";

    /** Imprime el ticket de una solicitud de traspaso: la sucursal que pide, quien, cuando y los productos pedidos. */
    public void print(int copies, com.fenvolio.propsbs.persist.TraspasoSolicitud request) throws PrintException {
        if (request == null || request.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        com.fenvolio.propsbs.persist.TraspasoSolicitud[] stored = new com.fenvolio.propsbs.persist.TraspasoSolicitud[1];
        load(em -> {
            stored[0] = em.find(com.fenvolio.propsbs.persist.TraspasoSolicitud.class, request.getId());
            for (com.fenvolio.propsbs.persist.TraspasoSolicitudDet det : stored[0].getDetails()) {
                rows.add(productRow(det.getProduct().getCode(), det.getProduct().getName(), det.getQuantity()));
            }
        });
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("REQUEST_ID", stored[0].getId());
        parameters.put("DATE", stored[0].getDate());
        parameters.put("BRANCH", stored[0].getBranch() == null ? null : stored[0].getBranch().getName());
        parameters.put("REQUESTER", stored[0].getRequester() == null ? null : stored[0].getRequester().getUserName());
        parameters.put("STATUS", stored[0].getStatus());
        // As with transfers, the request always prints at least one copy.
        fill("transfer-request-" + stored[0].getId(), TRANSFER_REQUEST_TICKET, parameters, new JRMapCollectionDataSource(rows), true,
                Math.max(1, copies));
    }

    // ------------------------------------------------------------------ prestamos a empleados y cajon de dinero

    private static final String EMPLOYEE_LOAN_TICKET = "/com/fenvolio/bspos/report/employee_loan.jrxml";

    /**
     * Imprime el comprobante del prestamo a un empleado: numero, fecha, empleado, concepto, importe, forma de
     * pago, estado y quien lo hizo, con la linea de firma del empleado.
     */
    public void printLoan(com.fenvolio.propsbs.persist.PrestamoEmpleado loan) throws PrintException {
        if (loan == null || loan.getId() == null) {
            throw new PrintException("select document");
        }
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.PrestamoEmpleado stored =
                    em.find(com.fenvolio.propsbs.persist.PrestamoEmpleado.class, loan.getId());
            // A loan deleted since it was selected gets the same message as no selection.
            if (stored == null) {
                throw new PrintException("select document");
            }
            parameters.put("LOAN_ID", stored.getId());
            parameters.put("DATE", stored.getDate());
            parameters.put("EMPLOYEE", stored.getEmployee() == null ? null : stored.getEmployee().getName());
            parameters.put("CONCEPT", stored.getConcept());
            parameters.put("AMOUNT", stored.getAmount());
            parameters.put("PAYMENT_FORM", stored.getPaymentForm() == null ? null : stored.getPaymentForm().getName());
            parameters.put("STATUS", com.fenvolio.propsui.text.Inside.bundle.translate(stored.getStatus()));
            parameters.put("USER", stored.getUser() == null ? null : stored.getUser().getUserName());
            parameters.put("BRANCH", stored.getBranch() == null ? null : stored.getBranch().getName());
        });
        fill("employee-loan-" + loan.getId(), EMPLOYEE_LOAN_TICKET, parameters, new JREmptyDataSource(1), true, 1);
    }

    /** Abre el cajon de dinero de la terminal; si el cajon no responde, solo se anota en la bitacora. */
    public void open() {
        try {
            com.fenvolio.bspos.device.CashDrawerDevice.pulse();
        } catch (PrintException ex) {
            // A drawer failure is only logged at WARNING level, so callers never receive it.
            java.util.logging.Logger.getGlobal().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
        }
    }

    public void openDrawer() {
        open();
    }

    public void openCashDrawer() {
        open();
    }

    // ------------------------------------------------------------------ mermas

    private static final String ULLAGE_TICKET = "/com/fenvolio/bspos/report/ullage.jrxml";

    /**
     * El documento de la merma (numero, fecha, sucursal, descripcion, estado y, por producto, cantidad, costo e
     * importe) como trabajo con vista previa.
     *
     * @param print ademas lo manda a la impresora
     */
    public PrintJob showDocument(boolean print, com.fenvolio.propsbs.persist.Merma merma) throws PrintException {
        if (merma == null || merma.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        com.fenvolio.propsbs.persist.Merma[] stored = new com.fenvolio.propsbs.persist.Merma[1];
        load(em -> {
            stored[0] = em.find(com.fenvolio.propsbs.persist.Merma.class, merma.getId());
            for (com.fenvolio.propsbs.persist.MermaDet det : stored[0].getDetails()) {
                Map<String, Object> row = productRow(det.getProduct().getCode(), det.getProduct().getName(), det.getQuantity());
                row.put("COST", det.getUnitPrice());
                // The amount is quantity times unit cost, e.g. 3 × 12.50 = 37.50. It is null when
                // either value is missing.
                row.put("AMOUNT", det.getQuantity() == null || det.getUnitPrice() == null ? null
                        : det.getQuantity().multiply(det.getUnitPrice()));
                rows.add(row);
            }
        });
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ULLAGE_ID", stored[0].getId());
        parameters.put("DATE", stored[0].getDate());
        parameters.put("BRANCH", stored[0].getBranch() == null ? null : stored[0].getBranch().getName());
        parameters.put("DESCRIPTION", stored[0].getDescription());
        parameters.put("STATUS", stored[0].getStatus());
        parameters.put("USER", stored[0].getUser() == null ? null : stored[0].getUser().getUserName());
        return job("ullage-" + stored[0].getId(), ULLAGE_TICKET, parameters, new JRMapCollectionDataSource(rows), print, 1);
    }

    // ------------------------------------------------------------------ kardex

    private static final String KARDEX_REPORT = "/com/fenvolio/bspos/report/kardex.jrxml";

    /**
     * El kardex de un producto en los almacenes de la sucursal, en hoja carta, para verlo en una pantalla.
     *
     * @param openingBalance existencia antes del primer movimiento
     * @param filter condicion SQL del panel de filtros sobre A (kardex, con el {@code sucursal_id} de su
     *               almacen), B (almacen) y C (producto)
     */
    public PrintJob createKardexView(BigDecimal openingBalance, String filter) throws com.fenvolio.common.error.AppException {
        // The subquery adds the warehouse's sucursal_id to every kardex row, so the filter can
        // restrict by branch through A. Ordering by date and then id fixes the sequence of
        // movements on the same date, and the running balance depends on that sequence.
        return kardexView("kardex", com.fenvolio.propsui.text.Basic.bundle.translate("warehouse"), openingBalance,
                "SELECT A.fecha, B.nombre, A.tipo, A.observacion, A.cantidad, C.clave, C.nombre"
                + " FROM (SELECT k.*, w.sucursal_id FROM kardex k JOIN almacen w ON w.id = k.almacen_id) A"
                + " JOIN almacen B ON B.id = A.almacen_id JOIN producto C ON C.id = A.producto_id"
                + " WHERE " + condition(filter) + " ORDER BY A.fecha, A.id");
    }

    /**
     * El kardex de un producto en las rutas de reparto de la sucursal (A: kardex_ruta, B: ruta, C: producto).
     */
    public PrintJob createRouteKardexView(BigDecimal openingBalance, String filter) throws com.fenvolio.common.error.AppException {
        // CAST(NULL AS varchar) fills the observation slot at index 3, which routes do not have.
        // This keeps every column at the same position as in the warehouse query.
        return kardexView("route kardex", com.fenvolio.propsui.text.Basic.bundle.translate("route"), openingBalance,
                "SELECT A.fecha, B.nombre, A.tipo, CAST(NULL AS varchar), A.cantidad, C.clave, C.nombre"
                + " FROM kardex_ruta A JOIN ruta B ON B.id = A.ruta_id JOIN producto C ON C.id = A.producto_id"
                + " WHERE " + condition(filter) + " ORDER BY A.fecha, A.id");
    }

    private static String condition(String filter) {
        // A blank filter becomes TRUE so the WHERE clause is always complete. A non-blank filter
        // is wrapped in parentheses so it stays a single condition wherever it is inserted,
        // including report queries that receive it as filtro.
        return filter == null || filter.isBlank() ? "TRUE" : "(" + filter + ")";
    }

    /** Llena el kardex: cada movimiento como entrada o salida y la existencia que deja, desde la inicial. */
    private static PrintJob kardexView(String name, String placeLabel, BigDecimal openingBalance, String sql)
            throws com.fenvolio.common.error.AppException {
        List<Object[]> found = new ArrayList<>();
        com.fenvolio.propsbs.context.AppContext.persistence.execute(em -> {
            // Columns are read by position: 0 date, 1 place name, 2 type, 3 observation, 4
            // quantity, 5 product code, 6 product name. Both kardex SELECT lists must keep this
            // order.
            for (Object row : em.createNativeQuery(sql).getResultList()) {
                found.add((Object[]) row);
            }
        });
        // The running balance starts at the opening balance, with null counting as zero. For
        // example, an opening balance of 10 and movements of +5 and -3 give rows with balances 15
        // and 12. The first row gets INPUT 5, the second OUTPUT 3, and the closing balance is 12.
        BigDecimal balance = openingBalance == null ? BigDecimal.ZERO : openingBalance;
        List<Map<String, ?>> rows = new ArrayList<>();
        String product = null;
        for (Object[] r : found) {
            // The quantity goes through toString so it is read the same whichever Number subtype
            // the native query returns. A null quantity counts as zero and leaves the balance
            // unchanged.
            BigDecimal quantity = r[4] == null ? BigDecimal.ZERO : new BigDecimal(r[4].toString());
            balance = balance.add(quantity);
            Map<String, Object> row = new HashMap<>();
            row.put("DATE", r[0]);
            row.put("PLACE", r[1]);
            row.put("TYPE", r[2] == null ? null : com.fenvolio.propsui.text.Inside.bundle.translate((String) r[2]));
            row.put("OBSERVATION", r[3]);
            // A zero quantity fills neither INPUT nor OUTPUT. OUTPUT is shown as a positive
            // amount.
            row.put("INPUT", quantity.signum() > 0 ? quantity : null);
            row.put("OUTPUT", quantity.signum() < 0 ? quantity.negate() : null);
            row.put("BALANCE", balance);
            rows.add(row);
            // The product title comes from the last row only, so rows of several products would
            // show just the last one. With no movements it stays null.
            product = r[5] + " " + r[6];
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("TITLE", com.fenvolio.propsui.text.Basic.bundle.translate(name));
        parameters.put("PRODUCT", product);
        parameters.put("PLACE_LABEL", placeLabel);
        // This uses the same null-as-zero rule as the running balance, so the opening balance plus
        // all movements equals the closing balance.
        parameters.put("OPENING_BALANCE", openingBalance == null ? BigDecimal.ZERO : openingBalance);
        parameters.put("CLOSING_BALANCE", balance);
        // Print is false, so the kardex is only previewed and the copy count of 0 is never used.
        return job(name, KARDEX_REPORT, parameters, new JRMapCollectionDataSource(rows), false, 0);
    }

    // ------------------------------------------------------------------ documentos XML (asistencia semanal)

    /** El reporte de cada raiz de documento XML que imprime {@link #print(Document)}. */
    private static final Map<String, String> XML_REPORTS = new HashMap<>();

    static {
        // The static blocks further down add more roots to this same map. Class initialization
        // runs them all in textual order, before any method can read the map. Root names are
        // matched case-sensitively.
        XML_REPORTS.put("asistencia_general", "/com/fenvolio/bspos/report/asistencia_general.jrxml");
        XML_REPORTS.put("credito_cliente", "/com/fenvolio/bspos/report/credito_cliente.jrxml");
    }

    /**
     * Imprime un documento XML {@code <raiz><reporte atributos><renglon atributos/>...</reporte></raiz>} con el
     * reporte de su raiz: los atributos de {@code reporte} son sus parametros y cada {@code renglon} una fila, con
     * un campo por atributo (texto), con los nombres del XML. Sin {@code reporte}: {@code <raiz atributos><detalle
     * atributos/>...</raiz>}.
     */
    public void print(Document xml) throws PrintException {
        Element root = xml == null ? null : xml.getDocumentElement();
        // The root tag picks the template from XML_REPORTS. An unknown tag, or no root at all,
        // ends with "cant print" before anything else is read.
        String report = root == null ? null : XML_REPORTS.get(root.getTagName());
        if (report == null) {
            throw new PrintException("cant print");
        }
        Map<String, Object> parameters = new HashMap<>();
        List<Map<String, ?>> rows = new ArrayList<>();
        // Parameters come from the first reporte element, or from the first report element when
        // there is no reporte. Without either, the root's own attributes are used. The lookup
        // searches all descendants, not only direct children.
        NodeList headers = root.getElementsByTagName(root.getElementsByTagName("reporte").getLength() > 0 ? "reporte" : "report");
        org.w3c.dom.Node header = headers.getLength() > 0 ? headers.item(0) : root;
        if (header.hasAttributes()) {
            org.w3c.dom.NamedNodeMap attributes = header.getAttributes();
            // Every attribute becomes a String parameter under its XML name, so templates must
            // declare these parameters as text.
            for (int i = 0; i < attributes.getLength(); i++) {
                parameters.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        // Rows come from renglon, else movement, else detalle, and the first kind found in that
        // order is the only one used. Each row's fields are its attributes, all as strings.
        NodeList lines = root.getElementsByTagName(root.getElementsByTagName("renglon").getLength() > 0 ? "renglon"
                : root.getElementsByTagName("movement").getLength() > 0 ? "movement" : "detalle");
        for (int i = 0; i < lines.getLength(); i++) {
            org.w3c.dom.NamedNodeMap attributes = lines.item(i).getAttributes();
            Map<String, Object> row = new HashMap<>();
            for (int k = 0; k < attributes.getLength(); k++) {
                row.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
            }
            rows.add(row);
        }
        // A document with header attributes but no rows is refused.
        if (rows.isEmpty()) {
            throw new PrintException("nothing to print");
        }
        // The job is named after the root tag.
        fill(root.getTagName(), report, parameters, new JRMapCollectionDataSource(rows), true, 1);
    }

    // ------------------------------------------------------------------ nominas

    private static final String PAYROLL_TICKET = "/com/fenvolio/bspos/report/nomina.jrxml";

    /**
     * Imprime el recibo de la nomina: empleado, periodo, quien la pago y cada percepcion y deduccion (las
     * deducciones en negativo) con el total, para la firma del empleado.
     */
    public void print(com.fenvolio.propsbs.persist.Nomina nomina) throws PrintException {
        if (nomina == null || nomina.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.Nomina stored = em.find(com.fenvolio.propsbs.persist.Nomina.class, nomina.getId());
            // A payroll removed since it was selected ends with the same message as no selection.
            if (stored == null) {
                throw new PrintException("select document");
            }
            parameters.put("PAYROLL_ID", stored.getId());
            parameters.put("DATE", java.sql.Date.valueOf(stored.getDate()));
            parameters.put("EMPLOYEE", stored.getEmployee() == null ? null : stored.getEmployee().getName());
            parameters.put("START", java.sql.Date.valueOf(stored.getStartDate()));
            parameters.put("END", java.sql.Date.valueOf(stored.getEndDate()));
            parameters.put("USER", stored.getUser() == null ? null : stored.getUser().getUserName());
            parameters.put("BRANCH", stored.getBranch() == null ? null : stored.getBranch().getName());
            parameters.put("STATUS", stored.getStatus());
            parameters.put("TOTAL", stored.getAmount());
            for (com.fenvolio.propsbs.persist.NominaDet det : stored.getDetails()) {
                Map<String, Object> row = new HashMap<>();
                row.put("DESCRIPTION", det.getDescription());
                // Deductions are negated so the rows add up to the net pay. For example, a 5000
                // perception and a 300 deduction give rows of 5000 and -300. A type other than
                // "deduction", null included, stays positive.
                row.put("AMOUNT", "deduction".equals(det.getType()) ? det.getAmount().negate() : det.getAmount());
                rows.add(row);
            }
        });
        fill("payroll-" + nomina.getId(), PAYROLL_TICKET, parameters, new JRMapCollectionDataSource(rows), true, 1);
    }

    /** Reimprime el recibo de la nomina (como {@link #print(com.fenvolio.propsbs.persist.Nomina)}). */
    public void printNomina(com.fenvolio.propsbs.persist.Nomina nomina) throws PrintException {
        print(nomina);
    }

    // ------------------------------------------------------------------ recibos de pago

    private static final String PAYMENT_RECEIPT = "/com/fenvolio/bspos/report/payment_receipt.jrxml";

    /**
     * El recibo de un pago de cliente: numero, fecha, tipo, cliente, total, si esta cancelado y, por
     * documento pagado (venta o apartado), su importe.
     *
     * @param print  ademas lo manda a la impresora
     * @param ticket en ticket de 80 mm (el recibo solo tiene ese formato)
     * @param copies copias que se imprimen
     */
    public PrintJob createReceipt(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago pago,
            Cliente client) throws PrintException {
        if (pago == null || pago.getId() == null) {
            throw new PrintException("document does not exist");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.Pago stored = em.find(com.fenvolio.propsbs.persist.Pago.class, pago.getId());
            for (com.fenvolio.propsbs.persist.VentaPago line : stored.getVentaPagos()) {
                // Each paid document becomes a row labelled with its kind. A missing sale leaves
                // only "Venta ".
                rows.add(receiptRow("Venta " + (line.getVenta() == null ? "" : line.getVenta().getFolio()), line.getAmount()));
            }
            for (com.fenvolio.propsbs.persist.ApartadoPago line : stored.getApartadoPagos()) {
                rows.add(receiptRow("Apartado " + (line.getApartado() == null ? "" : line.getApartado().getId()), line.getAmount()));
            }
            // A client passed in overrides the client stored with the payment. With both null,
            // PARTY is null.
            Cliente party = client != null ? client : stored.getCliente();
            receiptParameters(parameters, stored.getId(), stored.getDate(), stored.getType(),
                    party == null ? null : party.getName(), stored.getConcept(), stored.getTotal(), stored.getCancellation());
        });
        return receipt("payment-" + pago.getId(), print, copies, parameters, rows);
    }

    /** Alias de {@link #createReceipt}: imprime el recibo de un pago de cliente. */
    public PrintJob printPayment(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago pago,
            Cliente client) throws PrintException {
        return createReceipt(print, ticket, copies, pago, client);
    }

    /** El recibo de un pago a proveedor: como el de cliente, con las compras que pago. */
    public PrintJob createSupplierReceipt(boolean print, int copies, com.fenvolio.propsbs.persist.PagoProveedor pago)
            throws PrintException {
        if (pago == null || pago.getId() == null) {
            throw new PrintException("document does not exist");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.PagoProveedor stored = em.find(com.fenvolio.propsbs.persist.PagoProveedor.class, pago.getId());
            for (com.fenvolio.propsbs.persist.CompraPagoProveedor line : stored.getCompraPagos()) {
                rows.add(receiptRow("Compra " + (line.getCompra() == null ? "" : line.getCompra().getId()), line.getAmount()));
            }
            receiptParameters(parameters, stored.getId(), stored.getDate(), stored.getType(),
                    stored.getProvider() == null ? null : stored.getProvider().getName(), stored.getObservation(),
                    stored.getTotal(), stored.getCancellation());
        });
        return receipt("supplier-payment-" + pago.getId(), print, copies, parameters, rows);
    }

    /** Alias de {@link #createSupplierReceipt}: imprime el recibo de un pago a proveedor. */
    public PrintJob printPayment(boolean print, int copies, com.fenvolio.propsbs.persist.PagoProveedor pago)
            throws PrintException {
        return createSupplierReceipt(print, copies, pago);
    }

    private static Map<String, ?> receiptRow(String document, BigDecimal amount) {
        Map<String, Object> row = new HashMap<>();
        row.put("DOCUMENT", document);
        row.put("AMOUNT", amount);
        return row;
    }

    /**
     * This fills the parameter names the payment receipt template reads, shared by client,
     * supplier and pawn ticket receipts.
     */
    private static void receiptParameters(Map<String, Object> parameters, Integer id, java.util.Date date, String type,
            String party, String concept, BigDecimal total, java.util.Date cancelled) {
        parameters.put("PAYMENT_ID", id);
        parameters.put("DATE", date);
        parameters.put("TYPE", type);
        parameters.put("PARTY", party);
        parameters.put("CONCEPT", concept);
        parameters.put("TOTAL", total);
        parameters.put("CANCELLED", cancelled);
    }

    private static PrintJob receipt(String name, boolean print, int copies, Map<String, Object> parameters,
            List<Map<String, ?>> rows) throws PrintException {
        // Zero or negative copies skip the printer without an error, but the filled preview is
        // still returned.
        return job(name, PAYMENT_RECEIPT, parameters, new JRMapCollectionDataSource(rows), print && copies > 0, copies);
    }

    /** El codigo de barras Code128 del texto: 2 pixeles por modulo, con zona de silencio de 10 modulos. */
    private static BufferedImage code128(String text) {
        // getBarsCode128Raw returns the widths in modules, alternating bar and space. The false
        // argument to getRawText asks for plain Code128, not the UCC/GS1 form.
        byte[] bars = Barcode128.getBarsCode128Raw(Barcode128.getRawText(text, false));
        int module = 2;
        int quiet = 10;
        // The width starts with both quiet zones, 10 modules on each side, then adds every bar and
        // space width. For example, bars and spaces summing to 68 modules give 20 + 68 = 88
        // modules, which makes an image 176 pixels wide and 60 high.
        int width = quiet * 2;
        for (byte bar : bars) {
            width += bar;
        }
        // This is a one-bit image, so every pixel is either black or white.
        BufferedImage image = new BufferedImage(width * module, 60, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        // The fill must come before drawing. A new TYPE_BYTE_BINARY image starts with every pixel
        // at index 0, which is black in its default palette, so without it the quiet zones and
        // spaces would print black.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // x counts modules, not pixels, and is multiplied by module only when drawing. The first
        // bar therefore starts right after the left quiet zone, at pixel 20.
        int x = quiet;
        for (int k = 0; k < bars.length; k++) {
            // los anchos alternan barra y espacio, empezando por barra
            if (k % 2 == 0) {
                g.fillRect(x * module, 0, bars[k] * module, image.getHeight());
            }
            // Spaces only advance x, which leaves the white background showing between bars.
            x += bars[k];
        }
        g.dispose();
        return image;
    }

    // ------------------------------------------------------------------ facturacion (CFDI)

    private static final String CFDI_LETTER = "/com/fenvolio/bspos/report/cfdi_document.jrxml";
    private static final String CFDI_TICKET = "/com/fenvolio/bspos/report/cfdi_ticket.jrxml";

    private static Map<String, Object> row(String c1, String c2, String c3, BigDecimal amount) {
        Map<String, Object> r = new HashMap<>();
        r.put("C1", c1);
        r.put("C2", c2);
        r.put("C3", c3);
        r.put("AMOUNT", amount);
        return r;
    }

    private static PrintJob cfdiJob(String name, boolean ticket, boolean print, int copies, String title, String header,
            String footer, List<Map<String, ?>> rows) throws PrintException {
        return cfdiJob(name, ticket, print, copies, title, header, footer, rows, null);
    }

    /** @param total el total del pie cuando no es la suma de los importes (null: la suma) */
    private static PrintJob cfdiJob(String name, boolean ticket, boolean print, int copies, String title, String header,
            String footer, List<Map<String, ?>> rows, BigDecimal total) throws PrintException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("TITLE", title);
        parameters.put("HEADER", header);
        parameters.put("FOOTER", footer);
        // A null TOTAL lets the template sum the AMOUNT column. Pass a value only when the footer
        // must show something other than that sum.
        parameters.put("TOTAL", total);
        // An empty row list is replaced by one blank record, so the report still has a record to
        // lay out with its title, header and footer. Copy counts below 1 become 1.
        return job(name, ticket ? CFDI_TICKET : CFDI_LETTER, parameters,
                rows.isEmpty() ? new JREmptyDataSource(1) : new JRMapCollectionDataSource(rows), print, Math.max(1, copies));
    }

    private static String attr(Element e, String name) {
        // A null element or a missing attribute gives "", so absent parts of the invoice print
        // blank.
        return e == null || !e.hasAttribute(name) ? "" : e.getAttribute(name);
    }

    /**
     * La representacion impresa de la factura, leida de su XML: emisor, receptor, conceptos, impuestos, total
     * y timbre.
     *
     * @param print ademas la manda a la impresora
     * @param paid se imprime como pagada en una sola exhibicion
     * @param ticket en ticket de 80 mm (si no, hoja carta)
     */
    public PrintJob printBill(boolean print, boolean paid, boolean ticket, int copies, com.fenvolio.propsbs.persist.Factura bill)
            throws com.fenvolio.common.error.AppException {
        com.fenvolio.propsbs.persist.Factura f = com.fenvolio.propsbs.persist.Factura.find(bill.getId());
        Document xml = com.fenvolio.propsbs.billing.xml.XmlReader.parse(f.getXml());
        Element root = xml.getDocumentElement();
        // The "*" namespace matches these elements whatever their prefix. Only the first Emisor,
        // Receptor and TimbreFiscalDigital are read. A missing one prints blanks through attr
        // instead of failing.
        Element emisor = (Element) xml.getElementsByTagNameNS("*", "Emisor").item(0);
        Element receptor = (Element) xml.getElementsByTagNameNS("*", "Receptor").item(0);
        Element tfd = (Element) xml.getElementsByTagNameNS("*", "TimbreFiscalDigital").item(0);
        List<Map<String, ?>> rows = new ArrayList<>();
        NodeList concepts = xml.getElementsByTagNameNS("*", "Concepto");
        for (int i = 0; i < concepts.getLength(); i++) {
            Element c = (Element) concepts.item(i);
            // A concept without Importe counts as 0 in its row.
            rows.add(row(attr(c, "ClaveProdServ") + " " + attr(c, "NoIdentificacion"), attr(c, "Descripcion"),
                    attr(c, "Cantidad") + " " + attr(c, "ClaveUnidad"), new BigDecimal(attr(c, "Importe").isEmpty() ? "0" : attr(c, "Importe"))));
        }
        String header = "Emisor: " + attr(emisor, "Rfc") + " " + attr(emisor, "Nombre") + " (" + attr(emisor, "RegimenFiscal") + ")"
                + "\nReceptor: " + attr(receptor, "Rfc") + " " + attr(receptor, "Nombre") + "  Uso CFDI: " + attr(receptor, "UsoCFDI")
                + "\nFecha: " + attr(root, "Fecha") + "  Tipo: " + attr(root, "TipoDeComprobante")
                + "  Forma de pago: " + attr(root, "FormaPago") + "  Metodo: " + attr(root, "MetodoPago")
                + "\nFolio fiscal: " + attr(tfd, "UUID") + "  Timbrado: " + attr(tfd, "FechaTimbrado");
        Element taxes = null;
        NodeList imp = xml.getElementsByTagNameNS("*", "Impuestos");
        // Concept-level Impuestos have no TotalImpuestosTrasladados; only the document-level
        // summary has it, so that is the node picked. If several carry it, the last one wins.
        for (int i = 0; i < imp.getLength(); i++) {
            if (((Element) imp.item(i)).hasAttribute("TotalImpuestosTrasladados")) {
                taxes = (Element) imp.item(i);
            }
        }
        // The discount appears only when the attribute is present. An inactive invoice is marked
        // CANCELADA in the footer.
        String footer = "Subtotal: " + attr(root, "SubTotal") + (root.hasAttribute("Descuento") ? "  Descuento: " + attr(root, "Descuento") : "")
                + "  Impuestos trasladados: " + attr(taxes, "TotalImpuestosTrasladados")
                + "  Total: " + attr(root, "Total") + (paid ? "  PAGO EN UNA SOLA EXHIBICION" : "")
                + (f.isActive() ? "" : "  CANCELADA")
                + "\nSello SAT: " + attr(tfd, "SelloSAT") + "\nEste documento es una representacion impresa de un CFDI 4.0";
        // The footer total comes from the XML Total, not from the sum of the rows. Importe is
        // before tax and discount: one concept of 100 with 16 of tax has Total 116, while the rows
        // add up to 100.
        return cfdiJob("bill-" + f.getId(), ticket, print, copies, "Factura " + f, header, footer, rows,
                new BigDecimal(attr(root, "Total")));
    }

    /** Alias de {@link #printBill(boolean, boolean, boolean, int, com.fenvolio.propsbs.persist.Factura)}. */
    public PrintJob createPrintJob(boolean print, boolean paid, boolean ticket, int copies, com.fenvolio.propsbs.persist.Factura bill)
            throws com.fenvolio.common.error.AppException {
        return printBill(print, paid, ticket, copies, bill);
    }

    /** Alias de {@link #printBill(boolean, boolean, boolean, int, com.fenvolio.propsbs.persist.Factura)}. */
    public PrintJob create(boolean print, boolean paid, boolean ticket, int copies, com.fenvolio.propsbs.persist.Factura bill)
            throws com.fenvolio.common.error.AppException {
        return printBill(print, paid, ticket, copies, bill);
    }

    /** Lista de facturas (fecha, folio, cliente, estado, total), en hoja carta, a la impresora. */
    public PrintJob printBills(List<com.fenvolio.propsbs.persist.Factura> bills) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (com.fenvolio.propsbs.persist.Factura f : bills) {
            rows.add(row(f.getDate() == null ? "" : df.format(f.getDate()), f + "  " + (f.getCliente() == null ? "" : f.getCliente().getName()),
                    f.isActive() ? "" : "canceled", f.getTotal()));
        }
        return cfdiJob("bills", false, true, 1, "Facturas", bills.size() + " facturas", null, rows);
    }

    /** Relacion de las ventas que ampara la factura (fecha, ticket, cliente, total), a la impresora. */
    public PrintJob printRelation(com.fenvolio.propsbs.persist.Factura bill, List<com.fenvolio.propsbs.persist.Venta> sales)
            throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (com.fenvolio.propsbs.persist.Venta v : sales) {
            rows.add(row(v.getDate() == null ? "" : df.format(v.getDate()), "Venta " + v.getId(), null, v.getTotal()));
        }
        return cfdiJob("relation-" + bill.getId(), false, true, 1, "Relacion de la factura " + bill,
                "Folio fiscal: " + bill.getUuid(), null, rows);
    }

    /** El acuse de cancelacion de la factura (UUID cancelado y fecha del acuse), con vista previa. */
    public PrintJob printAcuse(String uuid, java.util.Date date, com.fenvolio.propsbs.persist.Factura bill) throws PrintException {
        String header = "Folio fiscal cancelado: " + uuid + "\nFecha de cancelacion: "
                + new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date)
                + "\nEmisor: " + (bill.getRfcs() == null ? "" : bill.getRfcs().getRfc())
                + "\nReceptor: " + (bill.getCliente() == null ? "" : bill.getCliente().getName());
        List<Map<String, ?>> rows = new ArrayList<>();
        rows.add(row("Factura", String.valueOf(bill), null, bill.getTotal()));
        // Print is false, so the acknowledgement is only filled for preview.
        return cfdiJob("acuse-" + bill.getId(), false, false, 1, "Acuse de cancelacion", header, null, rows);
    }

    /** El recibo del pago del cliente (fecha, concepto, importe), con vista previa. */
    public PrintJob createPreview(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago payment, Cliente client)
            throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        rows.add(row(payment.getDate() == null ? "" : new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(payment.getDate()),
                payment.getConcept(), payment.getType(), payment.getAmount()));
        return cfdiJob("payment-" + payment.getId(), ticket, print, copies, "Recibo de pago " + payment.getId(),
                "Cliente: " + (client == null ? "" : client.getId() + " " + client.getName()), null, rows);
    }

    // ---- restaurante: cuentas y comandas de cocina

    /** Imprime la cuenta del restaurante (renglones, mesero y total) en ticket. */
    public void print(long billId) throws com.fenvolio.common.error.AppException {
        com.fenvolio.propsbs.restaurant.service.model.Bill bill = new com.fenvolio.propsbs.restaurant.service.RestaurantService().getBill(billId);
        cfdiJob("restaurant-bill-" + billId, true, true, 1, "Cuenta " + billId, "Mesero: " + bill.getWaiterName(),
                "Total de la cuenta: " + bill.getTotal(), restaurantRows(bill.getLines(), true));
    }

    /** Reimprime la comanda de cocina de la mesa: los renglones de sus ordenes abiertas. */
    public void printKitchenTicket(long tableId, String tableName) throws com.fenvolio.common.error.AppException {
        cfdiJob("kitchen-" + tableId, true, true, 1, "Comanda " + tableName, null, null,
                restaurantRows(new com.fenvolio.propsbs.restaurant.service.RestaurantService().listKitchenLines(tableId), false));
    }

    private static List<Map<String, ?>> restaurantRows(List<com.fenvolio.propsbs.restaurant.service.model.BillLine> lines,
            boolean amounts) {
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.restaurant.service.model.BillLine line : lines) {
            // The quantity is printed without trailing zeros and never in exponent form: 1.50
            // becomes "1.5" and 10.00 becomes "10". Kitchen tickets pass amounts false, which
            // leaves AMOUNT empty.
            rows.add(row(line.getQuantity().stripTrailingZeros().toPlainString(), line.getDescription(), null,
                    amounts ? line.getTotal() : null));
        }
        return rows;
    }

    // ---- pedidos: monitor, revision y facturacion de pedidos de clientes (orderpanel, order/ui2)

    private static final String ORDER_TICKET = "/com/fenvolio/bspos/report/order.jrxml";

    /**
     * El pedido de un cliente: numero, fecha, cliente, quien lo atiende, observacion y, por producto, cantidad,
     * precio y observacion.
     *
     * @param ticket en ticket de 80 mm (el pedido solo tiene ese formato)
     * @param print  ademas lo manda a la impresora
     */
    public PrintJob print(boolean ticket, boolean print, int copies, com.fenvolio.propsbs.persist.Pedido order)
            throws PrintException {
        com.fenvolio.propsbs.logic.order.OrderReport report = new com.fenvolio.propsbs.logic.order.OrderReport(
                List.of(order), com.fenvolio.propsbs.context.AppContext.current.reportSettings);
        try {
            // The rows are built before any parameter is read, and a failure there becomes "cant
            // print".
            report.generate();
        } catch (com.fenvolio.common.error.AppException ex) {
            throw new PrintException("cant print", ex);
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ORDER_ID", order.getId());
        parameters.put("NUMBER", order.getNumber());
        parameters.put("DATE", order.getDate());
        parameters.put("CLIENT", order.getClient() == null ? null : order.getClient().getName());
        parameters.put("EMPLOYEE", order.getEmployee() == null ? null : order.getEmployee().getName());
        parameters.put("NOTES", order.getNotes());
        // The order prints at least one copy.
        return job("order-" + order.getId(), ORDER_TICKET, parameters, new JRMapCollectionDataSource(report.getRows()), print,
                Math.max(1, copies));
    }

    // ---- compras: generacion de pedidos y gastos

    /** Carpeta de los reportes de las pantallas de reportes (ReportBase). */
    private static final String REPORTS = "/com/fenvolio/propsui/report/";

    /**
     * El reporte de una pantalla de reportes, con vista previa: el reporte corre su propia consulta con la
     * condicion del panel de filtros (parametro {@code filtro}) y los parametros de la pantalla.
     */
    public PrintJob buildPrintJob(String filter, Map params, String reportFileName) {
        Map<String, Object> parameters = new HashMap<>();
        if (params != null) {
            parameters.putAll(params);
        }
        // filtro is set after the caller's parameters, so it always replaces any filtro passed in.
        parameters.put("filtro", condition(filter));
        // The job name is the file name without ".jasper"; the template is loaded from the REPORTS
        // folder.
        return new PrintJob(reportFileName.replace(".jasper", ""), () -> {
            JasperPrint[] filled = new JasperPrint[1];
            // The report fills inside execute, so it runs its own query on the unwrapped
            // Connection while that unit of work is open.
            com.fenvolio.propsbs.context.AppContext.persistence.execute(em -> filled[0] =
                    PrintJob.fill(REPORTS + reportFileName, parameters, em.unwrap(java.sql.Connection.class)));
            return filled[0];
        }).start();
    }

    private static final String EXPENSE_TICKET = "/com/fenvolio/bspos/report/expense.jrxml";

    /** Imprime el comprobante del gasto pagado. */
    public void printExpense(com.fenvolio.propsbs.persist.GastoGeneral expense) throws PrintException {
        expenseTicket("Gasto", expense);
    }

    /** Imprime la autorizacion del gasto (por pagar). */
    public void printAuthorization(com.fenvolio.propsbs.persist.GastoGeneral expense) throws PrintException {
        expenseTicket("Autorizacion de gasto", expense);
    }

    private static void expenseTicket(String title, com.fenvolio.propsbs.persist.GastoGeneral expense) throws PrintException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("TITLE", title + " " + expense.getId());
        parameters.put("DATE", expense.getDate());
        parameters.put("DESCRIPTION", expense.getDescription());
        parameters.put("TYPE", expense.getType() == null ? null : expense.getType().getName());
        parameters.put("SERIE", expense.getSerie());
        parameters.put("PAYMENT_FORM", expense.getPaymentForm() == null ? null : expense.getPaymentForm().getName());
        parameters.put("AMOUNT", expense.getAmount());
        fill("expense-" + expense.getId(), EXPENSE_TICKET, parameters, new JREmptyDataSource(1), true, 1);
    }

    // ---- compras: recepcion de pedidos de compra

    /** Alias de {@link #printLabel}: la etiqueta de un numero de serie recibido. */
    public PrintJob print(boolean print, int copies, BigDecimal price, String serial, Producto product) throws PrintException {
        return printLabel(print, copies, price, serial, product);
    }

    // ---- compras: compra directa a proveedor y su cancelacion (purchase3)

    private static final String PURCHASE_TICKET = "/com/fenvolio/bspos/report/purchase.jrxml";

    /**
     * El ticket de la compra a proveedor: numero, fecha, proveedor, condicion de pago, estado y quien la hizo; por
     * producto su cantidad, precio e importe, y el total.
     *
     * @param print ademas lo manda a la impresora
     */
    public PrintJob printPurchase(boolean print, int copies, com.fenvolio.propsbs.persist.Compra purchase) throws PrintException {
        return purchaseTicket("purchase-", print, copies, purchase);
    }

    /** Alias de {@link #printPurchase}: la vista previa de la compra (purchase3.PurchaseCancelFrame). */
    public PrintJob preview(boolean print, int copies, com.fenvolio.propsbs.persist.Compra purchase) throws PrintException {
        return printPurchase(print, copies, purchase);
    }

    /** Entrega a la caja la compra guardada para pagarse ahi: su ticket sale en la impresora de la caja. */
    public void sendPurchase(com.fenvolio.propsbs.persist.Compra purchase) throws PrintException {
        purchaseTicket("cash-register-purchase-", true, 1, purchase);
    }

    private static PrintJob purchaseTicket(String prefix, boolean print, int copies, com.fenvolio.propsbs.persist.Compra purchase)
            throws PrintException {
        if (purchase == null || purchase.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.Compra stored = em.find(com.fenvolio.propsbs.persist.Compra.class, purchase.getId());
            for (com.fenvolio.propsbs.persist.CompraDet det : stored.getDetails()) {
                rows.add(saleRow(det.getProduct().getCode(), det.getProduct().getName(), det.getQuantity(), det.getPrice(),
                        det.getTotal()));
            }
            parameters.put("PURCHASE_ID", stored.getId());
            parameters.put("DATE", stored.getDate());
            parameters.put("PROVIDER", stored.getProvider() == null ? null : stored.getProvider().getName());
            parameters.put("CONDITION", stored.getPayCondition());
            parameters.put("STATUS", stored.getStatus());
            parameters.put("USER", stored.getUser() == null ? null : stored.getUser().getUserName());
        });
        // As with receipts, copies below 1 mean preview only, with no error.
        return job(prefix + purchase.getId(), PURCHASE_TICKET, parameters, new JRMapCollectionDataSource(rows), print && copies > 0,
                copies);
    }

    // ---- pedidos: entregas y rutas

    /** Alias de {@link #printBarcode(PlazoFactory)}: la etiqueta del cliente (arbol de rutas). */
    public void print(PlazoFactory customerController) throws PrintException {
        printBarcode(customerController);
    }

    // ---- compras: produccion y ordenes de produccion

    private static final String PRODUCTION_ORDER = "/com/fenvolio/bspos/report/production_order.jrxml";

    /** Imprime la orden de produccion: folio, tipo, fecha, quien, estado y nota; cada producto y debajo sus componentes. */
    public void printProductionOrder(com.fenvolio.propsbs.persist.ProduccionOrden order) throws PrintException {
        if (order == null || order.getId() == null) {
            throw new PrintException("select document");
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        load(em -> {
            com.fenvolio.propsbs.persist.ProduccionOrden stored = em.find(com.fenvolio.propsbs.persist.ProduccionOrden.class, order.getId());
            for (com.fenvolio.propsbs.persist.ProduccionOrdenDet det : stored.getDetails()) {
                // Map.of rejects null values, so every product here needs a code, a name and a
                // quantity, or the row throws NullPointerException.
                rows.add(Map.of("CODE", det.getProduct().getCode(), "NAME", det.getProduct().getName(), "QUANTITY", det.getQuantity()));
                for (com.fenvolio.propsbs.persist.ProduccionOrdenDetComp part : det.getComponents()) {
                    // Components follow their product, indented by three spaces in the name
                    // column.
                    rows.add(Map.of("CODE", part.getProduct().getCode(), "NAME", "   " + part.getProduct().getName(), "QUANTITY", part.getQuantity()));
                }
            }
            parameters.put("ORDER", String.valueOf(stored));
            parameters.put("TYPE", stored.getType());
            parameters.put("DATE", stored.getDate());
            parameters.put("STATUS", stored.getStatus());
            parameters.put("USER", stored.getUser() == null ? null : stored.getUser().getUserName());
            parameters.put("NOTE", stored.getObservation());
        });
        fill("production-order-" + order.getId(), PRODUCTION_ORDER, parameters, new JRMapCollectionDataSource(rows), true, 1);
    }

    /** Entrega a produccion la orden terminada: sale impresa. */
    public void submit(com.fenvolio.propsbs.persist.ProduccionOrden order) throws PrintException {
        printProductionOrder(order);
    }

    // ---- venta: saldos de clientes, lista de ventas

    /** Alias de {@link #print(Document)}: el reporte XML de su raiz (saldos de un cliente, credito_cliente). */
    public void printReport(Document xml) throws PrintException {
        print(xml);
    }

    /** Alias de {@link #printBill(boolean, boolean, boolean, int, com.fenvolio.propsbs.persist.Factura)}. */
    public PrintJob printInvoice(boolean print, boolean paid, boolean ticket, int copies, com.fenvolio.propsbs.persist.Factura bill)
            throws com.fenvolio.common.error.AppException {
        return printBill(print, paid, ticket, copies, bill);
    }

    /** Resumen de las ventas dadas, en ticket a la impresora: por producto, la cantidad y el importe vendidos. */
    public PrintJob printSummary(List<com.fenvolio.propsbs.persist.Venta> sales) throws com.fenvolio.common.error.AppException {
        // A LinkedHashMap keeps products in the order they first appear across the sales. Lines
        // are grouped only when their Producto objects are equal under equals and hashCode.
        Map<Producto, BigDecimal[]> totals = new java.util.LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (com.fenvolio.propsbs.persist.Venta sale : sales) {
            for (com.fenvolio.propsbs.persist.VentaDet line : com.fenvolio.propsbs.persist.VentaDet.findBySale(sale)) {
                // sum[0] holds the quantity and sum[1] the amount. For example, lines of 2 and 3
                // units worth 40 and 60 give 5 and 100.
                BigDecimal[] sum = totals.computeIfAbsent(line.getProduct(), p -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(line.getQuantity());
                sum[1] = sum[1].add(line.getTotal());
                total = total.add(line.getTotal());
            }
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        for (Map.Entry<Producto, BigDecimal[]> e : totals.entrySet()) {
            // stripTrailingZeros followed by toPlainString prints 5.000 as "5" and 10.00 as "10",
            // not "1E+1".
            rows.add(row(e.getKey().getCode(), e.getKey().getName(), e.getValue()[0].stripTrailingZeros().toPlainString(), e.getValue()[1]));
        }
        return cfdiJob("sale-summary", true, true, 1, "Resumen de ventas", sales.size() + " ventas", "Total: " + total, rows);
    }

    // ---- venta: apartados y cotizaciones (checkout.LayawayFormBase, quotation.BaseQuotEditor)

    /** La nota del apartado a la impresora: cliente, fechas, renglones y total. */
    public PrintJob printLayaway(boolean ticket, com.fenvolio.propsbs.persist.Apartado apartado) throws com.fenvolio.common.error.AppException {
        com.fenvolio.propsbs.persist.Apartado a = com.fenvolio.propsbs.persist.Apartado.load(apartado.getId());
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.persist.ApartadoDet d : a.getDetails()) {
            rows.add(row(d.getProduct().getCode(), d.getProduct().getName(), d.getQuantity().stripTrailingZeros().toPlainString()
                    + " x " + d.getPrice(), d.getTotal()));
        }
        return cfdiJob("layaway-" + a.getId(), ticket, true, 1, "Apartado " + a.getId(), "Cliente: " + a.getClient()
                + "\nFecha: " + day(a.getDate()) + "  Vence: " + day(a.getExpiration()), "Total: " + a.getTotal(), rows);
    }

    /** Alias de {@link #printLayaway}. */
    public PrintJob printSeparate(boolean ticket, com.fenvolio.propsbs.persist.Apartado apartado) throws com.fenvolio.common.error.AppException {
        return printLayaway(ticket, apartado);
    }

    /** Alias de {@link #createReceipt}: el recibo de un pago (un abono a un apartado). */
    public PrintJob printReceipt(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago pago, Cliente client)
            throws PrintException {
        return createReceipt(print, ticket, copies, pago, client);
    }

    /** El plan de pagos a la impresora: enganche, periodo y cada pago con su fecha y el capital que deja. */
    public PrintJob printPaymentPlan(boolean ticket, com.fenvolio.propsbs.persist.PlanPago plan) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.persist.PlanPagoDet d : plan.getDetails()) {
            // The columns are payment number, date, remaining capital and payment amount.
            rows.add(row(String.valueOf(d.getNumber()), day(d.getDate()), "Saldo " + d.getCapital(), d.getPayment()));
        }
        return cfdiJob("payment-plan-" + plan.getId(), ticket, true, 1, "Plan de pagos", "Importe: " + plan.getAmount()
                + "  Enganche: " + plan.getHitch() + "  Periodo: " + plan.getPeriod(), "Pagos: " + plan.getCuts(), rows);
    }

    /** La cotizacion: cliente, fechas, renglones y total; {@code print} la manda a la impresora. */
    public PrintJob print(boolean ticket, boolean print, com.fenvolio.propsbs.persist.Cotizacion quot) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        // This one-element array carries the loaded quotation out of the lambda, because captured
        // locals must be effectively final.
        com.fenvolio.propsbs.persist.Cotizacion[] q = new com.fenvolio.propsbs.persist.Cotizacion[1];
        try {
        com.fenvolio.propsbs.context.AppContext.persistence.execute(em -> {
            q[0] = em.find(com.fenvolio.propsbs.persist.Cotizacion.class, quot.getId());
            for (com.fenvolio.propsbs.persist.CotizacionDet d : q[0].getDetails()) {
                rows.add(row(d.getProduct().getCode(), d.getProduct().getName(), d.getQuantity().stripTrailingZeros().toPlainString()
                        + " x " + d.getUnitPrice(), d.getTotal()));
            }
        });
        } catch (com.fenvolio.common.error.AppException ex) {
            // The persistence error is rewrapped with its own message kept.
            throw new PrintException(ex.getMessage(), ex);
        }
        BigDecimal total = BigDecimal.ZERO;
        // The footer total is recomputed from the rows, each AMOUNT being a detail's total.
        for (Map<String, ?> r : rows) {
            total = total.add((BigDecimal) r.get("AMOUNT"));
        }
        return cfdiJob("quot-" + q[0].getNumber(), ticket, print, 1, "Cotizacion " + q[0].getNumber(), "Cliente: " + q[0].getClient()
                + "\nFecha: " + day(q[0].getDate()) + "  Vigencia: " + day(q[0].getExpiration()), "Total: " + total, rows);
    }

    private static String day(java.util.Date date) {
        return date == null ? "" : new java.text.SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    // ---- ordenes de proceso del taller (orders, order/ui)

    /**
     * La nota de una orden de proceso: cliente y entrega; por articulo cantidad, producto, medidas e importe, y
     * debajo sus procesos; el total, lo abonado y el saldo.
     *
     * @param ticket en ticket de 80 mm (si no, hoja carta)
     */
    public PrintJob createBill(boolean print, boolean ticket, int copies, Integer orderId) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        com.fenvolio.propsbs.processorder.domain.ProcessOrder order;
        try {
            com.fenvolio.propsbs.processorder.core.ProcessOrderService orders =
                    new com.fenvolio.propsbs.service.ReportService(com.fenvolio.propsbs.context.AppContext.session).getOrderService();
            order = orders.getProcessOrder(orderId);
            for (com.fenvolio.propsbs.processorder.model.dto.item.OrderItem item : orders.findItems(null, orderId)) {
                // The line amount is price times quantity, e.g. 2 × 150 = 300. The third column
                // shows width x height.
                rows.add(row(item.getQuantity().stripTrailingZeros().toPlainString(), item.getProductName(),
                        item.getWidth() + " x " + item.getHeight(), item.getPrice().multiply(item.getQuantity())));
                for (com.fenvolio.propsbs.processorder.model.detail.step.ProcessStep step : orders.getItemProcesses(item.getId())) {
                    // Process steps follow their article, prefixed by "  + ". Their amount is cost
                    // times quantity, and null when there is no cost.
                    rows.add(row(step.getQuantity().stripTrailingZeros().toPlainString(), "  + " + step.getProcess(), null,
                            step.getCost() == null ? null : step.getCost().multiply(step.getQuantity())));
                }
            }
        } catch (com.fenvolio.common.error.AppException ex) {
            throw new PrintException("cant print", ex);
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd/MM/yyyy");
        return cfdiJob("process-order-" + orderId, ticket, print, copies, "Orden de proceso " + orderId,
                "Cliente: " + order.getClientId() + " " + order.getClientName() + "   Entrega: "
                        + (order.getDeliverDate() == null ? "" : day.format(order.getDeliverDate())),
                "Total: " + order.getTotal() + "   Abonado: " + order.getCompost() + "   Saldo: " + order.getBalance(), rows);
    }

    /** Imprime la lista de ordenes de proceso: fecha, numero, cliente y estado. */
    public void print(List<com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary> orders) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.processorder.model.dto.order.OrderSummary o : orders) {
            rows.add(row(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(o.getDate()) + "  " + o.getId(),
                    o.getClientId() + " " + o.getClientName(), o.getStatus().name(), null));
        }
        cfdiJob("process-orders", false, true, 1, "Ordenes de proceso", null, null, rows);
    }

    // ---- reportes: utilidad por documento y por producto (reports2, documentos XML <report><movement/>)

    static {
        // These entries go into the map created with the first static block. They serve documents
        // shaped as a report element with movement rows.
        XML_REPORTS.put("utilityByDocument", "/com/fenvolio/bspos/report/utility_by_document.jrxml");
        XML_REPORTS.put("utilityByProduct", "/com/fenvolio/bspos/report/utility_by_product.jrxml");
    }

    // ---- ventas: pedidos de clientes (orders2) y sus comandas de barra y cocina

    /** El pedido guardado en la ventana de pedidos, en la impresora de ventas. */
    public PrintJob printSale(boolean ticket, boolean print, String printer, com.fenvolio.propsbs.persist.Pedido order)
            throws PrintException {
        return print(ticket, print, 1, order);
    }

    /** El pedido completo de la comanda, en la impresora de los pedidos con barra y cocina. */
    public PrintJob printSale(boolean ticket, boolean print, String printer, Integer comandaId)
            throws com.fenvolio.common.error.AppException {
        return print(ticket, print, 1, com.fenvolio.propsbs.persist.Bebida.findById(comandaId).getOrder());
    }

    /** La comanda de barra (bar) o de cocina del pedido: cantidad, producto y observacion de sus productos de esa area. */
    public void printOrder(boolean bar, String printer, Integer comandaId) throws com.fenvolio.common.error.AppException {
        com.fenvolio.propsbs.persist.Pedido order = com.fenvolio.propsbs.persist.Bebida.findById(comandaId).getOrder();
        List<Map<String, ?>> rows = new ArrayList<>();
        // comandaLines picks only the lines for the bar or for the kitchen, according to bar.
        for (com.fenvolio.propsbs.persist.PedidoDet d : com.fenvolio.propsbs.logic.order.OrderManager.comandaLines(order, bar)) {
            rows.add(row(d.getQuantity().stripTrailingZeros().toPlainString(), d.getProduct().getName(), d.getNotes(), null));
        }
        cfdiJob((bar ? "bar-" : "kitchen-") + comandaId, true, true, 1, (bar ? "Barra" : "Cocina") + ": pedido " + order.getId(),
                "Cliente: " + (order.getClient() == null ? "" : order.getClient().getName()), order.getNotes(), rows);
    }

    // ---- ventas: venta de mostrador, su cancelacion y su detalle (sale, sale.view)

    private static final String SALE_TICKET = "/com/fenvolio/bspos/report/sale.jrxml";

    /**
     * El ticket (o carta: mismo formato) de la venta: cliente, condicion, estado y quien la hizo; sus productos y el
     * total. El numero y el formato que pasan las pantallas son los de la venta misma.
     *
     * @param print ademas lo manda a la impresora
     */
    public PrintJob printSale(boolean ticket, boolean print, int copies, Integer branchId, Integer saleId, Object number,
            String template) throws PrintException {
        com.fenvolio.propsbs.persist.Venta sale = sale(saleId);
        return saleDocument("sale-" + saleId, print, copies, "Venta " + sale.getTicket(), sale,
                condition(sale) + "   Pagado: " + money(sale.getPaidAmount()), sale.getObservation(), saleRows(sale));
    }

    /** Alias de {@link #printSale}: la vista del ticket de la venta (sale.SaleCancelFrame). */
    public PrintJob createPrintJob(boolean ticket, boolean print, int copies, Integer branchId, Integer saleId, String number,
            String template) throws PrintException {
        return printSale(ticket, print, copies, branchId, saleId, number, template);
    }

    /** Manda a la caja la venta guardada para cobrarse ahi: su ticket sale en la impresora de la caja. */
    public void sendToCashRegister(com.fenvolio.propsbs.persist.Venta sale, BigDecimal total) throws PrintException {
        saleDocument("cash-register-sale-" + sale.getId(), true, 1, "Venta por cobrar " + sale.getTicket(), sale,
                "Por cobrar: " + money(total), sale.getObservation(), saleRows(sale));
    }

    /** La remision (nota de entrega de la mercancia) de la venta. */
    public PrintJob printRemission(int copies, com.fenvolio.propsbs.persist.Venta sale) throws PrintException {
        return saleDocument("remission-" + sale.getId(), true, copies, "Remision " + sale.getTicket(), sale, condition(sale),
                "Recibi la mercancia: ____________________", saleRows(sale));
    }

    /** El pagare de la venta a credito, por lo que queda por pagar. */
    public void printCreditDocument(int copies, com.fenvolio.propsbs.persist.Venta sale) throws PrintException {
        // The amount owed is the total minus the amount paid, with nulls counting as zero. For
        // example, a total of 1500 with 500.5 paid prints "999.50".
        BigDecimal owed = nz(sale.getTotal()).subtract(nz(sale.getPaidAmount()));
        saleDocument("credit-document-" + sale.getId(), true, copies, "Pagare " + sale.getTicket(), sale, condition(sale),
                "Debo y pagare incondicionalmente la cantidad de $" + money(owed) + " por la venta " + sale.getTicket()
                        + ".   Firma: ____________________", List.of());
    }

    /** Los cupones que gano la venta, uno por pagina. */
    public void printCoupons(int coupons, com.fenvolio.propsbs.persist.Venta sale) throws PrintException {
        // Each coupon is a separate job numbered 1 to coupons. A count of zero or less prints
        // nothing.
        for (int n = 1; n <= coupons; n++) {
            saleDocument("coupon-" + sale.getId() + "-" + n, true, 1, "Cupon " + n + " de " + coupons, sale,
                    "Venta " + sale.getTicket(), null, List.of());
        }
    }

    /** El plan de pagos de la venta a credito: por pago su numero, fecha e importe. */
    public void printFinancingPlan(boolean ticket, com.fenvolio.propsbs.persist.PlanFinanciamiento plan) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        com.fenvolio.propsbs.persist.Venta[] sale = new com.fenvolio.propsbs.persist.Venta[1];
        load(em -> {
            com.fenvolio.propsbs.persist.PlanFinanciamiento stored = em.find(com.fenvolio.propsbs.persist.PlanFinanciamiento.class,
                    plan.getId());
            // The sale comes from the stored plan and supplies the header and the ticket number in
            // the title.
            sale[0] = stored.getSale();
            for (com.fenvolio.propsbs.persist.PlanFinanciamientoDet d : stored.getDetails()) {
                rows.add(saleRow(String.valueOf(d.getNumber()), new java.text.SimpleDateFormat("dd/MM/yyyy").format(d.getDate()),
                        null, null, d.getPayment()));
            }
        });
        saleDocument("financing-plan-" + plan.getId(), true, 1, "Plan de pagos " + sale[0].getTicket(), sale[0],
                "Enganche: " + money(plan.getHitch()) + "   " + plan.getCuts() + " pagos", null, rows);
    }

    /** El estado de cuenta del cliente de la venta: sus ventas a credito por pagar y su saldo. */
    public void printCreditStatement(com.fenvolio.propsbs.persist.Venta sale) throws com.fenvolio.common.error.AppException {
        List<Map<String, ?>> rows = new ArrayList<>();
        // Each unpaid credit sale of the client becomes a row whose amount is its total minus what
        // has been paid.
        for (com.fenvolio.propsbs.persist.Venta v : com.fenvolio.propsbs.persist.Venta.findUnpaidCredit(sale.getClient())) {
            rows.add(saleRow(v.getTicket(), new java.text.SimpleDateFormat("dd/MM/yyyy").format(v.getDate()), null, null,
                    nz(v.getTotal()).subtract(nz(v.getPaidAmount()))));
        }
        saleDocument("credit-statement-" + sale.getId(), true, 1, "Estado de cuenta", sale, "Saldo del cliente", null, rows);
    }

    /** El recibo de un pago de la venta; la contraparte es el cliente (SaleContext). */
    public PrintJob printPayment(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago pago,
            com.fenvolio.propsbs.sale.SaleContext party) throws PrintException {
        // A party is used as the client only when it is a Cliente; otherwise the payment's stored
        // client appears.
        return createReceipt(print, ticket, copies, pago, party instanceof Cliente ? (Cliente) party : null);
    }

    /** La comanda (o carta) de bebidas de la venta. */
    public void printDrink(boolean letter, int copies, Integer drinkId) throws com.fenvolio.common.error.AppException {
        com.fenvolio.propsbs.persist.Venta sale = com.fenvolio.propsbs.persist.Bebida.findById(drinkId).getSale();
        saleDocument("drink-" + drinkId, true, copies, "Bebidas " + sale.getTicket(), sale, null, null, saleRows(sale));
    }

    /** Las etiquetas de las bebidas de la venta. */
    public void printDrinkLabels(boolean ticket, boolean print, int copies, Integer drinkId) throws com.fenvolio.common.error.AppException {
        printDrink(false, copies, drinkId);
    }

    /** La entrega en otra sucursal de mercancia de la venta. */
    public void printDelivery(com.fenvolio.propsbs.persist.Entrega delivery) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.persist.EntregaDet d : delivery.getDetails()) {
            rows.add(saleRow(d.getProduct().getCode(), d.getProduct().getName(), d.getQuantity(), null, null));
        }
        saleDocument("delivery-" + delivery.getId(), true, 1, "Entrega " + delivery.getId(), delivery.getSale(),
                "Entrega en: " + delivery.getDeliveryBranch(), null, rows);
    }

    /** La orden de entrega (embarque a domicilio) de la venta; la imprime si {@code print}. */
    public PrintJob deliver(boolean print, com.fenvolio.propsbs.persist.Embarque shipment) throws PrintException {
        com.fenvolio.propsbs.persist.Venta sale = sale(shipment.getSale().getId());
        return saleDocument("delivery-order-" + shipment.getId(), print, 1, "Orden de entrega " + sale.getTicket(), sale,
                "Entregar: " + (shipment.getDeliveryDate() == null ? "" : new java.text.SimpleDateFormat("dd/MM/yyyy").format(
                        shipment.getDeliveryDate())), shipment.getNote(), saleRows(sale));
    }

    /** Alias de {@link #deliver}: reimprime la orden de entrega de la venta. */
    public PrintJob printDeliveryOrder(boolean ticket, com.fenvolio.propsbs.persist.Embarque shipment) throws PrintException {
        if (shipment == null) {
            throw new PrintException("was not generated shipment");
        }
        // Reprinting always sends the order to the printer.
        return deliver(true, shipment);
    }

    private static com.fenvolio.propsbs.persist.Venta sale(Integer id) throws PrintException {
        try {
            com.fenvolio.propsbs.persist.Venta sale = com.fenvolio.propsbs.persist.Venta.findById(id);
            // A missing sale is reported as "document does not exist", not as a print failure.
            if (sale == null) {
                throw new PrintException("document does not exist");
            }
            return sale;
        } catch (PrintException ex) {
            // This rethrow keeps that message from being rewrapped as "cant print" below.
            throw ex;
        } catch (com.fenvolio.common.error.AppException ex) {
            throw new PrintException("cant print", ex);
        }
    }

    private static List<Map<String, ?>> saleRows(com.fenvolio.propsbs.persist.Venta sale) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        try {
            for (com.fenvolio.propsbs.persist.VentaDet d : com.fenvolio.propsbs.persist.VentaDet.findBySale(sale)) {
                // A detail comment, when present, is appended to the product name in parentheses.
                rows.add(saleRow(d.getProduct().getCode(), d.getProduct().getName() + (d.getComment() == null ? "" : " (" + d.getComment() + ")"),
                        d.getQuantity(), d.getUnitPrice(), d.getTotal()));
            }
        } catch (com.fenvolio.common.error.AppException ex) {
            throw new PrintException("cant print", ex);
        }
        return rows;
    }

    private static Map<String, ?> saleRow(String code, String name, BigDecimal quantity, BigDecimal price, BigDecimal amount) {
        Map<String, Object> row = productRow(code, name, quantity);
        row.put("PRICE", price);
        row.put("AMOUNT", amount);
        return row;
    }

    private static String condition(com.fenvolio.propsbs.persist.Venta sale) {
        // A sale without a condition is shown as the translation of "counted".
        return com.fenvolio.propsui.text.Inside.bundle.translate(sale.getCondition() == null ? "counted" : sale.getCondition())
                + "   " + com.fenvolio.propsui.text.Inside.bundle.translate(sale.getStatus())
                + (sale.getUser() == null ? "" : "   " + sale.getUser().getUserName());
    }

    private static PrintJob saleDocument(String job, boolean print, int copies, String title, com.fenvolio.propsbs.persist.Venta sale,
            String info, String note, List<Map<String, ?>> rows) throws PrintException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("TITLE", title);
        // The branch's header text is preferred, with its name as the fallback. Without a sale or
        // a branch, HEADER is null.
        parameters.put("HEADER", sale == null || sale.getBranch() == null ? null
                : sale.getBranch().getHeader() != null ? sale.getBranch().getHeader() : sale.getBranch().getName());
        parameters.put("DATE", sale == null ? null : sale.getDate());
        parameters.put("CLIENT", sale == null ? null : sale.getClientName());
        parameters.put("INFO", info);
        parameters.put("NOTE", note);
        // Copies below 1 turn printing off instead of failing; the job is still filled.
        return job(job, SALE_TICKET, parameters, new JRMapCollectionDataSource(rows), print && copies > 0, copies);
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static String money(BigDecimal value) {
        // This rounds half up to two decimals: 12.345 becomes "12.35", and null becomes "0.00".
        return nz(value).setScale(2, java.math.RoundingMode.HALF_UP).toString();
    }

    // ---- caja: cortes de caja y retiros (cashcut)

    static {
        // These also go into XML_REPORTS and are printed by print(Document) under these root tags.
        XML_REPORTS.put("detalle_de_corte", "/com/fenvolio/bspos/report/detalle_de_corte.jrxml");
        XML_REPORTS.put("partial", "/com/fenvolio/bspos/report/partial.jrxml");
    }

    /** El ticket del retiro de efectivo: numero, fecha, usuario, sucursal e importe. */
    public void printWithdrawal(com.fenvolio.propsbs.persist.RetiroParcial withdrawal) throws PrintException {
        cfdiJob("withdrawal-" + withdrawal.getId(), true, true, 1, "Retiro " + withdrawal.getId(),
                new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(withdrawal.getFecha()) + "\nUsuario: "
                + withdrawal.getUser() + "\nSucursal: " + withdrawal.getSucursal(), null,
                List.of(row("", "Retiro", "", withdrawal.getAmount())));
    }

    /** Alias de {@link #buildPrintJob(String, Map, String)}. */
    public PrintJob runReport(String filter, Map params, String reportFileName) {
        return buildPrintJob(filter, params, reportFileName);
    }

    // ---- ventas: estado de cuenta, solicitud de credito, anticipo

    /** Estado de cuenta de un cliente ({@code <dairyofcustomer><client ...><movement .../>}), en carta o en ticket. */
    public void print(boolean large, Document xml) throws PrintException {
        Element client = (Element) xml.getElementsByTagName("client").item(0);
        List<Map<String, ?>> rows = new ArrayList<>();
        BigDecimal balance = null;
        NodeList movements = xml.getElementsByTagName("movement");
        for (int i = 0; i < movements.getLength(); i++) {
            Element m = (Element) movements.item(i);
            // Each movement overwrites the balance, so the last movement's running balance becomes
            // the footer total; this relies on the document order. With no movements it stays
            // null, and the footer falls back to the template's sum.
            balance = new BigDecimal(m.getAttribute("balance"));
            rows.add(row(m.getAttribute("date"), m.getAttribute("type") + " " + m.getAttribute("trans"),
                    m.getAttribute("charge") + " / " + m.getAttribute("compost"), balance));
        }
        // el total del pie es el saldo final, no la suma de los saldos corridos
        cfdiJob("statement-" + client.getAttribute("name"), !large, true, 1, "Estado de cuenta", client.getAttribute("name")
                + "\n" + client.getAttribute("address") + "\n" + client.getAttribute("start") + " - " + client.getAttribute("end"),
                null, rows, balance);
    }

    /** La solicitud de credito del cliente con su aval familiar y sus referencias. */
    public void printCreditRequest(com.fenvolio.propsbs.persist.ClienteAval family, com.fenvolio.propsbs.persist.ClienteAval reference,
            com.fenvolio.propsbs.persist.ClienteAval referenceTwo, com.fenvolio.propsbs.persist.ClienteSolicitud request)
            throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        rows.add(row("Compra", request.getPeriod(), String.valueOf(request.getFinancingPlan()), request.getPurchase()));
        rows.add(row("Enganche", "", "", request.getHitch()));
        rows.add(row("Sueldo", request.getCompany(), request.getPost(), request.getSalary()));
        // Absent guarantors are skipped. A null phone prints as empty text.
        for (com.fenvolio.propsbs.persist.ClienteAval aval : java.util.Arrays.asList(family, reference, referenceTwo)) {
            if (aval != null) {
                rows.add(row(aval.getType(), aval.getName(), aval.getAddress() + " " + nz(aval.getPhone()), null));
            }
        }
        cfdiJob("credit-request-" + request.getId(), false, true, 1, "Solicitud de credito",
                new java.text.SimpleDateFormat("dd/MM/yyyy").format(request.getDate()) + "\nCURP: "
                + request.getCurp() + "\nEstado civil: " + request.getCivilStatus(), null, rows);
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    // ---- empeno: boletas
    /** El recibo de un pago de boleta (desempeno, refrendo, abono a capital, venta o apartado). */
    public PrintJob printBallotPayment(int copies, com.fenvolio.propsbs.persist.Boleta ballot, com.fenvolio.propsbs.persist.Pago pago)
            throws PrintException {
        return createReceipt(true, true, copies, pago, ballot.getClient());
    }

    public PrintJob printCountersignPayment(int copies, com.fenvolio.propsbs.persist.Boleta ballot,
            com.fenvolio.propsbs.persist.Boleta newBallot, com.fenvolio.propsbs.persist.Pago pago) throws PrintException {
        return printBallotPayment(copies, ballot, pago);
    }

    public PrintJob printCompostPayment(boolean print, boolean ticket, int copies, com.fenvolio.propsbs.persist.Pago pago,
            Cliente client) throws PrintException {
        return createReceipt(print, ticket, copies, pago, client);
    }

    public PrintJob printSalePayment(int copies, com.fenvolio.propsbs.persist.Venta sale, com.fenvolio.propsbs.persist.Pago pago)
            throws PrintException {
        return createReceipt(true, true, copies, pago, null);
    }

    public PrintJob printPayment(int copies, com.fenvolio.propsbs.persist.Pago pago) throws PrintException {
        return createReceipt(true, true, copies, pago, null);
    }

    /** La boleta de empeno: sus prendas con avaluo y prestamo. */
    public PrintJob printBallot(int copies, com.fenvolio.propsbs.persist.Boleta ballot) throws PrintException {
        List<Map<String, ?>> rows = new ArrayList<>();
        for (com.fenvolio.propsbs.persist.BoletaDet det : ballot.getDetails()) {
            rows.add(receiptRow(det.getDescription(), det.getLoan()));
        }
        Map<String, Object> parameters = new HashMap<>();
        // The pawn ticket reuses the payment receipt: the folio is the number, the loan is the
        // total, the expiry goes in the concept, and there is no cancellation.
        receiptParameters(parameters, ballot.getFolio(), ballot.getDate(), "Boleta " + ballot.getFolio(),
                ballot.getClient() == null ? null : ballot.getClient().getName(),
                "Vence " + new java.text.SimpleDateFormat("dd/MM/yyyy").format(ballot.getExpiration()), ballot.getLoan(), null);
        // This is set after receiptParameters, which never writes TITLE, so nothing overwrites it.
        parameters.put("TITLE", "Boleta de empeno " + ballot.getFolio());
        return receipt("ballot-" + ballot.getFolio(), true, copies, parameters, rows);
    }

    /** Las clausulas del contrato de empeno (texto del ajuste "ballot clauses"). */
    public PrintJob printClauses(int copies) throws PrintException {
        Map<String, Object> parameters = new HashMap<>();
        // The clauses text goes in the concept field. There are no rows, so only the header data
        // prints.
        receiptParameters(parameters, null, new java.util.Date(), "Clausulas", null,
                com.fenvolio.propsbs.context.AppContext.current.settings.getString("ballot clauses"), null, null);
        parameters.put("TITLE", "Clausulas del contrato de empeno");
        return receipt("clauses", true, copies, parameters, new ArrayList<>());
    }

    /** El ticket de la venta de contado. */
    public PrintJob printSaleTicket(boolean ticket, boolean print, int copies, Integer clientId, Integer saleId, BigDecimal total,
            String clientName) throws PrintException {
        return printSale(ticket, print, copies, null, saleId, null, null);
    }
}
