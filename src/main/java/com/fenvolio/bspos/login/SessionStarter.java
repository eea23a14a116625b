package com.fenvolio.bspos.login;

import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;

/** Inicia de nuevo la sesion en la ventana principal despues de que se bloqueo. */
public final class SessionStarter {

    private SessionStarter() {
    }

    /**
     * Abre la sesion del usuario en la sucursal, aplica sus permisos al menu y
     * restaura las ventanas que el bloqueo minimizo.
     */
    public static void resumeSession(Usuario user, Sucursal branch, MainFrame frame) throws AppException {
        AppContext.current.open(user, branch);
        frame.applyPermissions();
        for (JInternalFrame form : MainFrame.desktop.getAllFrames()) {
            try {
                form.setIcon(false);
            } catch (PropertyVetoException ex) {
                Logger.getGlobal().log(Level.WARNING, null, ex);
            }
        }
    }
}
