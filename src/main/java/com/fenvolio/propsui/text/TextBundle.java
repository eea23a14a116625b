package com.fenvolio.propsui.text;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Un bundle de textos: busca la llave en su archivo de recursos y, si no la
 * encuentra, regresa la llave misma (las llaves son frases en ingles).
 */
public class TextBundle {

    private final String baseName;
    private ResourceBundle resources;
    /**
     * loaded is set before the lookup, so a missing file is searched only once and resources then
     * stays null.
     */
    private boolean loaded;

    public TextBundle(String baseName) {
        this.baseName = baseName;
    }

    /**
     * Synchronized so that concurrent first calls load the bundle only once.
     */
    private synchronized ResourceBundle resources() {
        if (!loaded) {
            loaded = true;
            try {
                resources = ResourceBundle.getBundle(baseName);
            } catch (MissingResourceException ex) {
                resources = null;
            }
        }
        return resources;
    }

    public String translate(Object key) {
        // A null key returns null, not an empty text.
        if (key == null) {
            return null;
        }
        String text = key.toString();
        ResourceBundle bundle = resources();
        if (bundle != null && bundle.containsKey(text)) {
            return bundle.getString(text);
        }
        return text;
    }

    public String get(Object key) {
        return translate(key);
    }

    public String text(Object key) {
        return translate(key);
    }

    public String getText(Object key) {
        return translate(key);
    }

    public String tr(Object key) {
        return translate(key);
    }

    public String GetText(Object key) {
        return translate(key);
    }

    /** Traduce la llave y sustituye sus argumentos {0}, {1}... */
    public String format(String key, Object... args) {
        // If the key has no translation, the key itself is the pattern, so "{0}" in it still
        // receives the arguments.
        return MessageFormat.format(translate(key), args);
    }
}
