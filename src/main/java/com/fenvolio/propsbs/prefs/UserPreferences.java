package com.fenvolio.propsbs.prefs;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;

/**
 * Configuracion de la aplicacion, guardada por usuario del sistema operativo
 * (java.util.prefs). Todas las instancias leen y escriben el mismo almacen.
 */
public class UserPreferences {

    private final Preferences node;

    public UserPreferences() {
        this(Preferences.userRoot().node("com/fenvolio/bspos"));
    }

    public UserPreferences(Preferences node) {
        this.node = node;
    }

    public String get(String key) {
        return node.get(key, null);
    }

    public void put(String key, String value) {
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
        flush();
    }

    public String getString(String key) {
        return get(key);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    public void set(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        set(key, value);
    }

    public Integer getInteger(String key) {
        String value = get(key);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void setInteger(String key, Integer value) {
        put(key, value == null ? null : value.toString());
    }

    public BigDecimal getDecimal(String key) {
        String value = get(key);
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void setDecimal(String key, BigDecimal value) {
        put(key, value == null ? null : value.toPlainString());
    }

    /** El idioma guardado en "language" (por ejemplo "es" o "es_MX"), o null. */
    public Locale getLocale() {
        String language = get("language");
        if (language == null || language.isBlank()) {
            return null;
        }
        return Locale.forLanguageTag(language.trim().replace('_', '-'));
    }

    /** Los codigos de barras de balanza (con el peso dentro) se leen en la captura de productos. */
    public boolean isWeightBarcodeEnabled() {
        return isEnabled("weight barcode");
    }

    /** Los productos se muestran con su nombre extendido (nombre y descripcion). */
    public boolean isExtendedNameEnabled() {
        return isEnabled("extended name");
    }

    /** El usuario elige a mano el pedido y el lote de los que sale la mercancia (conversiones). */
    public boolean isManualSelection() {
        return isEnabled("manual selection");
    }

    /** Copias del ticket de un traspaso enviado ("transfer printer"; 0 no lo imprime). Sin valor, una. */
    public int getTransferPrinter() {
        Integer copies = getInteger("transfer printer");
        return copies == null ? 1 : copies;
    }

    /**
     * La lista de precios predeterminada de la terminal: la activa cuyo id guarda "default price list" o, si no
     * hay, la lista predeterminada del sistema ({@link ListaDePrecio#getDefault()}). Null si no hay listas.
     */
    public ListaDePrecio getDefaultPriceList() throws AppException {
        Integer id = getInteger("default price list");
        if (id != null) {
            for (ListaDePrecio list : ListaDePrecio.findAll()) {
                if (id.equals(list.getId())) {
                    return list;
                }
            }
        }
        return ListaDePrecio.getDefault();
    }

    private void flush() {
        try {
            node.flush();
        } catch (BackingStoreException ex) {
            // se guarda en el siguiente flush del sistema
        }
    }
}
