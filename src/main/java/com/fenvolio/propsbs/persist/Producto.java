package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.prefs.UserPreferences;
import com.fenvolio.propsbs.kind.ProductKind;
import com.fenvolio.propsbs.logic.BarcodeType;
import com.fenvolio.propsbs.service.ProductUtility;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Producto. tipo: "product", "conditioning", "manufacturing" (con existencia), "service", "package"; estatus verdadero si esta activo. */
@Entity
@Table(name = "producto")
@NamedQueries({
    @NamedQuery(name = "Producto.findById", query = "SELECT p FROM Producto p WHERE p.id = :id"),
    @NamedQuery(name = "Producto.findByNombreLike", query = "SELECT p FROM Producto p WHERE UPPER(p.nombre) LIKE UPPER(:nombre) ORDER BY p.nombre")
})
public class Producto implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "clave")
    private String codigo;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "tipo")
    private String tipo;

    // New products start active. The field is a primitive, so it is never null in memory.
    @Column(name = "estatus")
    private boolean estatus = true;

    @ManyToOne
    @JoinColumn(name = "categoria_id")
    private Categoria categoria;

    @ManyToOne
    @JoinColumn(name = "departamento_id")
    private Departamento departamento;

    @ManyToOne
    @JoinColumn(name = "unidad_m_id")
    private UnidadM unidadM;

    @ManyToOne
    @JoinColumn(name = "cat_sat_producto_id")
    private CatSatProducto catSatProducto;

    @Column(name = "costo_fijo")
    private BigDecimal costoFijo;

    @Column(name = "imagen")
    private byte[] imagen;

    @Column(name = "granel")
    private boolean granel;

    @Column(name = "divisible")
    private boolean divisible;

    @Column(name = "gravado")
    private boolean gravado;

    @Column(name = "impuesto_especial")
    private BigDecimal impuestoEspecial;

    @Column(name = "permite_bajo_costo")
    private boolean permiteBajoCosto;

    @Column(name = "sin_inventario")
    private boolean sinInventario;

    /** Simbologia de las etiquetas del producto; NONE si no se le imprimen etiquetas */
    @Column(name = "tipo_codigo_barras")
    @Enumerated(EnumType.STRING)
    private BarcodeType tipoCodigoBarras = BarcodeType.CODE128;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return codigo;
    }

    // getCode, getCodigo and getKey all return the clave column.
    public String getCodigo() {
        return codigo;
    }

    public String getKey() {
        return codigo;
    }

    public void setCode(String codigo) {
        this.codigo = codigo;
    }

    public String getName() {
        return nombre;
    }

    /** Alias de {@link #getName()}. */
    public String getLabel() {
        return nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDisplayName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    /** El nombre con la descripcion, para la configuracion de nombre extendido. */
    public String getExtendedName(UserPreferences settings) {
        // A null or blank description gives the name alone. Otherwise the two are joined by one
        // space, so "Tornillo" and "3/8" give "Tornillo 3/8".
        return descripcion == null || descripcion.isBlank() ? nombre : nombre + " " + descripcion;
    }

    public String getDescription() {
        return descripcion;
    }

    /** Alias de {@link #getExtendedName}: el nombre que muestran las ventas con nombre extendido. */
    public String getDescription(UserPreferences mode) {
        return getExtendedName(mode);
    }

    public void setDescription(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getType() {
        return tipo;
    }

    public void setType(String tipo) {
        this.tipo = tipo;
    }

    public Boolean getStatus() {
        return estatus;
    }

    public void setStatus(Boolean estatus) {
        this.estatus = estatus;
    }

    /** Activa o desactiva el producto. */
    public void setActive(boolean active) {
        this.estatus = active;
    }

    public Categoria getCategory() {
        return categoria;
    }

    public void setCategory(Categoria categoria) {
        this.categoria = categoria;
    }

    public Departamento getDepartment() {
        return departamento;
    }

    public void setDepartment(Departamento departamento) {
        this.departamento = departamento;
    }

    public UnidadM getUnit() {
        return unidadM;
    }

    public void setUnit(UnidadM unidadM) {
        this.unidadM = unidadM;
    }

    public CatSatProducto getSatCode() {
        return catSatProducto;
    }

    public void setSatCode(CatSatProducto catSatProducto) {
        this.catSatProducto = catSatProducto;
    }

    public BigDecimal getFixedCost() {
        return costoFijo;
    }

    public void setFixedCost(BigDecimal costoFijo) {
        this.costoFijo = costoFijo;
    }

    public byte[] getImage() {
        return imagen;
    }

    public void setImage(byte[] imagen) {
        this.imagen = imagen;
    }

    public boolean isBulk() {
        return granel;
    }

    public void setBulk(boolean granel) {
        this.granel = granel;
    }

    public boolean isDivisible() {
        return divisible;
    }

    public void setDivisible(boolean divisible) {
        this.divisible = divisible;
    }

    public boolean allowsFraction() {
        return divisible;
    }

    public boolean isTaxed() {
        return gravado;
    }

    public void setTaxed(boolean gravado) {
        this.gravado = gravado;
    }

    public BigDecimal getSpecialTax() {
        return impuestoEspecial;
    }

    public void setSpecialTax(BigDecimal impuestoEspecial) {
        this.impuestoEspecial = impuestoEspecial;
    }

    public boolean allowsBelowCost() {
        return permiteBajoCosto;
    }

    public boolean isWithoutInventory() {
        return sinInventario;
    }

    // These are values of the tipo column. PACKAGE is also visible to the other classes of this
    // package.
    private static final String PRODUCT = "product";
    private static final String CONDITIONING = "conditioning";
    private static final String MANUFACTURING = "manufacturing";
    static final String PACKAGE = "package";

    /** Tipo de los productos que se venden pieza por pieza, cada una con su numero de serie */
    private static final String SERIAL = "serial";

    /** Como se captura el producto en una venta. */
    public ProductKind getKind() {
        // Only "serial" products are captured piece by piece. Every other type, null included, is
        // STANDARD.
        return SERIAL.equals(tipo) ? ProductKind.SERIALIZED : ProductKind.STANDARD;
    }

    public BarcodeType getBarcodeType() {
        // A null column reads as CODE128, the same as the field's default.
        return tipoCodigoBarras == null ? BarcodeType.CODE128 : tipoCodigoBarras;
    }

    /**
     * El nombre con que la sucursal conoce el producto (tabla producto_nombre_local), o su
     * nombre si la sucursal no le dio otro o no se pudo leer.
     */
    public String getNameFor(Sucursal branch) {
        // Without a branch, or before the product is saved, there is nothing to look up.
        if (branch == null || id == null) {
            return nombre;
        }
        try {
            List<Object[]> rows = EntityQueries.nativeRows(
                    "SELECT nombre, id FROM producto_nombre_local WHERE producto_id = ?1 AND sucursal_id = ?2",
                    id, branch.getId());
            // Only the first row is read. A row with a null name falls back to the general name,
            // the same as a missing row.
            if (!rows.isEmpty() && rows.get(0)[0] != null) {
                return (String) rows.get(0)[0];
            }
        } catch (AppException ex) {
            // sin el nombre local se muestra el nombre general
        }
        return nombre;
    }

    /**
     * Utilidad por producto y condicion de pago de las ventas que cumplen el filtro (columnas
     * A.* de la venta, B.* del detalle, C.* del producto).
     * El subtotal descuenta el impuesto de la sucursal a los productos gravados; el costo es
     * el de la venta, el alterno el costo fijo del producto.
     */
    public static List<ProductUtility> findUtilities(String filter) throws AppException {
        // The column order must match the ProductUtility constructor: condition, clave, name,
        // quantity, total, subtotal, cost, fixed cost. The subtotal divides by the branch rate
        // taken as a percent, so a total of 116 at a rate of 16 gives 116 / 1.16 = 100. A missing
        // branch or rate counts as 0, which leaves the total unchanged. Grouping by C.id keeps
        // apart products that share clave and name.
        String sql = "SELECT A.condicion, C.clave, C.nombre, SUM(B.cantidad), SUM(B.total),"
                + " SUM(CASE WHEN C.gravado THEN B.total / (1 + COALESCE(S.tasa_impuesto, 0) / 100) ELSE B.total END),"
                + " SUM(B.cantidad * COALESCE(B.costo, 0)), SUM(B.cantidad * COALESCE(C.costo_fijo, 0))"
                + " FROM venta A"
                + " JOIN venta_det B ON B.venta_id = A.id"
                + " JOIN producto C ON C.id = B.producto_id"
                + " LEFT JOIN sucursal S ON S.id = A.sucursal_id "
                + EntityQueries.where(filter)
                + " GROUP BY A.condicion, C.id, C.clave, C.nombre ORDER BY A.condicion, C.nombre";
        List<ProductUtility> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            result.add(new ProductUtility((String) r[0], (String) r[1], (String) r[2], EntityQueries.toDecimal(r[3]),
                    EntityQueries.toDecimal(r[4]), EntityQueries.toDecimal(r[5]), EntityQueries.toDecimal(r[6]),
                    EntityQueries.toDecimal(r[7])));
        }
        return result;
    }

    public boolean isActive() {
        return estatus;
    }

    /** Productos que llevan existencia: producto, acondicionamiento, manufactura y con numero de serie. */
    public boolean isProduct() {
        // The service and package types are left out.
        return PRODUCT.equals(tipo) || CONDITIONING.equals(tipo) || MANUFACTURING.equals(tipo) || SERIAL.equals(tipo);
    }

    public boolean isPackage() {
        return PACKAGE.equals(tipo);
    }

    public boolean hasSpecialTax() {
        // A zero special tax counts as none.
        return impuestoEspecial != null && impuestoEspecial.signum() != 0;
    }

    public String getUnitName() {
        return unidadM == null ? null : unidadM.getName();
    }

    /** El paquete tiene componentes registrados. */
    public boolean hasComponents() throws AppException {
        // Counts the ProductoPaquete rows that name this product as their package.
        return EntityQueries.count(null, "SELECT COUNT(c) FROM ProductoPaquete c WHERE c.paquete = ?1", this) > 0;
    }

    /**
     * La ubicacion del producto en la sucursal, o null (tambien si la consulta falla: se anota en la
     * bitacora). La muestran las tablas de productos, que no pueden lanzar excepciones.
     */
    public Ubicacion getLocation(Sucursal branch) {
        if (branch == null || id == null) {
            return null;
        }
        try {
            ProductoUbicacion location = ProductoUbicacion.findByProducto(this, branch.getId());
            // A product with no location row in the branch gives null, the same as a failed query.
            return location == null ? null : location.getUbicacion();
        } catch (AppException ex) {
            java.util.logging.Logger.getGlobal().log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
            return null;
        }
    }

    /** Cambia la categoria y lo anota en la bitacora del producto. */
    public void changeCategory(Categoria category, Session session, EntityManager em) {
        // The change is logged before the assignment so the entry keeps the old value. A null
        // session logs no author.
        log(em, "category", categoria, category, session == null ? null : session.user);
        this.categoria = category;
    }

    /** Cambia el departamento y lo anota en la bitacora del producto. */
    public void changeDepartment(Departamento department, Usuario user, EntityManager em) {
        log(em, "department", departamento, department, user);
        this.departamento = department;
    }

    /** Cambia la clave SAT y lo anota en la bitacora del producto. */
    public void changeSatCode(CatSatProducto satCode, Session session, EntityManager em) {
        log(em, "sat code", catSatProducto, satCode, session == null ? null : session.user);
        this.catSatProducto = satCode;
    }

    private void log(EntityManager em, String field, Object oldValue, Object newValue, Usuario user) {
        // Nothing is logged when the value does not change. Two nulls count as unchanged.
        if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
            return;
        }
        // The author is reloaded through em so the entry references a Usuario of this
        // EntityManager. A user without an id leaves the author empty.
        Usuario author = user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
        em.persist(new ProductoLog(this, "product", field, oldValue, newValue, author));
    }

    public static Producto findById(Integer id) throws AppException {
        return EntityQueries.find(Producto.class, id);
    }

    public static Producto find(Integer id) throws AppException {
        return findById(id);
    }

    /** El producto con ese codigo (sin distinguir mayusculas), o null. */
    public static Producto findByCode(String code) throws AppException {
        // A null or blank code returns null without a query.
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        // Surrounding spaces are ignored. If several products share the code regardless of case,
        // the one with the lowest id wins.
        return EntityQueries.first(Producto.class, "SELECT p FROM Producto p WHERE UPPER(p.codigo) = UPPER(?1) ORDER BY p.id",
                code.trim());
    }

    /** El producto con esa clave (su codigo). */
    public static Producto findByKey(String key) throws AppException {
        return findByCode(key);
    }

    /** El producto con ese codigo si lo encuentra, o null: lo que se captura en la linea de producto. */
    public static Producto search(String code) throws AppException {
        return findByCode(code);
    }

    private static Producto findByCodeAndType(String code, String type) throws AppException {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        return EntityQueries.first(Producto.class, "SELECT p FROM Producto p WHERE UPPER(p.codigo) = UPPER(?1) AND p.tipo = ?2"
                + " ORDER BY p.id", code.trim(), type);
    }

    public static Producto findProductByCode(String code) throws AppException {
        Producto found = findByCodeAndType(code, PRODUCT);
        // A "product" wins over a "serial" with the same code.
        return found != null ? found : findByCodeAndType(code, SERIAL);
    }

    public static Producto findPackageByCode(String code) throws AppException {
        return findByCodeAndType(code, PACKAGE);
    }

    public static Producto findConditioningByCode(String code) throws AppException {
        return findByCodeAndType(code, CONDITIONING);
    }

    public static Producto findManufacturingByCode(String code) throws AppException {
        return findByCodeAndType(code, MANUFACTURING);
    }

    private static String pattern(String text) {
        // A null text becomes empty, which gives "%%" and matches every non-null value.
        String value = text == null ? "" : text.trim();
        // Text that already has a % is used as typed. Otherwise spaces become wildcards and the
        // text is wrapped, so "tor 3/8" gives "%tor%3/8%".
        return value.contains("%") ? value : "%" + value.replace(' ', '%') + "%";
    }

    /** Productos cuyo codigo, nombre o descripcion coincide con el patron. */
    public static List<Producto> findByKeywords(String keywords) throws AppException {
        // Inactive products are included, unlike in searchByText.
        return EntityQueries.list(Producto.class, "SELECT p FROM Producto p WHERE UPPER(p.codigo) LIKE UPPER(?1)"
                + " OR UPPER(p.nombre) LIKE UPPER(?1) OR UPPER(p.descripcion) LIKE UPPER(?1) ORDER BY p.nombre", pattern(keywords));
    }

    public static List<Producto> findByPattern(String pattern) throws AppException {
        return findByKeywords(pattern);
    }

    /** Productos activos cuyo codigo o nombre contiene el texto. */
    public static List<Producto> searchByText(String text) throws AppException {
        return EntityQueries.list(Producto.class, "SELECT p FROM Producto p WHERE p.estatus = TRUE AND (UPPER(p.codigo) LIKE UPPER(?1)"
                + " OR UPPER(p.nombre) LIKE UPPER(?1)) ORDER BY p.nombre", pattern(text));
    }

    /** Productos colocados en la ubicacion cuyo codigo o nombre contiene el texto (la ubicacion es de la sucursal del usuario). */
    public static List<Producto> searchByLocation(String text, Ubicacion location, Usuario user) throws AppException {
        // Without a location this falls back to searchByText, which leaves out inactive products.
        // With a location, inactive products are included.
        if (location == null) {
            return searchByText(text);
        }
        return EntityQueries.list(Producto.class, "SELECT pu.producto FROM ProductoUbicacion pu WHERE pu.ubicacion = ?1"
                + " AND (UPPER(pu.producto.codigo) LIKE UPPER(?2) OR UPPER(pu.producto.nombre) LIKE UPPER(?2))"
                + " ORDER BY pu.producto.nombre", location, pattern(text));
    }

    /** Productos del departamento cuyo nombre y/o descripcion (segun las banderas) coincide con el patron. */
    public static List<Producto> search(boolean byName, boolean byDescription, String value, Departamento department) throws AppException {
        List<String> conditions = new ArrayList<>();
        // Searching by name also matches the code.
        if (byName) {
            conditions.add("UPPER(p.nombre) LIKE UPPER(?2)");
            conditions.add("UPPER(p.codigo) LIKE UPPER(?2)");
        }
        if (byDescription) {
            conditions.add("UPPER(p.descripcion) LIKE UPPER(?2)");
        }
        String where = conditions.isEmpty() ? "" : " AND (" + String.join(" OR ", conditions) + ")";
        // With neither flag set, the value is ignored and every product of the department is
        // returned.
        if (conditions.isEmpty()) {
            return EntityQueries.list(Producto.class, "SELECT p FROM Producto p WHERE p.departamento = ?1 ORDER BY p.nombre",
                    department);
        }
        return EntityQueries.list(Producto.class, "SELECT p FROM Producto p WHERE p.departamento = ?1" + where
                + " ORDER BY p.nombre", department, pattern(value));
    }

    /**
     * Productos de la categoria que coinciden con las palabras clave; incluye los inactivos si se pide y
     * los que no tienen existencia en ningun almacen si se pide.
     */
    public static List<Producto> findByCategory(boolean withoutStock, boolean inactive, String keywords, Categoria category) throws AppException {
        // coalesce makes null columns compare as empty text, so an empty pattern matches every
        // product, even one whose clave, name and description are all null.
        StringBuilder sql = new StringBuilder("SELECT p.* FROM producto p WHERE"
                + " (UPPER(coalesce(p.clave, '')) LIKE UPPER(?1) OR UPPER(coalesce(p.nombre, '')) LIKE UPPER(?1)"
                + " OR UPPER(coalesce(p.descripcion, '')) LIKE UPPER(?1))");
        List<Object> params = new ArrayList<>();
        params.add(pattern(keywords));
        if (category != null) {
            // Parameter ?2 exists only when there is a category. Without one, every category is
            // searched.
            params.add(category.getId());
            sql.append(" AND p.categoria_id = ?2");
        }
        if (!inactive) {
            sql.append(" AND p.estatus = TRUE");
        }
        if (!withoutStock) {
            // Stock is summed over every inventario row of the product. Unless withoutStock is
            // set, that total must be positive.
            sql.append(" AND (SELECT coalesce(sum(i.cantidad), 0) FROM inventario i WHERE i.producto_id = p.id) > 0");
        }
        sql.append(" ORDER BY p.nombre");
        return EntityQueries.nativeList(Producto.class, sql.toString(), params.toArray());
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the database id. An unsaved product equals no object, not even itself.
        return other instanceof Producto && id != null && id.equals(((Producto) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }
}
