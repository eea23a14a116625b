package com.fenvolio.propsbs.prefs;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;

/**
 * Configuracion de la aplicacion, guardada por usuario del sistema operativo
 * (java.util.prefs). Todas las instancias leen y escriben el mismo almacen.
 */
public class UserPreferences {

    private final Preferences node;

    public UserPreferences() {
        // All instances made with this constructor share this node. Changing the path leaves the
        // settings already stored out of reach.
        this(Preferences.userRoot().node("com/fenvolio/bspos"));
    }

    public UserPreferences(Preferences node) {
        this.node = node;
    }

    public String get(String key) {
        return node.get(key, null);
    }

    public void put(String key, String value) {
        // Preferences.put rejects a null value, so null removes the key and later reads return
        // null.
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
        // Every write is flushed at once, so a value survives an abrupt exit of the application.
        flush();
    }

    public String getString(String key) {
        return get(key);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, is true; a missing key or any other text gives false.
        return Boolean.parseBoolean(get(key));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /** Boletas: se pueden mover entre ubicaciones (ballot2.BallotBrowser). */
    public boolean isLocationEnabled() {
        return getBoolean("location enabled");
    }

    /** Boletas: el cajero puede cambiar los periodos que cobra (ballot.BallotDialog). */
    public boolean isChargeDaysEditable() {
        return getBoolean("charge days editable");
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public void set(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        set(key, value);
    }

    public Integer getInteger(String key) {
        String value = get(key);
        try {
            // The text is trimmed, and unparsable text counts the same as a missing key. For
            // example " 3 " gives 3 and "3.0" gives null.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void setInteger(String key, Integer value) {
        put(key, value == null ? null : value.toString());
    }

    public BigDecimal getDecimal(String key) {
        String value = get(key);
        try {
            // The text is trimmed. "1.50" gives 1.50, while "1,5" cannot be parsed and gives null.
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void setDecimal(String key, BigDecimal value) {
        // Stored in plain form, so 1E+3 is written as "1000".
        put(key, value == null ? null : value.toPlainString());
    }

    /** El idioma guardado en "language" (por ejemplo "es" o "es_MX"), o null. */
    public Locale getLocale() {
        String language = get("language");
        if (language == null || language.isBlank()) {
            return null;
        }
        // forLanguageTag expects hyphens, so "es_MX" is turned into "es-MX" to keep its region.
        return Locale.forLanguageTag(language.trim().replace('_', '-'));
    }

    /** Los codigos de barras de balanza (con el peso dentro) se leen en la captura de productos. */
    public boolean isWeightBarcodeEnabled() {
        return isEnabled("weight barcode");
    }

    /** Los productos se muestran con su nombre extendido (nombre y descripcion). */
    public boolean isExtendedNameEnabled() {
        return isEnabled("extended name");
    }

    /** El usuario elige a mano el pedido y el lote de los que sale la mercancia (conversiones). */
    public boolean isManualSelection() {
        return isEnabled("manual selection");
    }

    /** Copias del ticket de un traspaso enviado ("transfer printer"; 0 no lo imprime). Sin valor, una. */
    public int getTransferPrinter() {
        Integer copies = getInteger("transfer printer");
        // A stored 0 is kept and prints nothing; only a missing or unparsable value gives one
        // copy.
        return copies == null ? 1 : copies;
    }

    // ------------------------------------------------------------------ cobro (payment2.PaymentDialog)

    /** Copias del ticket de una venta ("sale copies"). Sin valor, una. */
    public int getSaleCopies() {
        return copies("sale copies", 1);
    }

    /** Copias del ticket de un anticipo o abono en efectivo ("cash mode copies"). Sin valor, una. */
    public int getCashModeCopies() {
        return copies("cash mode copies", 1);
    }

    /** Copias del recibo de pago ("payment copies"). Sin valor, una. */
    public int getPaymentCopies() {
        return copies("payment copies", 1);
    }

    /** Copias de la comanda de bebidas (negocio restaurante, "drink copies"). Sin valor, ninguna. */
    public int getDrinkCopies() {
        return copies("drink copies", 0);
    }

    /** Copias de la comanda de cocina (negocio restaurante, "command copies"). Sin valor, ninguna. */
    public int getCommandCopies() {
        return copies("command copies", 0);
    }

    /** La terminal ofrece timbrar el complemento de pago al cobrar ("invoice payment enabled"). */
    public boolean isInvoicePaymentEnabled() {
        return isEnabled("invoice payment enabled");
    }

    /** La casilla de timbrar el complemento de pago empieza marcada ("invoice payment selected"). */
    public boolean isInvoicePaymentSelected() {
        return isEnabled("invoice payment selected");
    }

    /** Dias hacia atras en que se puede cancelar un pago ("cancel days"); null, sin limite. */
    public Integer getCancelDays() {
        return getInteger("cancel days");
    }

    /** Alias de {@link #getCancelDays()}. */
    public Integer getCancelDaysLimit() {
        return getCancelDays();
    }

    // ------------------------------------------------------------------ compras (purchase3.PurchaseFrame)

    /** Copias del ticket de una compra ("print copies"). Sin valor, una. */
    public int getPrintCopies() {
        return copies("print copies", 1);
    }

    /** La compra se imprime al guardarla ("print on save"). */
    public boolean isPrintOnSave() {
        return isEnabled("print on save");
    }

    /** Las ventanas de captura llevan la imagen de fondo del borde ("border image"). */
    public boolean isBorderImageEnabled() {
        // This is enabled only when the named file exists; a path to a missing file reads as
        // disabled.
        return getBorderImage() != null;
    }

    /** El color del borde de las ventanas de captura ("border color", #rrggbb); sin valor, gris. */
    public java.awt.Color getBorderColor() {
        String value = get("border color");
        try {
            // Color.decode reads the text as an integer, such as "#808080" or "0x808080". Text it
            // cannot parse falls back to gray, like a missing key.
            return value == null ? java.awt.Color.GRAY : java.awt.Color.decode(value.trim());
        } catch (NumberFormatException ex) {
            return java.awt.Color.GRAY;
        }
    }

    /** La imagen del borde, leida del archivo que nombra "border image"; null si no hay. */
    public java.awt.Image getBorderImage() {
        String file = get("border image");
        return file == null || !new java.io.File(file).isFile() ? null : java.awt.Toolkit.getDefaultToolkit().getImage(file);
    }

    // ------------------------------------------------------------------ pedidos (orderpanel, order/ui2)

    /** El monitor de pedidos deja editar un pedido al hacer clic en su texto ("edit orders"). */
    public boolean getEditOrders() {
        return isEnabled("edit orders");
    }

    /** Tiempo de espera de un pedido tras el que el monitor lo marca en amarillo ("warning time", hh:mm:ss); sin valor, 10 minutos. */
    public java.util.Date getWarningTime() {
        // Time.valueOf needs hh:mm:ss, so "00:10:00" is ten minutes. Any other format throws
        // IllegalArgumentException, which is not caught here.
        return java.sql.Time.valueOf(get("warning time") == null ? "00:10:00" : get("warning time"));
    }

    /** Tiempo de espera tras el que el monitor lo marca en rojo ("alert time", hh:mm:ss); sin valor, 20 minutos. */
    public java.util.Date getAlertTime() {
        return java.sql.Time.valueOf(get("alert time") == null ? "00:20:00" : get("alert time"));
    }

    /** Formato de impresion de los pedidos de la empresa de la sesion: ticket, letter o ask. */
    public String getPrintFormat() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        // With no company in the session the format is "ticket"; otherwise the company's own value
        // is returned as is.
        return company == null ? "ticket" : company.getOrderPrint();
    }

    // ------------------------------------------------------------------ pedidos de clientes (orders2)

    /** Las ventanas de venta capturan la cantidad de cada producto y la confirman con Enter ("search option"); sin valor, si. */
    public boolean getSearchOption() {
        // Only the exact text "false" turns this off. A missing key or any other text, including
        // "FALSE", leaves it on, unlike getBoolean.
        return !"false".equals(get("search option"));
    }

    /** En la venta tactil del restaurante se firma el mesero que toma el pedido ("select user"). */
    public boolean isUserSelectionRequired() {
        return isEnabled("select user");
    }

    /** Alias de {@link #getBorderColor()}. */
    public java.awt.Color getAccentColor() {
        return getBorderColor();
    }

    /** Impresoras de la terminal: de ventas, de barra, de cocina y de pedidos con barra y cocina ("... printer"). */
    public String getSalePrinter() {
        return get("sale printer");
    }

    public String getBarPrinter() {
        return get("bar printer");
    }

    public String getKitchenPrinter() {
        return get("kitchen printer");
    }

    public String getSplitPrinter() {
        return get("split printer");
    }

    /** Las impresoras de comandas (barra y cocina) de la terminal; null si no tiene. */
    public java.util.List<String> getPorts() {
        java.util.List<String> ports = new java.util.ArrayList<>();
        for (String port : new String[] {getBarPrinter(), getKitchenPrinter()}) {
            if (port != null) {
                ports.add(port);
            }
        }
        // An empty list is returned as null, so callers test for null. When both are set, the bar
        // printer comes first.
        return ports.isEmpty() ? null : ports;
    }

    // ------------------------------------------------------------------ rutas (routetree.RouteTreeCellRenderer)

    /** Dias entre compras de un cliente de ruta ("days until next sale"); pasados, esta atrasado. Sin valor, 7. */
    public int getDaysUntilNextSale() {
        return copies("days until next sale", 7);
    }

    // ---- venta de mostrador (sale.AbstractSaleFrame, sale.view, sale.ui)

    /** Copias del ticket de una venta de contado ("cash copies"). Sin valor, una. */
    public int getCashCopies() {
        return copies("cash copies", 1);
    }

    /** Copias del ticket de una venta a credito ("credit copies"). Sin valor, dos. */
    public int getCreditCopies() {
        return copies("credit copies", 2);
    }

    /** A credito se imprime un pagare por la venta ("credit document"). */
    public boolean isCreditDocumentEnabled() {
        return isEnabled("credit document");
    }

    /** Copias del pagare ("credit document copies"). Sin valor, ninguna. */
    public int getCreditDocumentCopies() {
        return copies("credit document copies", 0);
    }

    /** La venta da cupones por cada "coupon amount" pesos de compra ("coupons"). */
    public boolean isCouponEnabled() {
        return isEnabled("coupons");
    }

    /** Importe de compra por cupon ("coupon amount"); null, sin cupones. */
    public Integer getCouponAmount() {
        Integer amount = getInteger("coupon amount");
        // Zero or a negative amount counts as not set.
        return amount == null || amount <= 0 ? null : amount;
    }

    /** Copias de las etiquetas de bebidas ("drink label copies"). Sin valor, una. */
    public int getDrinkLabelCopies() {
        return copies("drink label copies", 1);
    }

    /** El ticket sale al guardar la venta en modo caja, en vez de mandarse a la caja ("direct print"). */
    public boolean isDirectPrint() {
        return isEnabled("direct print");
    }

    /** Al cambiar la condicion de pago se termina el pedido de la venta ("end order on condition change"). */
    public boolean isEndOrderOnConditionChange() {
        return isEnabled("end order on condition change");
    }

    /** Las ventas a credito se facturan siempre ("invoice credit sales"). */
    public boolean isInvoiceForcedOnCredit() {
        return isEnabled("invoice credit sales");
    }

    /** Cada producto vendido pide el pedido y el lote de los que sale ("lot selection"). */
    public boolean isLotSelectionRequired() {
        return isEnabled("lot selection");
    }

    /** El color del borde de la venta ("sale color", #rrggbb); sin valor, el de las ventanas de captura. */
    public java.awt.Color getSaleColor() {
        String value = get("sale color");
        try {
            // This falls back to the border color, which itself falls back to gray.
            return value == null ? getBorderColor() : java.awt.Color.decode(value.trim());
        } catch (NumberFormatException ex) {
            return getBorderColor();
        }
    }

    /** El RFC con que factura la terminal (el de la facturacion, "billing rfc"); null, se elige en cada venta. */
    public com.fenvolio.propsbs.persist.Rfcs getDefaultRfc() throws AppException {
        return new com.fenvolio.propsbs.billing.RfcSettings().getRfc();
    }

    /** La lista de precios de las ventas de contado ("cash price list", id); null si no hay (o no se pudo leer). */
    public ListaDePrecio getCashPriceList() {
        return find(ListaDePrecio.class, "cash price list");
    }

    /** El plan de financiamiento fijo de las ventas a credito ("financing plan", id); null, se elige. */
    public com.fenvolio.propsbs.persist.CatPlanFinanciamiento getDefaultFinancingPlan() {
        return find(com.fenvolio.propsbs.persist.CatPlanFinanciamiento.class, "financing plan");
    }

    /** La entidad cuyo id guarda la configuracion; null si no hay o no se pudo leer (queda en la bitacora). */
    private <T> T find(Class<T> type, String key) {
        // A missing or unparsable id means no entity, without touching the database.
        Integer id = getInteger(key);
        if (id == null) {
            return null;
        }
        try {
            // A new EntityManager is used for each call and closed in finally, so the returned
            // entity is detached.
            jakarta.persistence.EntityManager em = com.fenvolio.propsbs.context.AppContext.persistence.getFactory().createEntityManager();
            try {
                return em.find(type, id);
            } finally {
                em.close();
            }
        } catch (RuntimeException ex) {
            // Persistence failures are logged and return null, so callers see the same result as
            // an unset key.
            java.util.logging.Logger.getGlobal().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
            return null;
        }
    }

    /** Tiempo tras el que el monitor de ventas marca en rojo una venta abierta: el de "alert time". */
    public java.util.Date getLimitTime() {
        return getAlertTime();
    }

    /** Formato de la orden de entrega ("delivery order format": ticket, letter o ask); sin valor, ticket. */
    public String getDeliveryOrderFormat() {
        return get("delivery order format") == null ? "ticket" : get("delivery order format");
    }

    /** Dias tras la venta en que se aceptan devoluciones: los de la empresa; null, sin limite. */
    public Integer getRefundDays() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        return company == null ? null : company.getReturnValidityDays();
    }

    /** Las ventas muestran los productos con su nombre extendido (descriptionMode de la sesion). */
    public boolean isActive() {
        return isExtendedNameEnabled();
    }

    /** Decimales de las cantidades (quantityFormat de la sesion): los de la empresa; sin empresa, dos. */
    public int getDecimals() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        // A company with no quantity decimals set also gives two.
        return company == null || company.getQuantityDecimals() == null ? 2 : company.getQuantityDecimals();
    }

    /**
     * Used for any small count with a default, not only copies. A stored 0 is kept, and unparsable
     * text gives the default.
     */
    private int copies(String key, int none) {
        Integer copies = getInteger(key);
        return copies == null ? none : copies;
    }

    /**
     * La lista de precios predeterminada de la terminal: la activa cuyo id guarda "default price list" o, si no
     * hay, la lista predeterminada del sistema ({@link ListaDePrecio#getDefault()}). Null si no hay listas.
     */
    public ListaDePrecio getDefaultPriceList() throws AppException {
        // An id that matches no list returned by findAll falls through to the system default.
        Integer id = getInteger("default price list");
        if (id != null) {
            for (ListaDePrecio list : ListaDePrecio.findAll()) {
                if (id.equals(list.getId())) {
                    return list;
                }
            }
        }
        return ListaDePrecio.getDefault();
    }

    // ------------------------------------------------------------------ apartados y cotizaciones (checkout, quotation)

    /** Dias de vigencia de un apartado nuevo: los de la empresa de la sesion; sin empresa, 30. */
    public int getLayawayDays() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        return company == null || company.getSeparateValidityDays() == null ? 30 : company.getSeparateValidityDays();
    }

    /** Alias de {@link #usesPaymentPlans()}: las cotizaciones llevan plan de financiamiento. */
    public boolean isFinancingEnabled() {
        return usesPaymentPlans();
    }

    /** Alias de {@link #getSearchOption()}. */
    public boolean getSearchFields() {
        return getSearchOption();
    }

    /** Los apartados llevan plan de pagos (la empresa genera planes de financiamiento). */
    public boolean usesPaymentPlans() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        return company != null && company.isGenerateFinancingPlan();
    }

