package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.logic.UnitFilter;
import com.fenvolio.propsbs.pricing.PriceListItem;
import com.fenvolio.propsbs.pricing.PriceListRow;
import com.fenvolio.propsbs.stock.StockEntry;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

/**
 * Precio de un producto en una lista de precios (general o de una sucursal), con tres
 * escalones de descuento por cantidad (desde, importe, porcentaje).
 */
@Entity
@Table(name = "lista_de_precio_det")
public class ListaDePrecioDet implements Serializable, PriceListItem, PriceListRow {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @ManyToOne
    @JoinColumn(name = "producto_id")
    private Producto producto;

    /** Sucursal en que aplica; null para todas */
    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /** Incremento en importe sobre el costo */
    @Column(name = "importe")
    private BigDecimal importe;

    /** Incremento en porcentaje sobre el costo */
    @Column(name = "porcentaje")
    private BigDecimal porcentaje;

    @Column(name = "precio_fijo")
    private BigDecimal precioFijo;

    /** Cantidad desde la que aplica el descuento */
    @Column(name = "descuento_desde")
    private BigDecimal descuentoDesde;

    @Column(name = "descuento_importe")
    private BigDecimal descuentoImporte;

    @Column(name = "descuento_porcentaje")
    private BigDecimal descuentoPorcentaje;

    @Column(name = "descuento_desde2")
    private BigDecimal descuentoDesde2;

    @Column(name = "descuento_importe2")
    private BigDecimal descuentoImporte2;

    @Column(name = "descuento_porcentaje2")
    private BigDecimal descuentoPorcentaje2;

    @Column(name = "descuento_desde3")
    private BigDecimal descuentoDesde3;

    @Column(name = "descuento_importe3")
    private BigDecimal descuentoImporte3;

    @Column(name = "descuento_porcentaje3")
    private BigDecimal descuentoPorcentaje3;

    /** Precio de costo y precio base del producto (producto_precio), leidos al pedirlos */
    @Transient
    private BigDecimal costo;

    @Transient
    private BigDecimal precioBase;

    @Transient
    private Integer surtido;

    @Transient
    private boolean surtidoLeido;

    public Integer getId() {
        return id;
    }

