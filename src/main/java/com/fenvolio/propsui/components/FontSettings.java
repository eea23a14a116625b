package com.fenvolio.propsui.components;

import com.fenvolio.propsbs.style.FontDefaults;
import java.awt.Font;

/**
 * Fuentes comunes de la interfaz. Varios nombres apuntan a la misma fuente
 * (los llamadores usan MENU_FONT y menuFont, por ejemplo). Los tamanos
 * vienen de FontDefaults.
 */
public final class FontSettings {

    /**
     * Every font uses this logical family, which Java maps to an installed sans-serif font.
     * DEFAULT_FONT, FIELD_FONT and VALUE_FONT have the same family, style and size but are
     * distinct objects: they are equal by equals() and different by reference.
     */
    public static final String FAMILY = Font.SANS_SERIF;

    /** Fuente por omision de etiquetas, menus contextuales y celdas. */
    public static final Font DEFAULT_FONT = new Font(FAMILY, Font.PLAIN, FontDefaults.labelSize);
    /**
     * Each alias is the same instance as its constant, so either name compares equal by reference.
     */
    public static final Font defaultFont = DEFAULT_FONT;

    /** Fuente de los menus de las ventanas de venta. */
    public static final Font MENU_FONT = new Font(FAMILY, Font.BOLD, FontDefaults.menuSize);
    public static final Font menuFont = MENU_FONT;

    /** Fuente de las celdas de las tablas. */
    public static final Font TABLE_FONT = new Font(FAMILY, Font.PLAIN, FontDefaults.tableSize);
    public static final Font tableFont = TABLE_FONT;
    /**
     * cellFont and tableFont are both the TABLE_FONT instance.
     */
    public static final Font cellFont = TABLE_FONT;

    /** Fuente de los campos de captura. */
    public static final Font FIELD_FONT = new Font(FAMILY, Font.PLAIN, FontDefaults.labelSize);

    /** Titulos (etiquetas de encabezado). */
    public static final Font CAPTION_FONT = new Font(FAMILY, Font.BOLD, FontDefaults.labelSize);

    /** Valores mostrados (importes, datos). */
    public static final Font VALUE_FONT = new Font(FAMILY, Font.PLAIN, FontDefaults.labelSize);

    /** Botones. */
    public static final Font BUTTON_FONT = new Font(FAMILY, Font.BOLD, FontDefaults.labelSize);

    /** Botones de pantallas tactiles. */
    public static final Font TOUCH_FONT = new Font(FAMILY, Font.BOLD, FontDefaults.touchSize);

    /** Importes grandes (verificador de precios, totales). */
    public static final Font LARGE = new Font(FAMILY, Font.BOLD, 36);

    /**
     * Holds only constants and is never instantiated.
     */
    private FontSettings() {
    }
}
