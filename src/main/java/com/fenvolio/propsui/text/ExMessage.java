/*
 * Turns an exception into user-facing text from the Message bundle and shows it in a modal dialog
 * titled with the translated "error" key. Every show and showError variant ends in show(Component,
 * Throwable, Object...), which calls textOf.
 */
package com.fenvolio.propsui.text;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import com.fenvolio.common.error.AppException;

/**
 * Muestra una excepcion al usuario. El mensaje de una AppException es una
 * llave del bundle Message; los argumentos sustituyen sus {0}, {1}...
 */
public final class ExMessage {

    private ExMessage() {
    }

    /** El texto que se le muestra al usuario por la excepcion. */
    public static String textOf(Throwable ex, Object... args) {
        if (ex == null) {
            return "";
        }
        String message = ex.getMessage();
        // An exception without a message uses its simple class name as the key, e.g. a bare
        // NullPointerException looks up "NullPointerException".
        if (message == null) {
            message = ex.getClass().getSimpleName();
        }
        // Only non-AppException errors are logged, at SEVERE on the global logger with the stack
        // trace; each show call logs again.
        if (!(ex instanceof AppException)) {
            Logger.getGlobal().log(Level.SEVERE, message, ex);
        }
        // With no arguments the text is only translated, so braces and quotes reach the user
        // unprocessed.
        if (args != null && args.length > 0) {
            return Message.bundle.format(message, args);
        }
        return Message.bundle.translate(message);
    }

    public static void show(Component parent, Throwable ex, Object... args) {
        // An AppException gets a warning icon, anything else an error icon.
        JOptionPane.showMessageDialog(parent, textOf(ex, args), Message.bundle.translate("error"),
                ex instanceof AppException ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }

    public static void show(Component parent, Throwable ex) {
        show(parent, ex, new Object[0]);
    }

    public static void show(Throwable ex) {
        show(null, ex, new Object[0]);
    }

    public static void show(Throwable ex, Object[] args) {
        show(null, ex, args);
    }

    public static void showError(Component parent, Throwable ex, Object... args) { show(parent, ex, args); }
    public static void showError(Throwable ex) { show(null, ex, new Object[0]); }
    public static void showIn(Component parent, Throwable ex, Object... args) { show(parent, ex, args); }
    public static void showDialog(Component parent, Throwable ex, Object... args) { show(parent, ex, args); }
    public static void showWithArgs(Component parent, Throwable ex, Object... args) { show(parent, ex, args); }
    public static void showFormattedError(Component parent, Throwable ex, Object... args) { show(parent, ex, args); }
}
