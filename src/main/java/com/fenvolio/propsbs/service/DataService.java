package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.CatSatProducto;
import com.fenvolio.propsbs.persist.CatSatUm;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.ProductoUbicacion;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Talla;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.persist.UnidadM;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;

/**
 * Altas y cambios de los catalogos sencillos (almacenes, ubicaciones, etiquetas, unidades de medida,
 * tallas) y la lectura de los codigos de barras de balanza. Cada guardado corre en una transaccion de la aplicacion y devuelve la entidad
 * guardada (con su id, si es nueva).
 * <p>
 * Una instancia opera sobre un producto en nombre de un usuario (el de la sesion): cambia su codigo, su
 * estado o su imagen, o lo borra; cada cambio queda en la bitacora del producto ({@code producto_log}).
 *
 * @param <T> la entidad de la instancia (un {@link Producto})
 */
public final class DataService<T> {

    /** Imagen mas grande que se acepta para un producto, en bytes. */
    public static final int MAX_IMAGE_SIZE = 250 * 1024;

    /**
     * The field is not final: setProduct replaces it, and deleteProduct clears it to null.
     */
    private T entity;
    private final Usuario user;

    /** Operaciones sobre el producto en nombre del usuario de la sesion. */
    public DataService(T entity, Session session) {
        this(entity, session == null ? null : session.user);
    }

    /** Operaciones sobre el producto en nombre del usuario. */
    public DataService(T entity, Usuario user) {
        this.entity = entity;
        this.user = user;
    }

    /** El producto, con los ultimos cambios guardados; null si aun no se guarda. */
    public Producto getProduct() {
        return (Producto) entity;
    }

    /** Cambia el producto sobre el que se opera (por ejemplo, el recien dado de alta en su formulario). */
    @SuppressWarnings("unchecked")
    public void setProduct(Producto product) {
        this.entity = (T) product;
    }

    /**
     * Da de alta un producto, con su costo y su precio base (producto_precio), y lo deja como el producto de la
     * instancia. Los datos del formulario de producto que esta alta no guarda (bajo costo, sin inventario,
     * marca, ubicacion, tipo de codigo de barras, de sistema, existencias) quedan con su valor por omision.
     */
    public Producto createProduct(String name, String description, boolean bulk, Categoria category, boolean active,
            boolean divisible, boolean taxed, Departamento department, UnidadM unit, String code, CatSatProducto satCode,
            BigDecimal fixedCost, BigDecimal cost, BigDecimal basePrice, boolean lowCost, boolean noStock,
            BigDecimal specialTax, byte[] image, Object brand, Object location, Object barcodeType, boolean system,
            Object minimum, Object maximum, Object reorderPoint, Object tags, String type) throws AppException {
        // The product is created outside the lambda so it can become the instance's product after
        // the transaction.
        Producto target = new Producto();
        AppContext.persistence.execute(em -> {
            target.setName(name);
            target.setDescription(description);
            target.setBulk(bulk);
            // Each related entity is reloaded by id so the product references managed rows only. A
            // null one stays null.
            target.setCategory(category == null ? null : em.find(Categoria.class, category.getId()));
            target.setActive(active);
            target.setDivisible(divisible);
            target.setTaxed(taxed);
            target.setDepartment(department == null ? null : em.find(Departamento.class, department.getId()));
            target.setUnit(unit == null ? null : em.find(UnidadM.class, unit.getId()));
            target.setCode(code);
            target.setSatCode(satCode == null ? null : em.find(CatSatProducto.class, satCode.getId()));
            target.setFixedCost(fixedCost);
            target.setSpecialTax(specialTax);
            target.setImage(image);
            target.setType(type);
            em.persist(target);
            // The cost and base price go to a separate producto_precio row, written in the same
            // execute call as the product.
            ProductoPrecio price = new ProductoPrecio();
            price.setProduct(target);
            price.setCost(cost);
            price.setBasePrice(basePrice);
            em.persist(price);
        });
        setProduct(target);
        return target;
    }

