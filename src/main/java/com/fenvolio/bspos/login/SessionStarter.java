package com.fenvolio.bspos.login;

import java.awt.Frame;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

import com.fenvolio.bspos.device.SerialScale;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.display.SerialDisplay;

/**
 * Inicia de nuevo la sesion en la ventana principal: despues de que se bloqueo,
 * o despues de cambiar la configuracion (de la empresa o de la terminal).
 */
public final class SessionStarter {

    /** La bascula de la terminal; null mientras no hay una conectada. */
    public static Scale scale;
    /** El visor de cliente de la terminal; null mientras no hay uno conectado. */
    public static SerialDisplay customerDisplay;

    private SessionStarter() {
    }

    /** Conecta la bascula y el visor de cliente de la terminal (el puerto del visor: "display port"). */
    public static void openDevices() {
        // Each call creates new device objects. The display port is read from the terminal
        // settings.
        scale = new SerialScale();
        customerDisplay = new SerialDisplay(AppContext.settings.get("display port"));
        customerDisplay.open();
    }

    /** La bascula: el peso que marca. */
    public interface Scale {
        BigDecimal readWeight() throws TimeoutException;
    }

    /**
     * Abre la sesion del usuario en la sucursal, aplica sus permisos al menu y
     * restaura las ventanas que el bloqueo minimizo.
     */
    public static void resumeSession(Usuario user, Sucursal branch, MainFrame frame) throws AppException {
        AppContext.current.open(user, branch);
        frame.applyPermissions();
        // Every internal frame is restored. A vetoed restore is logged and the remaining frames
        // are still processed.
        for (JInternalFrame form : MainFrame.desktop.getAllFrames()) {
            try {
                form.setIcon(false);
            } catch (PropertyVetoException ex) {
                Logger.getGlobal().log(Level.WARNING, null, ex);
            }
        }
    }

    /**
     * Firma de nuevo al usuario en la sucursal de la sesion, con su contrasena
     * (despues de cambiar la configuracion de la empresa).
     */
    public static void switchUser(Usuario user, String password) throws AppException {
        // The user is read again by id, so the check uses the stored password and status, not
        // those of the instance passed in. Failures give the same message as the login dialog.
        Usuario found = Usuario.findById(user.getId());
        if (found == null || password == null || found.getPassword() == null
                || !found.getPassword().equalsIgnoreCase(Basics.getPasswordMD5(password))
                || !"active".equals(found.getStatus())) {
            throw new AppException("incorrect user or password");
        }
        // The user keeps the branch of the current session.
        switchUser(found, AppContext.current.branch);
    }

    /**
     * Termina la sesion de esta terminal y la abre de nuevo para el usuario en la
     * sucursal, leidos otra vez de la base de datos (con la empresa y los permisos
     * vigentes), y aplica sus permisos al menu de la ventana principal.
     */
    public static void switchUser(Usuario user, Sucursal branch) throws AppException {
        Usuario[] freshUser = new Usuario[1];
        Sucursal[] freshBranch = new Sucursal[1];
        // Both entities are read before the current session is closed, so a failure here throws
        // before close() is reached.
        AppContext.persistence.execute(em -> {
            freshUser[0] = em.find(Usuario.class, user.getId());
            // A null branch stays null in the new session.
            freshBranch[0] = branch == null ? null : em.find(Sucursal.class, branch.getId());
        });
        AppContext.current.close();
        AppContext.current.open(freshUser[0], freshBranch[0]);
        Frame frame = AppContext.mainWindow.getFrame();
        // Menu permissions are applied only when the main window is a MainFrame.
        if (frame instanceof MainFrame) {
            ((MainFrame) frame).applyPermissions();
        }
    }
}
