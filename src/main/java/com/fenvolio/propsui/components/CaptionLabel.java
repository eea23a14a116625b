package com.fenvolio.propsui.components;

import com.fenvolio.propsbs.context.AppContext;
import javax.swing.JLabel;

/**
 * Etiqueta de titulo de un campo (texto en negritas).
 */
public class CaptionLabel extends JLabel {

    /** Preferencia con el tamano de letra de los titulos (SettingsFrame). */
    private static final String SIZE_KEY = "subtitle font size";

    public CaptionLabel() {
        this("");
    }

    public CaptionLabel(String text) {
        super(text);
        setFont(FontSettings.CAPTION_FONT);
    }

    /** Aplica el tamano de letra de titulos que el usuario guardo en la configuracion. */
    public void applyPreferences() {
        Integer size = AppContext.settings.getInteger(SIZE_KEY);
        // A missing, zero or negative setting falls back to the base caption font, so clearing the
        // preference restores the default.
        if (size != null && size > 0) {
            // The float cast matters: deriveFont(int) would change the style instead of the size.
            // This call keeps bold and changes only the size.
            setFont(FontSettings.CAPTION_FONT.deriveFont((float) size));
        } else {
            setFont(FontSettings.CAPTION_FONT);
        }
    }
}
