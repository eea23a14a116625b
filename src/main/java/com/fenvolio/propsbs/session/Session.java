package com.fenvolio.propsbs.session;

import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.billing.RfcSettings;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Empresa;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.Sesion;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.prefs.UserPreferences;
import com.fenvolio.propsbs.security.Authorizations;
import com.fenvolio.propsbs.util.DateUtil;

import jakarta.persistence.EntityManagerFactory;

/**
 * Estado de la sesion del usuario firmado en esta terminal. Varios campos son
 * alias del mismo valor y se asignan juntos.
 */
public class Session {

    /**
     * One shared session per application. instance is the same object.
     */
    public static final Session current = new Session();
    public static final Session instance = current;

    /** Minutos sin actividad tras los cuales el usuario de otra sesion ya no se considera activo */
    public static final int ACTIVITY_MINUTES = 5;

    /**
     * Refers to this same object.
     */
    public final Session session = this;

    /**
     * The user fields through discountPolicy are aliases set together by setUser. Assigning one
     * directly leaves the others holding the old user.
     */
    public Usuario user;
    public Usuario currentUser;
    /** Los permisos del usuario firmado (los de su grupo) */
    public Usuario permissions;
    public Usuario currentPermissions;
    public Usuario profile;
    public Usuario role;
    /** El descuento maximo que puede dar el usuario firmado (el mismo usuario) */
    public Usuario discountPolicy;
    /** El cliente de mostrador de esta terminal (configuracion "counter customer") */
    public Cliente defaultClient;
    /** El RFC con que factura esta terminal */
    public final RfcSettings rfcSettings = new RfcSettings();
    /** Las autorizaciones pendientes que resuelven los administradores */
    public final Authorizations authorizations = new Authorizations();
    public Sucursal branch;
    public Sucursal currentBranch;
    /** La sucursal de la sesion, como la nombran las pantallas de inventario y venta */
    public Sucursal store;
    /** La sucursal con que se calculan los precios */
    public Sucursal pricingContext;
    /** El almacen de esta terminal: el almacen del que vende la sucursal */
    public Almacen warehouse;
    /** La sucursal que abarcan las consultas de existencias */
    public Sucursal scope;
    /** La lista de precios con que se imprimen etiquetas y precios */
    public final PriceListSelection priceLists = new PriceListSelection();
    /** La configuracion de impresion de la terminal (el mismo almacen que settings) */
    public final UserPreferences printing = new UserPreferences();
    /** La venta toma el peso de la bascula al elegir un producto (lo configura la venta) */
    public boolean autoWeigh;
    /** Venta rapida: el producto elegido se agrega sin pedir cantidad (lo configura la venta) */
    public boolean quickSale;
    /** La caja de esta terminal: los movimientos de caja y las ventas se llevan por sucursal (caja_det.sucursal_id) */
    public Sucursal cashRegister;
    /** Alias de {@link #cashRegister}. */
    public Sucursal register;
    /** El proveedor de mostrador de las compras ("counter provider"). */
    public Proveedor defaultProvider;
    /** Las compras se pagan en la caja ("pay at cash register"). */
    public boolean payAtCashRegister;
    /** Los tickets de esta terminal son de 58 mm (setting "small ticket"); si no, de 80 mm. */
    public boolean smallTicket;
    /**
     * open always sets this to the opposite of smallTicket.
     */
    public boolean wideTicket;
    /** Alias de {@link #payAtCashRegister}: la venta solo se guarda y se cobra en la caja */
    public boolean cashierMode;
    /** La venta da un solo cupon aunque alcance para mas (configuracion "single coupon") */
    public boolean singleCoupon;
    public Empresa company;
    /** Alias de {@link #company}: las opciones de venta de la empresa */
    public Empresa options;
    /**
     * Four names for the same factory, all assigned together in open.
     */
    public EntityManagerFactory connection;
    public EntityManagerFactory database;
    public EntityManagerFactory entityManagerFactory;
    public EntityManagerFactory dataSource;
    /** La configuracion de la aplicacion (el mismo almacen que AppContext.settings) */
    public final UserPreferences settings = new UserPreferences();
    /** La configuracion de las ventanas de venta y de las pesadas (el mismo almacen) */
    public final UserPreferences formSettings = settings;
    /**
     * Like the fields around it, this is the same object as settings.
     */
    public final UserPreferences searchConfig = settings;
    public final UserPreferences preferences = settings;
    /** La configuracion del lector de huellas (el mismo almacen) */
    public final UserPreferences readerSettings = settings;
    public final UserPreferences config = settings;
    /** La configuracion con que se imprimen los reportes (el mismo almacen) */
    public final UserPreferences reportSettings = settings;
    /** Como muestran las ventas los productos (nombre extendido) y sus cantidades (decimales) */
    public final UserPreferences descriptionMode = settings;
    public final UserPreferences quantityFormat = settings;
    /** Como se ponen los precios (tipo de precio de la empresa): "manual" pide el que no se conoce */
    public String priceMode;
    /** Paneles por renglon de los monitores (null: 3) */
    public Integer panelsPerRow;
    /** Tarjetas por renglon de los tableros de ordenes de proceso (null: 3) */
    public Integer itemsPerRow;
    /** Tarjetas por renglon del tablero de pesadas (null: 3) */
    public Integer boardColumns;
    /** La sucursal de la que se eligen los numeros de serie al vender (la de la sesion) */
    public Sucursal serialOptions;
    /** La contrasena con que se firmo el usuario (para volver a firmarlo al cambiar la configuracion) */
    public String currentPassword;
    /**
     * Both are reset to false each time a session is opened.
     */
    public boolean blocked;
    public boolean closedByOther;
    /** Id del registro de esta sesion en la tabla sesion */
    public Integer sessionId;