    /**
     * Cambia el codigo del producto y devuelve el producto guardado.
     *
     * @throws BusinessException si el codigo esta vacio o ya es de otro producto
     */
    public Producto updateCode(String code) throws AppException {
        // Null and blank codes are both refused. The code is trimmed before the uniqueness check,
        // so " A1 " clashes with "A1".
        String newCode = code == null ? "" : code.trim();
        if (newCode.isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        Producto same = Producto.findByCode(newCode);
        // Matching the current product is not a clash, so saving the same code again is allowed.
        if (same != null && !same.equals(requireProduct())) {
            throw new BusinessException("code already exists");
        }
        return changeProduct((em, target) -> {
            log(em, target, "code", target.getCode(), newCode);
            target.setCode(newCode);
        });
    }

    /** Activa o desactiva el producto y devuelve el producto guardado. */
    public Producto updateStatus(Boolean active) throws AppException {
        // A null value deactivates the product.
        boolean value = Boolean.TRUE.equals(active);
        return changeProduct((em, target) -> {
            log(em, target, "status", target.getStatus(), value);
            target.setActive(value);
        });
    }

    /**
     * Pone la imagen del producto (PNG) y devuelve el producto guardado; null la quita.
     *
     * @throws BusinessException si la imagen pasa de {@link #MAX_IMAGE_SIZE}
     */
    public Producto updateImage(byte[] image) throws AppException {
        // A null image is never refused. It removes the picture.
        if (image != null && image.length > MAX_IMAGE_SIZE) {
            throw new BusinessException("forbidden image great than");
        }
        return changeProduct((em, target) -> {
            // Only the sizes are logged, never the image bytes.
            log(em, target, "image", imageSize(target.getImage()), imageSize(image));
            target.setImage(image);
        });
    }

    public void setImage(byte[] image) throws AppException {
        updateImage(image);
    }

    /**
     * Borra el producto con lo que solo lo describe (etiquetas, ubicaciones, precios, factores, componentes si
     * es paquete, existencias minimas, nombres por sucursal y su bitacora).
     *
     * @throws BusinessException si el producto ya tiene operaciones (ventas, compras, inventario...) o es
     *                           componente de un paquete: entonces solo puede desactivarse
     */
    public void deleteProduct() throws AppException {
        Producto product = requireProduct();
        Integer id = product.getId();
        AppContext.persistence.execute(em -> {
            // Rows that only describe the product are deleted first, so the final delete is
            // blocked only by rows that record operations. The price-list log goes before
            // lista_de_precio_det because it references those rows.
            String[] attachments = {
                "DELETE FROM producto_etiqueta WHERE producto_id = ?1",
                "DELETE FROM producto_ubicacion WHERE producto_id = ?1",
                "DELETE FROM producto_precio WHERE producto_id = ?1",
                "DELETE FROM producto_log WHERE producto_id = ?1",
                "DELETE FROM factor WHERE producto_padre_id = ?1 OR producto_hijo_id = ?1",
                "DELETE FROM producto_paquete WHERE paquete_id = ?1",
                "DELETE FROM lista_de_precio_det_log WHERE lista_de_precio_det_id IN"
                        + " (SELECT id FROM lista_de_precio_det WHERE producto_id = ?1)",
                "DELETE FROM lista_de_precio_det WHERE producto_id = ?1",
                "DELETE FROM producto_nombre_local WHERE producto_id = ?1",
                "DELETE FROM stock WHERE producto_id = ?1"};
            for (String sql : attachments) {
                em.createNativeQuery(sql).setParameter(1, id).executeUpdate();
            }
            try {
                em.createNativeQuery("DELETE FROM producto WHERE id = ?1").setParameter(1, id).executeUpdate();
            } catch (PersistenceException ex) {
                // Only a foreign-key refusal becomes this message. refusal rethrows any other
                // error as it is.
                throw refusal(ex, "product has movements and cannot be deleted");
            }
        });
        // After deletion getProduct returns null, and later calls fail with "save the product
        // first".
        entity = null;
    }

    public void delete() throws AppException {
        deleteProduct();
    }

    public void remove() throws AppException {
        deleteProduct();
    }

    /**
     * An unsaved product has no id, so every change and delete goes through this check.
     */
    private Producto requireProduct() throws BusinessException {
        Producto product = getProduct();
        if (product == null || product.getId() == null) {
            throw new BusinessException("save the product first");
        }
        return product;
    }

    /** Un cambio del producto dentro de la transaccion. */
    private interface ProductChange {
        void apply(EntityManager em, Producto target) throws AppException;
    }

    private Producto changeProduct(ProductChange change) throws AppException {
        // The product is reloaded by id inside the transaction, so the change is made on the
        // managed row rather than on the caller's copy.
        Integer id = requireProduct().getId();
        Producto[] saved = new Producto[1];
        AppContext.persistence.execute(em -> {
            Producto target = em.find(Producto.class, id);
            if (target == null) {
                throw new BusinessException("product does not exist");
            }
            change.apply(em, target);
            saved[0] = target;
        });
        // The instance keeps the stored product, so the next change starts from it.
        setProduct(saved[0]);
        return saved[0];
    }

    private void log(EntityManager em, Producto target, String field, Object oldValue, Object newValue) {
        // The comparison handles null, and an unchanged value writes no log row.
        if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
            return;
        }
        // A user without an id is logged as no author.
        Usuario author = user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
        em.persist(new ProductoLog(target, "product", field, oldValue, newValue, author));
    }

