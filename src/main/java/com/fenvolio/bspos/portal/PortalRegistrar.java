package com.fenvolio.bspos.portal;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.text.Message;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Entry point of the portal identification. It obtains the persisted
 * installation data and, when the install has not been identified yet, shows
 * the registration dialog.
 */
public final class PortalRegistrar {

    private PortalRegistrar() {
    }

    /**
     * Shows the registration dialog when this installation has not been
     * identified yet. Closing the dialog without registering or postponing
     * throws an {@link AppException}. The dialog only reappears while the
     * identification is not stored, so a postponed flow asks again on the next
     * call.
     */
    public static void register() throws AppException {
        DataConnection connection = null;
        try {
            connection = PortalStore.openConnection();
            PortalStore.Installation data = PortalStore.readInstallation(connection);
            // A stored token means the installation is already identified, so no dialog is shown.
            if (data.getToken() != null) {
                return;
            }
            PortalRegistrationDialog dialog = new PortalRegistrationDialog(data.getInstallationId(),
                    PortalStore.readBusinessData(connection));
            // getResult() is read right after this call, which relies on the dialog blocking until
            // it is closed.
            dialog.setVisible(true);
            // The dialog's result starts as EXIT, so a dialog closed without setting it takes the
            // EXIT branch.
            switch (dialog.getResult()) {
                case REGISTERED:
                    // Only REGISTERED stores a token. POSTPONED stores nothing, so the next call
                    // shows the dialog again.
                    PortalStore.saveToken(connection, dialog.getToken());
                    break;
                case POSTPONED:
                    Logger.getGlobal().info("Portal identification postponed");
                    break;
                case EXIT:
                    throw new AppException("portal registration cancelled");
            }
        } catch (AppException exception) {
            // Cancelling identification is reported to the caller.
            throw exception;
        } catch (Exception exception) {
            // Any other failure is logged and does not stop the caller.
            Logger.getGlobal().log(Level.SEVERE, "Portal identification skipped", exception);
        } finally {
            // A failure while closing is ignored so it cannot replace the exception or the result
            // of the flow.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Shows, at most once per day, the portal notice returned by the status
     * service. Any failure is logged and ignored.
     */
    public static void checkPortalNotice(final Component parent) {
        if (!AppContext.enabled || AppContext.settings == null) {
            return;
        }
        // An eight-digit day-month-year string. Comparing it with the stored value limits the
        // query to once per day.
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        if (today.equals(AppContext.settings.get("portal notice date"))) {
            return;
        }
        DataConnection connection = null;
        try {
            connection = PortalStore.openConnection();
            PortalStore.Installation data = PortalStore.readInstallation(connection);
            // Installations without a token are never queried.
            if (data.getToken() == null) {
                return;
            }
            PortalClient.Response response = new PortalClient(5000)
                    .status(data.getInstallationId(), data.getToken());
            // The date is stored only after a successful answer, so a failed query is retried on a
            // later call the same day.
            if (!response.isSuccess()) {
                Logger.getGlobal().warning("Portal status answered " + response.getStatus());
                return;
            }
            // The query is registered before showing the notice so it never
            // repeats on the same day, even when the user does not read it.
            AppContext.settings.put("portal notice date", today);
            // The notice is shown only when "notice" is the boolean true; a string "true" does not
            // count.
            if (Boolean.TRUE.equals(response.getBody().get("notice")) && response.getString("message") != null) {
                final String message = response.getString("message");
                // The message is shown later on the event dispatch thread, so this method returns
                // without waiting for the user.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(parent, message,
                                Message.instance.get("portal notice title"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                });
            }
        } catch (Exception exception) {
            Logger.getGlobal().log(Level.WARNING, "Portal status not read", exception);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