    public Usuario getUser() {
        return user;
    }

    /** Asigna el usuario que esta firmandose, antes de abrir su sesion. */
    public void setUser(Usuario user) {
        this.user = user;
        this.currentUser = user;
        this.permissions = user;
        this.currentPermissions = user;
        this.profile = user;
        this.role = user;
        this.discountPolicy = user;
    }

    /**
     * The database is queried on every call; nothing is cached.
     */
    private List<Sesion> activeSessions() throws AppException {
        return Sesion.findActiveByUser(user, AppContext.persistence.getFactory());
    }

    /** El usuario tiene otra sesion activa. */
    public boolean hasActiveSession() throws AppException {
        return !activeSessions().isEmpty();
    }

    /** Las sesiones activas del usuario se abrieron antes de hoy. */
    public boolean isExpired() throws AppException {
        // With no active sessions the loop does not run and the result is true.
        Date today = DateUtil.today();
        for (Sesion s : activeSessions()) {
            // A session that starts exactly at today's date counts as today's, so it is not
            // expired.
            if (!s.getStart().before(today)) {
                return false;
            }
        }
        return true;
    }

    /** El usuario tuvo actividad en otra sesion en los ultimos minutos. */
    public boolean isUserActive() throws AppException {
        // Example: 5 minutes is 300,000 ms before now. Sessions without a last access are ignored.
        long limit = System.currentTimeMillis() - ACTIVITY_MINUTES * 60_000L;
        for (Sesion s : activeSessions()) {
            if (s.getLastAccess() != null && s.getLastAccess().getTime() > limit) {
                return true;
            }
        }
        return false;
    }

    /** Termina las sesiones activas del usuario. */
    public void endSession() throws AppException {
        // sessionId is not cleared here, so a later close still calls finish on it.
        Sesion.finishByUser(user, AppContext.persistence);
    }

    /** Abre la sesion del usuario en la sucursal y la registra en la tabla sesion. */
    public void open(Usuario user, Sucursal branch) throws AppException {
        // The user is set first because the session record at the end uses it. The record is
        // written only after every earlier step has succeeded.
        setUser(user);
        this.branch = branch;
        this.currentBranch = branch;
        this.store = branch;
        this.serialOptions = branch;
        this.pricingContext = branch;
        this.scope = branch;
        // Read from the settings on each open, so a change in the settings takes effect at the
        // next sign-in.
        this.defaultClient = Cliente.findById(settings.getInteger("counter customer"));
        // With no branch, the warehouse, the company and its options are null.
        this.warehouse = branch == null ? null : branch.getWarehouse();
        AppContext.currentBranch = branch;
        AppContext.currentUser = user;
        // Cleared so no customer data from the previous user or branch carries over.
        AppContext.customerCache.clear();
        this.cashRegister = branch;
        this.register = branch;
        this.defaultProvider = Proveedor.findById(settings.getInteger("default provider"));
        this.payAtCashRegister = settings.isEnabled("pay at cash register");
        this.smallTicket = settings.isEnabled("small ticket");
        this.wideTicket = !smallTicket;
        this.cashierMode = payAtCashRegister;
        this.singleCoupon = settings.isEnabled("single coupon");
        this.company = branch == null ? null : branch.getCompany();
        this.options = company;
        // With no company, prices are entered manually.
        this.priceMode = company == null ? "manual" : company.getPriceType();
        EntityManagerFactory factory = AppContext.persistence.getFactory();
        this.connection = factory;
        this.database = factory;
        this.entityManagerFactory = factory;
        this.dataSource = factory;
        // Kept so that close can finish exactly this record.
        this.sessionId = Sesion.start(user, branch, AppContext.terminalNumber, AppContext.persistence);
        this.blocked = false;
        this.closedByOther = false;
    }

    /** Termina la sesion de esta terminal. */
    public void close() throws AppException {
        // After the first call sessionId is null, so a second close, or a close with no session
        // opened, does nothing.
        if (sessionId != null) {
            Sesion.finish(sessionId, AppContext.persistence);
            sessionId = null;
        }
    }
}
