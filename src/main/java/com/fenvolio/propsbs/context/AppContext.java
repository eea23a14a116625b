package com.fenvolio.propsbs.context;

import java.awt.Frame;

import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.prefs.UserPreferences;
import com.fenvolio.propsbs.runtime.RuntimeService;
import com.fenvolio.propsbs.service.CatalogLoader;
import com.fenvolio.propsbs.service.SatCodeCatalog;
import com.fenvolio.propsbs.session.Session;

/**
 * Estado global de la aplicacion (solo estaticos): la sesion del usuario, la
 * configuracion, la ventana principal, el acceso JPA y los valores de arranque.
 * Varios nombres apuntan al mismo objeto.
 */
public final class AppContext {

    /* La sesion del usuario firmado */
    public static final Session current = Session.current;
    /**
     * These fields copy the reference when AppContext is initialized. They do not follow any later
     * change to Session.current.
     */
    public static final Session instance = current;
    public static final Session session = current;
    public static final Session INSTANCE = current;
    public static final Session context = current;
    public static final Session CURRENT = current;
    public static final Session DEFAULT = current;

    /* Configuracion: todas las instancias comparten el mismo almacen */
    public static final UserPreferences settings = new UserPreferences();
    /**
     * All these names point to one UserPreferences, so a change made through any of them is
     * visible through all of them.
     */
    public static final UserPreferences properties = settings;
    public static final UserPreferences config = settings;
    public static final UserPreferences features = settings;
    public static final UserPreferences modules = settings;
    public static final UserPreferences options = settings;
    /**
     * This field is not final. Reassigning it separates it from settings and from the other names.
     */
    public static UserPreferences preferences = settings;

    /* La ventana principal, duena de los dialogos */
    public static final MainWindow mainWindow = new MainWindow();
    /**
     * These are the same window object as mainWindow.
     */
    public static final MainWindow desktop = mainWindow;
    public static final MainWindow ui = mainWindow;

    /* Acceso JPA y transacciones */
    public static final TransactionRunner persistence = new TransactionRunner();
    /**
     * This is the same runner as persistence, so both share one EntityManagerFactory.
     */
    public static final TransactionRunner transactions = persistence;

    /* La sucursal y el usuario de la sesion (los asigna Session.open) */
    public static Sucursal currentBranch;
    public static Usuario currentUser;

    /* Los productos, para el autocompletado de nombres */
    public static final ProductCatalog products = new ProductCatalog();

    /* Los clientes activos en memoria, para los buscadores de clientes */
    public static final ClientCache customerCache = new ClientCache();
    /**
     * All these names point to one cache, so calling clear() through any of them empties it for
     * every caller.
     */
    public static final ClientCache clients = customerCache;
    public static final ClientCache db = customerCache;
    public static final ClientCache catalog = customerCache;
    public static final ClientCache clientFilter = customerCache;
    public static final ClientCache clientDefaults = customerCache;
    public static final ClientCache clientStore = customerCache;
    public static final ClientCache global = customerCache;
    /** Los clientes de la empresa ({@code company.getCompanyId()}: la lista para buscar un cliente). */
    public static final ClientCache company = customerCache;

    /* El catalogo de unidades SAT, leido una vez para la busqueda de unidades */
    public static CatalogLoader satUnitCatalog;
    /* El catalogo de claves de producto SAT, leido una vez para el arbol de categorias */
    public static SatCodeCatalog satCodeCatalog;

    /* La configuracion de la pantalla tactil (null: la terminal no es tactil) */
    public static UserPreferences touchConfig;

    /* Valores de arranque (Main) */
    public static String host;
    /**
     * host, port, database, user and password are read when TransactionRunner builds its factory.
     * Changing them later has no effect until the runner is closed.
     */
    public static String port;
    public static String database;
    public static String user;
    public static String password;
    public static boolean server;
    public static boolean debug;
    /**
     * This stays "Linux" unless startup code sets another value.
     */
    public static String operatingSystem = "Linux";
    public static int terminalNumber;
    public static String licenseKey;
    public static RuntimeService runtimeService;
    /** El registro en el portal del proveedor esta habilitado */
    public static boolean enabled = true;
    /** Huella de la instalacion que se envia al portal */
    public static String fingerprint;

    /**
     * This class only holds static fields and is never instantiated.
     */
    private AppContext() {
    }

    /** La ventana principal de la aplicacion. */
    public static class MainWindow {
        /**
         * This is null until setFrame is called.
         */
        private Frame frame;

        public Frame getFrame() {
            return frame;
        }

        public void setFrame(Frame frame) {
            this.frame = frame;
        }
    }
}