    /** El apartado exige su enganche minimo (el de la empresa). */
    public boolean requiresMinimumPayment() {
        com.fenvolio.propsbs.persist.Empresa company = com.fenvolio.propsbs.context.AppContext.current.company;
        return company != null && company.isMandatorySeparateHitch();
    }

    /** Dias de vigencia de una cotizacion ("quot validity days"); sin valor, 7. */
    public int getQuotValidityDays() {
        return copies("quot validity days", 7);
    }

    // ------------------------------------------------------------------ ventas (payment.SaleWindow, ad/weighing)

    /** La venta muestra la casilla "imprimir precio" ("print price option"). */
    public boolean isCommentVisible() {
        return isEnabled("print price option");
    }

    /** El periodo de pago que la venta propone (week, biweek, month: "default period"); null, ninguno. */
    public String getDefaultPeriod() {
        return get("default period");
    }

    /** Alias de {@link #isBorderImageEnabled()}. */
    public boolean hasFormImage() {
        return isBorderImageEnabled();
    }

    /** Alias de {@link #getBorderImage()}. */
    public java.awt.Image getFormImage() {
        return getBorderImage();
    }

    /** Al pesar un producto sin precio se pide el precio ("ask missing price"). */
    public boolean askMissingPrice() {
        return isEnabled("ask missing price");
    }

    /**
     * A backing-store failure is not reported, so put never throws for it.
     */
    private void flush() {
        try {
            node.flush();
        } catch (BackingStoreException ex) {
            // se guarda en el siguiente flush del sistema
        }
    }

    // ---- apartados (checkout)

    private static com.fenvolio.propsbs.persist.Empresa company() {
        // The company is read on every call, so these values follow a change of company in the
        // session.
        return com.fenvolio.propsbs.context.AppContext.current.company;
    }

    /** Porcentaje de enganche de apartado de la empresa. */
    public BigDecimal getSeparatePercentage() {
        return company() == null ? null : company().getSeparateHitch();
    }

    public String getSeparatePrintFormat() {
        return company() == null ? "ticket" : company().getSeparatePrint();
    }

    public String getSalePrintFormat() {
        return company() == null ? "ticket" : company().getSalePrint();
    }

    public boolean isDeliveryOrderEnabled() {
        return company() != null && company().isGenerateDeliveryOrder();
    }

    /** Tasa de impuesto de la sucursal de la sesion. */
    public BigDecimal getTaxRate() {
        // A branch must be set in the session; unlike the company lookups, there is no null check
        // here.
        return com.fenvolio.propsbs.context.AppContext.current.branch.getTaxRate();
    }
}
