/*
 * Runs a background loop that checks the runtime service's link about every two minutes while the
 * service is active. If a user is logged in and the link is down, it hands the closed session to
 * MaintenanceTasks; otherwise it pings the link and logs a failed ping. The loop ends after
 * stop(), an interrupt during the sleep, or an interrupt flag seen after it.
 */
package com.fenvolio.bspos.keepalive;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MaintenanceTasks;
import com.fenvolio.propsbs.context.AppContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionWatchdog implements Runnable{
    private boolean running = true;
    /**
     * 120000 ms, so two minutes pass between checks.
     */
    public static final int checkInterval = 2 * 60 * 1000;

    
    @Override
    public void run() {
        
        while(running)
        {
            checkConnection();
            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException ex) {
                return; // Forma de matar este hilo
            }
            
            if(Thread.interrupted()) // Verifica si debo detener el hilo
            {
                break;
            }
        }
    }
    
    private void checkConnection(){
        if(AppContext.runtimeService.isActive())
        {
            try {
                // With no user logged in, the else branch pings even if the link is down.
                if(AppContext.runtimeService.account.getCurrentUser() != null && !AppContext.runtimeService.link.isAlive())
                {
                   MaintenanceTasks.handleSessionClosed(true);

                }else
                {
                    try {
                        AppContext.runtimeService.link.ping();
                    } catch (AppException ex) {
                        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            } catch (AppException ex) {
                // La verificacion se repite en el siguiente ciclo
            }
        }
    }
    
    public void stop(){
        this.running = false;
    }
}