    public Producto getProduct() {
        return producto;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public BigDecimal getIncreaseAmount() {
        return importe;
    }

    public BigDecimal getPercentage() {
        return porcentaje;
    }

    public BigDecimal getIncreasePercentage() {
        return porcentaje;
    }

    public BigDecimal getFixedPrice() {
        return precioFijo;
    }

    public BigDecimal getDiscountFrom() {
        return descuentoDesde;
    }

    public BigDecimal getDiscountAmount() {
        return descuentoImporte;
    }

    public BigDecimal getDiscountPercentage() {
        return descuentoPorcentaje;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    @Override
    public Integer getDetailId() {
        return id;
    }

    @Override
    public Integer getProductId() {
        return producto == null ? null : producto.getId();
    }

    @Override
    public String getCode() {
        return producto == null ? null : producto.getCode();
    }

    @Override
    public String getProductKey() {
        return getCode();
    }

    @Override
    public String getName() {
        return producto == null ? null : producto.getName();
    }

    @Override
    public String getDescription() {
        return producto == null ? null : producto.getDescription();
    }

    @Override
    public String getUnit() {
        return producto == null || producto.getUnitName() == null ? "" : producto.getUnitName();
    }

    @Override
    public String getUnitOfMeasure() {
        return getUnit();
    }

    @Override
    public byte[] getImage() {
        return producto == null ? null : producto.getImage();
    }

    @Override
    public boolean isPackage() {
        return producto != null && producto.isPackage();
    }

    @Override
    public Departamento getDepartment() {
        return producto == null ? null : producto.getDepartment();
    }

    /** Piezas del empaque del proveedor: el factor de conversion en que el producto es el hijo. */
    @Override
    public Integer getSupplierQuantity() {
        if (!surtidoLeido && producto != null) {
            try {
                Factor factor = Factor.findByChild(producto);
                surtido = factor == null || factor.getFactor() == null ? null : factor.getFactor().intValue();
            } catch (AppException ex) {
                surtido = null;
            }
            surtidoLeido = true;
        }
        return surtido;
    }

    @Override
    public Integer getAssortment() {
        return getSupplierQuantity();
    }

    private void loadProductPrice() {
        if (precioBase != null || producto == null) {
            return;
        }
        ProductoPrecio price = null;
        try {
            price = ProductoPrecio.findByProduct(producto);
        } catch (AppException ex) {
            // sin producto_precio el costo y el precio base son cero
        }
        costo = price == null || price.getCost() == null ? BigDecimal.ZERO : price.getCost();
        precioBase = price == null || price.getBasePrice() == null ? costo : price.getBasePrice();
    }

    @Override
    public BigDecimal getCost() {
        loadProductPrice();
        return costo == null ? BigDecimal.ZERO : costo;
    }

    @Override
    public void setCost(BigDecimal cost) {
        loadProductPrice();
        this.costo = cost;
    }

    @Override
    public BigDecimal getBasePrice() {
        loadProductPrice();
        return precioBase == null ? BigDecimal.ZERO : precioBase;
    }

    @Override
    public void setBasePrice(BigDecimal basePrice) {
        loadProductPrice();
        this.precioBase = basePrice;
    }

    @Override
    public void setFixedPrice(BigDecimal precioFijo) {
        this.precioFijo = precioFijo;
    }

    @Override
    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    @Override
    public void setPercentage(BigDecimal porcentaje) {
        this.porcentaje = porcentaje;
    }

    @Override
    public void setDiscountAmount(BigDecimal descuentoImporte) {
        this.descuentoImporte = descuentoImporte;
    }

    @Override
    public BigDecimal getFromQuantity1() {
        return descuentoDesde;
    }

    @Override
    public void setFromQuantity1(BigDecimal quantity) {
        this.descuentoDesde = quantity;
    }

    @Override
    public BigDecimal getDiscountAmount1() {
        return descuentoImporte;
    }

    @Override
    public void setDiscountAmount1(BigDecimal amount) {
        this.descuentoImporte = amount;
    }

    @Override
    public BigDecimal getDiscountPercentage1() {
        return descuentoPorcentaje;
    }

    @Override
    public void setDiscountPercentage1(BigDecimal percentage) {
        this.descuentoPorcentaje = percentage;
    }

    @Override
    public BigDecimal getFromQuantity2() {
        return descuentoDesde2;
    }

    @Override
    public void setFromQuantity2(BigDecimal quantity) {
        this.descuentoDesde2 = quantity;
    }

    @Override
    public BigDecimal getDiscountAmount2() {
        return descuentoImporte2;
    }

    @Override
    public void setDiscountAmount2(BigDecimal amount) {
        this.descuentoImporte2 = amount;
    }

    @Override
    public BigDecimal getDiscountPercentage2() {
        return descuentoPorcentaje2;
    }

    @Override
    public void setDiscountPercentage2(BigDecimal percentage) {
        this.descuentoPorcentaje2 = percentage;
    }

    @Override
    public BigDecimal getFromQuantity3() {
        return descuentoDesde3;
    }

    @Override
    public void setFromQuantity3(BigDecimal quantity) {
        this.descuentoDesde3 = quantity;
    }

    @Override
    public BigDecimal getDiscountAmount3() {
        return descuentoImporte3;
    }

    @Override
    public void setDiscountAmount3(BigDecimal amount) {
        this.descuentoImporte3 = amount;
    }

    @Override
    public BigDecimal getDiscountPercentage3() {
        return descuentoPorcentaje3;
    }

    @Override
    public void setDiscountPercentage3(BigDecimal percentage) {
        this.descuentoPorcentaje3 = percentage;
    }

    /** El precio base quedo por debajo del costo. */
    @Override
    public boolean isAlerted() {
        return getBasePrice().compareTo(getCost()) < 0;
    }

    /** Tiene precio fijo o descuento por cantidad. */
    @Override
    public boolean isHighlighted() {
        return precioFijo != null || positive(descuentoImporte) || positive(descuentoPorcentaje)
                || positive(descuentoImporte2) || positive(descuentoPorcentaje2)
                || positive(descuentoImporte3) || positive(descuentoPorcentaje3);
    }

    private static boolean positive(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    private static final String APPLIES = " d.listaDePrecio = ?1 AND (d.sucursal IS NULL OR d.sucursal = ?2)";

    /**
     * Un precio por producto: el de la sucursal si lo tiene, si no el general.
     * Las filas llegan ordenadas por producto.
     */
    private static List<ListaDePrecioDet> oneByProduct(List<ListaDePrecioDet> rows) {
        java.util.Map<Integer, ListaDePrecioDet> byProduct = new java.util.LinkedHashMap<>();
        for (ListaDePrecioDet row : rows) {
            Integer key = row.producto == null ? null : row.producto.getId();
            ListaDePrecioDet kept = byProduct.get(key);
            if (kept == null || (kept.sucursal == null && row.sucursal != null)) {
                byProduct.put(key, row);
            }
        }
        return new java.util.ArrayList<>(byProduct.values());
    }

    public static ListaDePrecioDet findById(Integer id) throws AppException {
        return EntityQueries.find(ListaDePrecioDet.class, id);
    }

    /** El precio general (de todas las sucursales) del producto en la lista, o null. */
    public static ListaDePrecioDet find(Producto product, ListaDePrecio list) throws AppException {
        return EntityQueries.first(ListaDePrecioDet.class, "SELECT d FROM ListaDePrecioDet d LEFT JOIN d.sucursal s"
                + " WHERE d.producto = ?1 AND d.listaDePrecio = ?2 AND s IS NULL ORDER BY s.id NULLS FIRST, d.id", product, list);
    }

    /**
     * El precio del producto en la lista para la sucursal (el de la sucursal o el
     * general); si no tiene, uno nuevo sin guardar, sin incrementos ni descuentos.
     */
    public static ListaDePrecioDet findByProduct(Producto product, ListaDePrecio list, Sucursal branch) throws AppException {
        // con el LEFT JOIN, la condicion de sucursal va sobre s (d.sucursal IS NULL no encuentra los generales)
        ListaDePrecioDet found = EntityQueries.first(ListaDePrecioDet.class, "SELECT d FROM ListaDePrecioDet d LEFT JOIN d.sucursal s"
                + " WHERE d.listaDePrecio = ?1 AND (s IS NULL OR s = ?2) AND d.producto = ?3 ORDER BY s.id NULLS LAST, d.id",
                list, branch, product);
        if (found == null) {
            found = new ListaDePrecioDet();
            found.listaDePrecio = list;
            found.producto = product;
        }
        return found;
    }

    /** Los precios de la lista para la sucursal que tienen descuento. */
    public static List<ListaDePrecioDet> findPromotional(ListaDePrecio list, Sucursal branch) throws AppException {
        List<ListaDePrecioDet> rows = oneByProduct(EntityQueries.list(ListaDePrecioDet.class, "SELECT d FROM ListaDePrecioDet d WHERE"
                + APPLIES + " ORDER BY d.producto.id", list, branch));
        rows.removeIf(d -> !positive(d.descuentoImporte) && !positive(d.descuentoPorcentaje));
        return rows;
    }

    /** Los precios de la lista para la sucursal que tienen precio fijo. */
    public static List<ListaDePrecioDet> findFixedPrices(ListaDePrecio list, Sucursal branch) throws AppException {
        List<ListaDePrecioDet> rows = oneByProduct(EntityQueries.list(ListaDePrecioDet.class, "SELECT d FROM ListaDePrecioDet d WHERE"
                + APPLIES + " ORDER BY d.producto.id", list, branch));
        rows.removeIf(d -> d.precioFijo == null);
        return rows;
    }

    /**
     * Los precios de la lista para la sucursal de los productos activos de la categoria (de
     * todas si es null): todas las presentaciones, solo las unidades o solo los paquetes; con
     * inInventory, solo los productos con existencia en la sucursal. Por nombre del producto.
     */
    public static List<ListaDePrecioDet> findByCategory(UnitFilter mode, Categoria category, ListaDePrecio list, Sucursal branch,
            boolean inInventory) throws AppException {
        String sql = "SELECT d.* FROM lista_de_precio_det d JOIN producto p ON p.id = d.producto_id"
                + " WHERE d.lista_de_precio_id = ?1 AND (d.sucursal_id IS NULL OR d.sucursal_id = ?2)"
                + " AND p.estatus"
                + (category == null ? "" : " AND p.categoria_id = ?3");
        if (mode == UnitFilter.UNITS) {
            sql += " AND COALESCE(p.tipo, '') <> '" + Producto.PACKAGE + "'";
        } else if (mode == UnitFilter.PACKAGES) {
            sql += " AND p.tipo = '" + Producto.PACKAGE + "'";
        }
        if (inInventory) {
            sql += " AND (SELECT COALESCE(SUM(i.cantidad), 0) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                    + " WHERE i.producto_id = p.id AND a.sucursal_id = ?2) > 0";
        }
        sql += " ORDER BY p.nombre, d.producto_id, d.sucursal_id NULLS LAST";
        if (category == null) {
            return oneByProduct(EntityQueries.nativeList(ListaDePrecioDet.class, sql, list.getId(), branch.getId()));
        }
        return oneByProduct(EntityQueries.nativeList(ListaDePrecioDet.class, sql, list.getId(), branch.getId(), category.getId()));
    }

    /**
     * El precio en la lista para la sucursal de cada producto activo del departamento (ver
     * {@link #findByProduct}: los que no tienen, uno nuevo sin guardar). Por nombre del producto.
     */
    public static List<ListaDePrecioDet> findByDepartment(Departamento department, ListaDePrecio list, Sucursal branch)
            throws AppException {
        List<ListaDePrecioDet> result = new ArrayList<>();
        for (Producto product : EntityQueries.list(Producto.class, "SELECT p FROM Producto p WHERE p.departamento = ?1"
                + " AND p.estatus = TRUE ORDER BY p.nombre", department)) {
            result.add(findByProduct(product, list, branch));
        }
        return result;
    }

    /** Los precios de la lista para la sucursal de los productos de la venta. */
    public static List<ListaDePrecioDet> findBySale(Venta sale, ListaDePrecio list, Sucursal branch) throws AppException {
        return oneByProduct(EntityQueries.nativeList(ListaDePrecioDet.class, "SELECT d.* FROM lista_de_precio_det d"
                + " WHERE d.lista_de_precio_id = ?1 AND (d.sucursal_id IS NULL OR d.sucursal_id = ?2)"
                + " AND d.producto_id IN (SELECT v.producto_id FROM venta_det v WHERE v.venta_id = ?3)"
                + " ORDER BY d.producto_id, d.sucursal_id NULLS LAST", list.getId(), branch.getId(), sale.getId()));
    }

    /** Los precios de la lista para la sucursal de los productos del pedido de compra. */
    public static List<PriceListItem> findByPurchaseOrder(PedidoDeCompra order, ListaDePrecio list, Sucursal branch)
            throws AppException {
        return new ArrayList<PriceListItem>(oneByProduct(EntityQueries.list(ListaDePrecioDet.class, "SELECT d FROM ListaDePrecioDet d WHERE" + APPLIES
                + " AND d.producto IN (SELECT p.producto FROM PedidoDeCompraDet p WHERE p.pedidoDeCompra = ?3)"
                + " ORDER BY d.producto.id", list, branch, order)));
    }

    /**
     * Productos activos de la lista de precios que aplica en la sucursal (?1 lista, ?2 sucursal)
     * que cumplen la condicion dada sobre el producto P, con su existencia en los almacenes de la
     * sucursal y en los de las demas, su unidad y su ubicacion en la sucursal. Por nombre.
     */
    private static List<StockEntry> stockEntries(String condition, Object... params) throws AppException {
        String sql = "SELECT P.id, P.clave, P.nombre, U.nombre,"
                + " (SELECT MIN(u.nombre) FROM producto_ubicacion pu JOIN ubicacion u ON u.id = pu.ubicacion_id"
                + "  WHERE pu.producto_id = P.id AND u.sucursal_id = ?2),"
                + " (SELECT SUM(i.cantidad) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                + "  WHERE i.producto_id = P.id AND a.sucursal_id = ?2),"
                + " (SELECT SUM(i.cantidad) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                + "  WHERE i.producto_id = P.id AND a.sucursal_id <> ?2),"
                + " P.imagen"
                + " FROM producto P LEFT JOIN unidad_m U ON U.id = P.unidad_m_id"
                + " WHERE P.estatus"
                + " AND EXISTS (SELECT 1 FROM lista_de_precio_det d WHERE d.producto_id = P.id"
                + "  AND d.lista_de_precio_id = ?1 AND (d.sucursal_id IS NULL OR d.sucursal_id = ?2))"
                + " AND " + condition + " ORDER BY P.nombre";
        List<StockEntry> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql, params)) {
            result.add(new StockEntry(((Number) r[0]).intValue(), (String) r[1], (String) r[2], (String) r[3], (String) r[4],
                    EntityQueries.toDecimal(r[5]), EntityQueries.toDecimal(r[6]), (byte[]) r[7]));
        }
        return result;
    }

    /**
     * Buscador de existencias: productos de la lista con la descripcion (patron LIKE, o null
     * para cualquiera), el codigo o nombre (patron LIKE) y la ubicacion en la sucursal (patron LIKE,
     * o null) dados; con onlyInStock, solo los que tienen existencia en la sucursal.
     */
    public static List<StockEntry> findStock(boolean onlyInStock, String description, String text, String location,
            ListaDePrecio list, Sucursal branch) throws AppException {
        if (list == null || branch == null) {
            return new ArrayList<>();
        }
        String pattern = text == null ? "%" : text.toUpperCase();
        String condition = "(UPPER(P.clave) LIKE ?3 OR UPPER(P.nombre) LIKE ?3)";
        if (onlyInStock) {
            condition += " AND (SELECT COALESCE(SUM(i.cantidad), 0) FROM inventario i JOIN almacen a ON a.id = i.almacen_id"
                    + " WHERE i.producto_id = P.id AND a.sucursal_id = ?2) > 0";
        }
        List<Object> params = new ArrayList<>(List.of(list.getId(), branch.getId(), pattern));
        if (description != null) {
            params.add(description.toUpperCase());
            condition += " AND UPPER(P.descripcion) LIKE ?" + params.size();
        }
        if (location != null) {
            params.add(location.toUpperCase());
            condition += " AND EXISTS (SELECT 1 FROM producto_ubicacion pu JOIN ubicacion u ON u.id = pu.ubicacion_id"
                    + " WHERE pu.producto_id = P.id AND u.sucursal_id = ?2 AND UPPER(u.nombre) LIKE ?" + params.size() + ")";
        }
        return stockEntries(condition, params.toArray());
    }

    /** Las presentaciones del producto con precio en la lista: el producto y los paquetes que lo contienen. */
    public static List<StockEntry> findPrices(Producto product, ListaDePrecio list, Sucursal branch) throws AppException {
        if (product == null || list == null || branch == null) {
            return new ArrayList<>();
        }
        return stockEntries("(P.id = ?3 OR P.id IN (SELECT pp.paquete_id FROM producto_paquete pp WHERE pp.producto_id = ?3))",
                list.getId(), branch.getId(), product.getId());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListaDePrecioDet && id != null && id.equals(((ListaDePrecioDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return producto == null ? "#" + id : producto.getName();
    }
}
