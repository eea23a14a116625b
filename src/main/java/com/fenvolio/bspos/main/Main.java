/*
 * Starts the point-of-sale client: main applies the preferred locale and builds Main, which shows
 * a progress window at once, then runs parseModifier, parseDatabaseArguments, configureLogging,
 * loadLicense, the Windows-only look-and-feel step, checkDatabaseVersion and the update-file
 * cleanup before startApplication hands login to the Swing event thread. The steps share state
 * through static AppContext fields, so their order matters: parseModifier sets the platform the
 * license needs, parseDatabaseArguments sets the database name used in log file names, and
 * loadLicense supplies the user and password checkDatabaseVersion connects with. Any failure
 * closes the progress window, shows a message and ends the process.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.bspos.progress.ProgressDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.portal.PortalRegistrar;
import com.fenvolio.bspos.update.DatabaseHelper;
import com.fenvolio.bspos.update.DetailedException;
import com.fenvolio.bspos.update.InventoryKardexUpdate;
import com.fenvolio.bspos.update.MissingVersionException;
import com.fenvolio.bspos.update.ServerChoiceDialog;
import com.fenvolio.bspos.update.UpdateDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.data.access.DataConnection;
import com.fenvolio.common.license.License;
import com.fenvolio.common.license.LicenseException;
import com.fenvolio.common.license.SystemLicense;
import com.fenvolio.propsbs.update.UpdateDownloader;
import com.fenvolio.propsbs.lifecycle.AppCleanup;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.core.config.Configurator;
import org.postgresql.util.PSQLException;

public class Main {
    
    /**
     * Created with the instance and started by the constructor; steps that open their own dialogs
     * hide it and show it again afterwards.
     */
    private final ProgressDialog progressWindow =  new ProgressDialog(Basic.INSTANCE.get("initialize"));

    public static void main(String[] args) {
        // Set by every catch branch so the finally block ends the process; on success it stays
        // false and main returns, leaving the event-thread task from startApplication to decide.
        boolean exit = false;
        AppContext.preferences = new com.fenvolio.propsbs.prefs.UserPreferences();
        Locale idioma = AppContext.preferences.getLocale();
        // Applied before Main is constructed, so the progress window and everything after it are
        // created with the preferred default locale.
        if (idioma != null)  Locale.setDefault(idioma);
        Main main = new Main();
        try {
            main.parseModifier(args);
            main.parseDatabaseArguments(args);
            main.configureLogging();
            main.loadLicense();
            // operatingSystem is set only by parseModifier, so this check depends on that call
            // having succeeded first.
            if(AppContext.operatingSystem.equals("Windows")){
                main.setLookAndFeel();
            }
            main.checkDatabaseVersion();
            MaintenanceTasks.deleteUpdateFiles();
            main.startApplication();
        }catch (DetailedException ex) { 
            exit = true;
            main.closeProgressWindow(); 
            ExMessage.show(ex, new Object[]{ex.getDetail()}); 
        }catch (LicenseException ex) { 
            exit = true;
            main.closeProgressWindow(); 
            ExMessage.show(ex); 
        }catch (AppException ex) { 
            exit = true;
            main.closeProgressWindow(); 
            ExMessage.show(ex); 
        }catch (PSQLException ex){
            exit = true;
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            main.closeProgressWindow();
            JOptionPane.showMessageDialog(null, Message.INSTANCE.get("fail connection"));
        }catch (Exception ex) { 
            exit = true;
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            main.closeProgressWindow(); 
            JOptionPane.showMessageDialog(null, Message.INSTANCE.get("cant open the program")); 
        }finally{  
            // Reached after any caught failure; the process always ends with status 0 in that
            // case.
            if(exit){
                main.closeProgressWindow();
                System.exit(0);
            }
        }
    }
	
    /**
     * Starting the progress window here makes it appear before any argument is parsed, so every
     * later failure path has a window to close.
     */
    public Main(){
        progressWindow.start();
    }
    
    /**
     * Configuracion de logs
     */
    public void configureLogging() throws SecurityException, IOException{
        /*Escucha cuando hay excepciones no controladas*/
        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler());
        /*Iniciliza archivo de historico para log*/
        FileHandler fh = new FileHandler("%h/" + AppContext.database + "_bs%g.log", 10 * 1024 * 1024 , 3, true);
        // The handler created above writes to the user's home directory with the database name and
        // a generation number; each file holds at most 10 * 1024 * 1024 = 10,485,760 bytes, 3
        // files rotate, and runs append. Opening it can throw IOException, which main reports as a
        // generic failure.
        fh.setLevel(Level.ALL);
        fh.setFormatter(new SimpleFormatter());
        Logger.getGlobal().addHandler(fh);
        // Both handler and global logger accept Level.ALL, so every global log record reaches the
        // file, while log4j output is held to WARN and above.
        Logger.getGlobal().setLevel(Level.ALL);
        /*Nivel de log de log4j*/
        Configurator.setRootLevel(org.apache.logging.log4j.Level.WARN);
    }
    /**
     * Verifica que las version del sistema y de la base de datos sean correctas
     */
    public void checkDatabaseVersion() throws Exception 
    {
        // Declared outside the try so the finally block closes it only when connect succeeded.
        DataConnection con = null;
        try{
            con = ConnectionFactory.connect(
                AppContext.host,
                AppContext.port, 
                AppContext.database, 
                AppContext.user, 
                AppContext.password
            );
            // The stored system version is compared throughout with the required value 1299.
            int databaseVersion = DatabaseHelper.getSystemVersion(con);
            if(AppContext.server){
                /*Actualiza la version de la base de datos si se requiere*/
                if(1299 > databaseVersion || DatabaseHelper.getDatabaseVersion(con) < 426){
                    /*Se cierra el progressDialog para que se muestre la ventana 
                    de confirmacion de la actualizacion*/
                    progressWindow.setVisible(false);
                    // The dialog receives the open connection; once it closes, isConfirmed tells
                    // whether the operator agreed, and declining aborts startup with a
                    // DetailedException.
                    UpdateDialog dialog = new UpdateDialog(con);
                    dialog.setVisible(true);
                    if(!dialog.isConfirmed()){
                        throw new DetailedException("do not want alter");
                    }
                    /*Verifica si hay usuarios activos*/
                    String activeUsers = DatabaseHelper.listActiveUsers(con);
                    // Any non-empty list of active users blocks the upgrade, and the list travels
                    // as the exception detail that main displays.
                    if(!activeUsers.isEmpty()){
                        throw new DetailedException("cant alter database structure active users", activeUsers);
                    }
                    // The kardex update runs before the version is written, so a failure inside it
                    // leaves the old version stored.
                    InventoryKardexUpdate.execute(con);
                    DatabaseHelper.setSystemVersion(1299, con);
                }
                // Only a server installation reaches this; the local reading is replaced by
                // resolveServerVersion's answer, 1299 unless a newer release was found and
                // recorded, for example 1305.
                databaseVersion = resolveServerVersion(con);
            }
            // Worked cases: a client reading 1200 is told to update the server first; any reading
            // above 1299, say 1305, closes the progress window and runs the update; exactly 1299
            // passes.
            if (1299 > databaseVersion
                    && !AppContext.server) {
                throw new MissingVersionException("update first server");
            } else if (1299 < databaseVersion) {
                /* Cierra la ventana de progreso y actualiza el sistema */
                progressWindow.close();
                MaintenanceTasks.runUpdate();
            }
            // Also reached when runUpdate returns, so a reading of 1305 still ends in a
            // version-incompatibility error here.
            if (1299 != databaseVersion) {
                throw new MissingVersionException("version incompatibility");
            } 
        }finally{
            // Runs on every exit, including after the update dialog hid the window or close was
            // called, so the progress window is visible again and the connection closed if one was
            // opened.
            progressWindow.setVisible(true);
            if(con != null){
                con.close();
            }
        }
    }

    /**
     * Consulta la version mas reciente disponible y, si es mayor a la del 
     * sistema, la registra en la base de datos
     */
    private int resolveServerVersion(DataConnection con) {
        try {
            // Arguments 8 and 1299 are passed as given; 1299 is also what every path that finds
            // nothing newer returns.
            UpdateDownloader update = new UpdateDownloader(8, 1299);
            if (!update.checkAvailable(true)) {
                return 1299;
            }
            Integer serverVersion = update.getLatestVersion();
            // A null or not-higher latest version falls through to the final return of 1299; a
            // higher one such as 1305 is stored and the value from setSystemVersion returned.
            if (serverVersion != null 
                    && serverVersion > 1299) {
                return DatabaseHelper.setSystemVersion(serverVersion, con);
            }
        } catch (Exception ex) {
            // Errors while checking or storing are only logged, so a failed lookup never stops
            // startup and yields 1299.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        } 
        return 1299;
    }

    /**
     * Obtiene parametro que indica con que sistema ejecutar la aplicacion
     */
    public void parseModifier(String[] args) throws ArgumentException {
        // Exactly two or three arguments are accepted: the modifier, the host:port/database string
        // and an optional terminal number.
        if(args == null || args.length < 2 || args.length > 3){
            if(args==null) {
                throw new ArgumentException("not specified database");
            }else{
                // With a wrong argument count, each received argument is shown in its own dialog
                // before the error is thrown.
                for( String in : args){ JOptionPane.showMessageDialog(null, " :"+in); }
                throw new ArgumentException("not specified database"); 
            }
        } else {
            String modifier = args[0].toString() ;
            // Comparison is case-sensitive, so any other value, lowercase forms included, is
            // echoed in a dialog and rejected.
            if(!modifier.equals("R") 
                    && !modifier.equals("RD") 
                    && !modifier.equals("U") 
                    && !modifier.equals("UD") 
                    && !modifier.equals("M") 
                    && !modifier.equals("MD")){
                JOptionPane.showMessageDialog(null, modifier);
                throw new ArgumentException("not specified modifier");
            } else {
                // A trailing D sets debug and the first letter picks the platform: RD gives debug
                // true and Windows, U gives debug false and Linux, M gives Mac.
                AppContext.debug = 
                    modifier.equals("RD") 
                        || modifier.equals("MD") 
                        || modifier.equals("UD");
                if(modifier.equals("R") || modifier.equals("RD")){
                    AppContext.operatingSystem = "Windows";
                }else if(modifier.equals("M") || modifier.equals("MD")){
                    AppContext.operatingSystem = "Mac";
                }else {
                    AppContext.operatingSystem = "Linux";
                }
            }
        }
    }
    
    /**
     * Analiza los argumentos de consola en busca de la direccion de la 
     * base de datos
     */
    public void parseDatabaseArguments(String[] args) throws AppException {
        // Looked up relative to the working directory; when absent, the server choice dialog must
        // save it or startup stops.
        File appconfig = new File("fenvolio.data");
        if(!appconfig.exists()){
            // Hidden so the choice dialog is not covered, then shown again once it closes.
            progressWindow.setVisible(false);
            ServerChoiceDialog dlg = new ServerChoiceDialog();
            dlg.setVisible(true);
            progressWindow.setVisible(true);
            if(!dlg.isSaved()){
                throw new AppException("can't save, check user permissions");
            }
        }
        // Read whether or not the dialog was shown; it decides whether checkDatabaseVersion may
        // upgrade the database on this run.
        AppContext.server = ServerChoiceDialog.isServer();
        /*Obtiene la cadena de conexion a la base de datos*/
        String[] access = args[1].split("/");
        // args[1] has the form host:port/database: srv:5432/store gives host srv, port "5432" kept
        // as text and database store. A missing colon or slash throws
        // ArrayIndexOutOfBoundsException, reported by main as a generic failure.
        AppContext.host = access[0].split(":")[0];
        AppContext.port = access[0].split(":")[1];
        AppContext.database = access[1];
        if(args.length == 3){
            // A non-numeric third argument is ignored, leaving terminalNumber at whatever value it
            // already had.
            try { AppContext.terminalNumber = Integer.parseInt(args[2]); } 
            catch (NumberFormatException e) {} 
        }
    }
    
    /**
     * Carga y valida la licencia
     */
    public void loadLicense() throws LicenseException {
        try {
            // The platform from parseModifier is passed to the license, so this must run after it.
            License license = new SystemLicense(AppContext.operatingSystem);
            if(!license.isValid()){
                throw new LicenseException("invalid license");
            }
            AppContext.user = license.getDatabaseUser();
            AppContext.password = license.getDatabasePassword();
            AppContext.licenseKey = license.getLicenseKey();
        } catch (Exception ex) {
            // Every failure, the invalid-license throw above included, becomes the same
            // LicenseException, and the original cause is not kept.
            throw new LicenseException("invalid license");
        }
    }
    
    /**
     * Define el aspecto grafico de los componentes de swing
     */
    public void setLookAndFeel(){
        try {
            UIManager.get("Label.foreground");
            // Values put straight into UIManager take precedence over look-and-feel defaults, so
            // this label colour (RGB 42, 87, 122) survives the Nimbus switch.
            UIManager.put("Label.foreground", new Color( 42,  87,  122));
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception ex) {
            // A failure is only logged and the current look and feel stays.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Inicia el hilo que mostrara y ejecuta la aplicacion
     */
    public void startApplication(){

        // Everything below runs later on the Swing event thread and main does not wait for it, so
        // this task alone decides whether the process exits after startup.
        SwingUtilities.invokeLater(() -> {
            // False means shut down: every early return, a rejected login and any exception leave
            // it false, and only reaching the MainFrame step sets it true.
            boolean exit = false;
            try {
                AppContext.runtimeService = new com.fenvolio.propsbs.runtime.RuntimeService(true) ;
                // Closed before the login dialog opens so it does not sit over it.
                progressWindow.close();
   
                /*Registra el sistema*/
                if(AppContext.server && !AppContext.debug){
                    // Registration happens only for a server installation started without a D
                    // modifier.
                    PortalRegistrar.register();
                }
                boolean hasFootprint = AppContext.preferences.getBoolean("has footprint");
                LoginDialog dlg = new LoginDialog(
                    Basic.INSTANCE.get("start session"), true, 
                    hasFootprint);
                dlg.setVisible(true);
                // When the dialog reports no valid login, exit stays false and the application
                // shuts down.
                if(dlg.isValid()){

                    if(dlg.getSession().getUser().getGroup() == null){
                        // A user without a group gets this message, and the return below then
                        // shuts the application down.
                        JOptionPane.showMessageDialog(dlg, Message.INSTANCE.get("not group assign"));
                        return;
                    }
                    /*Si el usuario tiene una session activa*/
                    boolean sessionEnd = dlg.getSession().hasActiveSession();
                    if (sessionEnd) {
                        // Only Yes, value 0, continues; No or closing the dialog returns and shuts
                        // down.
                        boolean continuar = 0 == JOptionPane.showConfirmDialog(dlg, 
                            Message.INSTANCE.get("sure end session"), 
                            Message.INSTANCE.get("new session"), JOptionPane.YES_NO_OPTION);
                        if (!continuar) {
                            return;
                        }
                    }
                    // An unexpired session whose user is still active cannot be taken over, even
                    // after the operator agreed to end it.
                    if (!dlg.getSession().isExpired() 
                        && dlg.getSession().isUserActive()) {
                        JOptionPane.showMessageDialog(dlg,
                            Message.INSTANCE.get("can't end session, the use still active"));
                        return;
                    }
                    exit = true; /*Evita que cierrre la aplicacion*/
                    if(sessionEnd){
                        // The earlier session is ended only after all checks pass, just before the
                        // main window is built.
                        dlg.getSession().endSession();
                    }
                    new MainFrame(dlg.getSession().getUser(), dlg.getBranch()) ;
                }
            } catch (Exception ex) {
                // Forced back to false so a failure in endSession or MainFrame construction also
                // shuts down after exit was set true.
                exit = false;
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                ExMessage.show(ex);
            } finally {
                if(!exit){
                    progressWindow.close();
                    // Shared cleanup runs before System.exit on every shutdown path of this task.
                    AppCleanup.shutdown();
                    System.exit(0);
                }
            }  
        });       
    }
    
    /**
     * Cierra la ventana con el progreso 
     */
    public void closeProgressWindow(){
        // Called from each error path in main and again in its finally block, so it can run twice
        // for one failure.
        progressWindow.close();
    }
    
}
