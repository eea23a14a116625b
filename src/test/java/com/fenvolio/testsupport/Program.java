package com.fenvolio.testsupport;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.Main;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;

/**
 * The program as a user reaches it behind the licence: a new database from schema.sql, the start, the
 * administrator's login and the main window's menu.
 */
public final class Program {

    private Program() {
    }

    /** New database, start, login as admin: the main window. */
    public static MainFrame start() throws Exception {
        TestDatabase.create();
        AppContext.server = false;
        AppContext.debug = true;
        new Main().startApplication();
        // The login dialog's text components are filled by position, user first, then password.
        LoginDialog dialog = Ui.await(LoginDialog.class, d -> true);
        Ui.type(dialog, 0, "admin");
        Ui.type(dialog, 1, "admin");
        // The click runs later on the EDT; awaiting MainFrame covers that delay.
        Ui.click(dialog, "accept");
        return Ui.await(MainFrame.class, f -> true);
    }

    /** Chooses the main window's menu item (later, on the EDT), as the user does. */
    public static void menu(String path) {
        // The AssertionError is thrown on the EDT, so the test thread sees it only as open()
        // finding no frame.
        SwingUtilities.invokeLater(() -> {
            if (!MainFrame.activateFrame(path)) {
                throw new AssertionError("no menu item " + path);
            }
        });
    }

    /** Chooses the menu item and waits for the internal frame of that type that it shows. */
    public static <T extends javax.swing.JInternalFrame> T open(String path, Class<T> type) {
        menu(path);
        // 200 tries 100 ms apart: about 20 s.
        for (int i = 0; i < 200; i++) {
            // A one-element array, because the lambda cannot assign a local variable.
            Object[] found = new Object[1];
            Ui.onEdt(() -> found[0] = java.util.Arrays.stream(MainFrame.desktop.getAllFrames())
                    .filter(f -> type.isInstance(f) && f.isShowing()).findFirst().orElse(null));
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Ui.sleep(100);
        }
        throw new AssertionError("no frame " + type.getSimpleName() + " from " + path);
    }

    /** Closes the windows and the session. */
    public static void stop() {
        // the internal frames close as the user closes them: their refresh threads stop
        Ui.onEdt(() -> {
            // desktop is null when no main window was built.
            if (MainFrame.desktop != null) {
                for (javax.swing.JInternalFrame f : MainFrame.desktop.getAllFrames()) {
                    f.dispose();
                }
            }
        });
        MainFrame.releaseResources();
        Ui.closeAll();
        // Cleared so the next start does not find this run's desktop.
        MainFrame.desktop = null;
    }

    /** The value of a component field of a screen (its private widgets, as the user sees them). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object screen, String name) {
        try {
            Class<?> type = screen.getClass();
            // Walks up the superclasses: getDeclaredField finds only fields declared in that exact
            // class, and a widget may be declared in a parent screen.
            while (type != null) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(screen);
                } catch (NoSuchFieldException ex) {
                    type = type.getSuperclass();
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Types the text into the screen's text field of that name. */
    public static void type(Object screen, String name, String text) {
        // A field that is not a text component throws ClassCastException here.
        JTextComponent field = field(screen, name);
        Ui.onEdt(() -> field.setText(text));
    }
}
