package com.fenvolio.propsui.components;

import com.fenvolio.propsbs.context.AppContext;

/**
 * Etiqueta que muestra un valor (importe, nombre, fecha) junto a su titulo.
 */
public class ValueLabel extends InfoLabel {

    /** Preferencia con el tamano de letra general (SettingsFrame). */
    private static final String SIZE_KEY = "font size";

    public ValueLabel() {
        this("");
    }

    public ValueLabel(String text) {
        super(text);
    }

    /** Aplica el tamano de letra que el usuario guardo en la configuracion. */
    public void applyPreferences() {
        // Nothing calls this automatically; until it runs, the label keeps InfoLabel's font.
        Integer size = AppContext.settings.getInteger(SIZE_KEY);
        // Only a positive stored size applies. A null, zero or negative size falls back to
        // VALUE_FONT's own size.
        if (size != null && size > 0) {
            setFont(FontSettings.VALUE_FONT.deriveFont((float) size));
        } else {
            setFont(FontSettings.VALUE_FONT);
        }
    }
}
