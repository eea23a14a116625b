package com.fenvolio.propsui.components;

import javax.swing.JPasswordField;

/**
 * Campo de contrasena con la fuente comun.
 */
public class PasswordField extends JPasswordField {

    public PasswordField() {
        super();
        // Sets only the shared field font; echo behavior stays JPasswordField's.
        setFont(FontSettings.FIELD_FONT);
    }
}
