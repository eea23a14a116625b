package com.fenvolio.propsbs.lifecycle;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.propsbs.context.AppContext;

/** Libera los recursos de la aplicacion antes de salir. */
public final class AppCleanup {

    private AppCleanup() {
    }

    /** Termina la sesion de esta terminal y cierra el acceso a la base de datos. */
    public static void closeResources() {
        // A failure to end the session is only logged, so the persistence close below still runs.
        try {
            AppContext.current.close();
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, "session not closed", ex);
        }
        // Closed last; an exception here goes to the caller.
        AppContext.persistence.close();
    }

    public static void shutdown() {
        closeResources();
    }
}