    private static String imageSize(byte[] image) {
        // Sizes round up to whole KB: 1 byte is "1 KB", 1024 bytes "1 KB", 1025 bytes "2 KB".
        return image == null ? null : (image.length + 1023) / 1024 + " KB";
    }

    /**
     * Una baja que la base de datos rechaza porque otro registro usa la fila (llave foranea, SQLState 23503)
     * se vuelve una {@link BusinessException} con el mensaje dado; cualquier otro error se vuelve a lanzar.
     */
    static BusinessException refusal(PersistenceException ex, String message) {
        // The whole cause chain is walked because the SQLException usually sits under one or more
        // wrapping exceptions.
        for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
            if (cause instanceof SQLException && "23503".equals(((SQLException) cause).getSQLState())) {
                return new BusinessException(message);
            }
        }
        // PersistenceException is unchecked, so it is rethrown as it is without a declaration.
        throw ex;
    }

    /** Escribe los cambios pendientes; si la base los rechaza porque la fila esta en uso, falla con el mensaje. */
    static void flushOrRefuse(EntityManager em, String message) throws BusinessException {
        try {
            // The flush forces pending writes now, so a foreign-key refusal surfaces here as a
            // business message and not at commit.
            em.flush();
        } catch (PersistenceException ex) {
            throw refusal(ex, message);
        }
    }

    /**
     * Coloca el producto en la ubicacion, en la sucursal (cada producto tiene a lo mas una ubicacion por
     * sucursal); con ubicacion null lo quita de la ubicacion que tenga en la sucursal. Corre en la
     * transaccion de quien lo llama.
     */
    public static void setUbicacion(Producto producto, Ubicacion ubicacion, Sucursal branch, EntityManager em) {
        // The branch comes from the location when it has one. Otherwise the given branch is used,
        // which is the only source when removing.
        Integer branchId = ubicacion != null && ubicacion.getBranch() != null ? ubicacion.getBranch().getId()
                : branch == null ? null : branch.getId();
        List<ProductoUbicacion> current = em.createQuery("SELECT pu FROM ProductoUbicacion pu WHERE pu.producto.id = ?1"
                + " AND pu.ubicacion.sucursal.id = ?2 ORDER BY pu.id", ProductoUbicacion.class)
                .setParameter(1, producto.getId())
                .setParameter(2, branchId)
                .getResultList();
        if (ubicacion == null) {
            for (ProductoUbicacion assignment : current) {
                em.remove(assignment);
            }
            return;
        }
        Ubicacion location = em.find(Ubicacion.class, ubicacion.getId());
        if (current.isEmpty()) {
            ProductoUbicacion assignment = new ProductoUbicacion();
            assignment.setProducto(em.find(Producto.class, producto.getId()));
            assignment.setUbicacion(location);
            em.persist(assignment);
        } else {
            // The oldest assignment, the lowest id, is kept and reused. Any extra ones are
            // removed, restoring at most one per branch.
            current.get(0).setUbicacion(location);
            for (ProductoUbicacion extra : current.subList(1, current.size())) {
                em.remove(extra);
            }
        }
    }

    /**
     * Cambia el nombre de la ubicacion y la devuelve guardada.
     *
     * @throws BusinessException si el nombre esta vacio
     */
    public static Ubicacion renameLocation(String name, Ubicacion location) throws AppException {
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        // The location keeps its active state and its branch. Only the name changes.
        return saveUbicacion(location.isActive(), name, location.getBranch() == null ? null : location.getBranch().getId(),
                location);
    }

    /** Da de alta una ubicacion activa en la sucursal del usuario (o en la de la sesion, si no tiene). */
    public static Ubicacion createLocation(String name, Usuario user) throws AppException {
        // The user's branch takes priority, and the application's current branch is the fallback.
        Sucursal branch = user != null && user.getSucursal() != null ? user.getSucursal() : AppContext.currentBranch;
        if (branch == null) {
            throw new BusinessException("select branch");
        }
        return saveUbicacion(true, name, branch.getId(), null);
    }

    /**
     * Borra la ubicacion y quita de ella sus productos. Si la ubicacion ya quedo en ventas o boletas, solo
     * se desactiva (y deja de mostrarse).
     *
     * @throws BusinessException si la ubicacion es de otra sucursal que la del usuario
     */
    public static void deleteLocation(Ubicacion location, Usuario user) throws AppException {
        if (location == null || location.getId() == null) {
            return;
        }
        Sucursal userBranch = user == null ? null : user.getSucursal();
        // The check runs only when both branches are known. A user or location without a branch is
        // not restricted.
        if (userBranch != null && location.getBranch() != null && !userBranch.getId().equals(location.getBranch().getId())) {
            throw new BusinessException("location belongs to another branch");
        }
        AppContext.persistence.execute(em -> {
            Ubicacion target = em.find(Ubicacion.class, location.getId());
            if (target == null) {
                return;
            }
            // Product assignments are removed first and always, even when the location itself is
            // only deactivated.
            em.createQuery("DELETE FROM ProductoUbicacion pu WHERE pu.ubicacion.id = ?1")
                    .setParameter(1, target.getId()).executeUpdate();
            // The result is read as Number because the type of the summed counts depends on the
            // driver. Products that still point at the location through producto.ubicacion_id also
            // keep it from being deleted.
            Number used = (Number) em.createNativeQuery("SELECT (SELECT COUNT(*) FROM venta WHERE ubicacion_id = ?1)"
                    + " + (SELECT COUNT(*) FROM boleta WHERE ubicacion_id = ?1)"
                    + " + (SELECT COUNT(*) FROM producto WHERE ubicacion_id = ?1)")
                    .setParameter(1, target.getId()).getSingleResult();
            if (used.longValue() > 0) {
                target.setActive(false);
            } else {
                em.remove(target);
            }
        });
    }

    /** Operaciones sobre el producto en nombre del usuario de la sesion actual. */
    public DataService(T entity) {
        this(entity, AppContext.current);
    }

    /**
     * Coloca el producto en la ubicacion (reemplaza la que tenia en la sucursal de la ubicacion); con
     * {@code location} null lo quita de su ubicacion en la sucursal de la sesion. Ver {@link #setUbicacion}.
     */
    public void saveLocation(Ubicacion location, Session session) throws AppException {
        Producto product = requireProduct();
        // Without a session, the application's current branch is used.
        Sucursal branch = session != null ? session.branch : AppContext.currentBranch;
        AppContext.persistence.execute(em -> setUbicacion(product, location, branch, em));
    }

    /**
     * Guarda un almacen: uno nuevo si {@code warehouse} es null (de la sucursal dada), o los cambios del
     * existente (que conserva su sucursal).
     */
    public static Almacen saveWarehouse(boolean selling, boolean active, String name, Sucursal branch,
            Almacen warehouse) throws AppException {
        Almacen[] saved = new Almacen[1];
        AppContext.persistence.execute(em -> {
            // The existing warehouse is merged, and only a new one is persisted, since the merged
            // instance is already managed.
            Almacen target = warehouse == null ? new Almacen() : em.merge(warehouse);
            target.setName(name.trim());
            target.setActive(active);
            target.setSelling(selling);
            // The branch is only set when it is missing, so an existing warehouse keeps its branch
            // and branch may then be null.
            if (target.getBranch() == null) {
                target.setBranch(em.find(Sucursal.class, branch.getId()));
            }
            if (warehouse == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una ubicacion: una nueva si {@code ubicacion} es null (de la sucursal con ese id), o los
     * cambios de la existente (que conserva su sucursal).
     */
    public static Ubicacion saveUbicacion(boolean active, String name, Integer branchId, Ubicacion ubicacion)
            throws AppException {
        Ubicacion[] saved = new Ubicacion[1];
        AppContext.persistence.execute(em -> {
            Ubicacion target = ubicacion == null ? new Ubicacion() : em.merge(ubicacion);
            target.setName(name.trim());
            target.setActive(active);
            // As with warehouses, an existing location keeps its branch. branchId matters only for
            // a new one.
            if (target.getBranch() == null) {
                target.setBranch(em.find(Sucursal.class, branchId));
            }
            if (ubicacion == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una etiqueta: una nueva si {@code tag} es null, o los cambios de la existente.
     *
     * @param colorHex color de la etiqueta, {@code "#RRGGBB"}
     */
    public static Etiqueta save(String colorHex, String name, boolean active, Etiqueta tag) throws AppException {
        Etiqueta[] saved = new Etiqueta[1];
        AppContext.persistence.execute(em -> {
            Etiqueta target = tag == null ? new Etiqueta() : em.merge(tag);
            target.setName(name.trim());
            target.setColor(colorHex);
            target.setActive(active);
            if (tag == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Guarda una unidad de medida: una nueva si {@code unit} es null, o los cambios de la existente. El
     * codigo no puede repetirse (sin distinguir mayusculas): con el se busca la unidad.
     *
     * @param satUnit clave SAT de la unidad (para las facturas), o null
     * @param box     si la unidad es una caja
     * @param tick    si la unidad lleva marca
     */
    public static UnidadM save(String name, String code, CatSatUm satUnit, boolean active, boolean box, boolean tick,
            UnidadM unit) throws AppException {
        // Uniqueness is checked before the transaction. Matching the unit being edited, compared
        // by id, is allowed.
        UnidadM same = UnidadM.findByKey(code);
        if (same != null && (unit == null || !same.getId().equals(unit.getId()))) {
            throw new BusinessException("unit code already exists");
        }
        UnidadM[] saved = new UnidadM[1];
        AppContext.persistence.execute(em -> {
            UnidadM target = unit == null ? new UnidadM() : em.merge(unit);
            target.setName(name.trim());
            // The code is stored trimmed. Name and code must not be null.
            target.setCode(code.trim());
            target.setSatUnit(satUnit == null ? null : em.find(CatSatUm.class, satUnit.getId()));
            target.setActive(active);
            target.setBox(box);
            target.setTick(tick);
            if (unit == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** Guarda una talla (variedad): una nueva si {@code talla} es null, o los cambios de la existente. */
    public static Talla saveTalla(String name, boolean active, Talla talla) throws AppException {
        Talla[] saved = new Talla[1];
        AppContext.persistence.execute(em -> {
            Talla target = talla == null ? new Talla() : em.merge(talla);
            target.setName(name.trim());
            target.setActive(active);
            if (talla == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Verdadero si el texto es un codigo de barras de balanza: un EAN-13 de peso variable, de 13 digitos,
     * que empieza con "2" y cuyo digito verificador es correcto. Ver {@link #parseWeightBarcode(String)}.
     */
    public static boolean isWeightBarcode(String text) {
        if (text == null) {
            return false;
        }
        String code = text.trim();
        // Length and the leading "2" are checked before scanning digits. The text is trimmed, so
        // surrounding spaces are accepted.
        if (code.length() != 13 || code.charAt(0) != '2') {
            return false;
        }
        for (int i = 0; i < 13; i++) {
            if (!Character.isDigit(code.charAt(i))) {
                return false;
            }
        }
        // The check digit is compared as a number, so charAt(12) - '0' turns the character into
        // 0..9.
        return checkDigit(code) == code.charAt(12) - '0';
    }

    /**
     * Lee un codigo de balanza EAN-13 con el formato comun de peso variable {@code 2F PPPPP WWWWW C}:
     * prefijo "2" y un digito de formato (20..29), la clave del producto en cinco digitos (posiciones 3 a 7,
     * tal cual, con sus ceros a la izquierda), el peso en gramos en cinco digitos (posiciones 8 a 12; la
     * cantidad es ese numero entre 1000, en kilos: "01250" son 1.250 kg) y el digito verificador.
     *
     * @throws AppException si el texto no es un codigo de balanza ({@link #isWeightBarcode(String)})
     */
    public static WeightBarcode parseWeightBarcode(String text) throws AppException {
        if (!isWeightBarcode(text)) {
            throw new AppException("invalid weight barcode");
        }
        String code = text.trim();
        // For "2012345012509" the product key is "12345" and the quantity is 1250 moved three
        // places, giving 1.250 with scale 3.
        return new WeightBarcode(code.substring(2, 7), new BigDecimal(code.substring(7, 12)).movePointLeft(3));
    }

    /** Digito verificador EAN-13 de los primeros 12 digitos. */
    private static int checkDigit(String code) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = code.charAt(i) - '0';
            // Even positions weigh 1 and odd ones 3. For "201234501250" the sum is 41.
            sum += (i % 2 == 0) ? digit : digit * 3;
        }
        // The outer % 10 makes a sum that is a multiple of 10 give 0 instead of 10. A sum of 41
        // gives 9.
        return (10 - sum % 10) % 10;
    }
}
