/*
 * Loads a named bundle from the propsui text package and wraps it so that a lookup of a missing
 * key, or any lookup when the file is missing, returns the key itself; format and message build
 * MessageFormat text on top.
 */
package com.fenvolio.propsui.text;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Bundles con nombre de las pantallas de restaurante. Una llave que el
 * archivo no tiene regresa la llave misma.
 */
public final class I18n {

    private I18n() {
    }

    public static ResourceBundle getBundle(String name) {
        ResourceBundle resources;
        try {
            resources = ResourceBundle.getBundle("com.fenvolio.propsui.text." + name);
        } catch (MissingResourceException ex) {
            resources = null;
        }
        final ResourceBundle found = resources;
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                // Never returns null, so getString on the wrapper never throws for a missing key.
                return found != null && found.containsKey(key) ? found.getString(key) : key;
            }

            @Override
            public Enumeration<String> getKeys() {
                return found != null ? found.getKeys() : Collections.emptyEnumeration();
            }
        };
    }

    public static ResourceBundle bundle(String name) { return getBundle(name); }

    public static ResourceBundle getCommonBundle() { return getBundle("common"); }

    public static ResourceBundle commonBundle() { return getCommonBundle(); }

    public static String format(ResourceBundle bundle, String key, Object[] args) {
        return MessageFormat.format(bundle.getString(key), args);
    }

    public static String message(String key, Object[] args) {
        // A new wrapper is built on every call; an unknown key becomes the pattern itself.
        return format(getCommonBundle(), key, args);
    }
}
