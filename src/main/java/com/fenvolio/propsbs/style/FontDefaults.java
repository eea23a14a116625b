package com.fenvolio.propsbs.style;

/**
 * Tamanos de letra de fabrica. La configuracion (SettingsFrame) los muestra
 * junto a los que elige el usuario; las fuentes de propsui.components.FontSettings
 * se construyen con ellos.
 */
public final class FontDefaults {

    /**
     * Changing a value changes both the default shown in settings and the size of the fonts built
     * from it.
     */
    public static final int menuSize = 14;
    public static final int tableSize = 13;
    public static final int titleTableSize = 13;
    public static final int labelSize = 13;
    public static final int subtitleSize = 14;
    public static final int titleSize = 18;
    public static final int touchSize = 22;

    private FontDefaults() {
    }
}
