package com.fenvolio.propsui.components;

import java.awt.Color;

/**
 * Colores comunes de la interfaz. Los llamadores comparan por referencia
 * (getForeground() != Colors.ok), por eso cada color es una constante unica.
 */
public final class Colors {

    /** Texto de los botones de accion. */
    public static final Color BUTTON_FOREGROUND = new Color(0x1F, 0x3A, 0x68);

    /** Resaltado de importes y avisos (precio de oferta, saldo pendiente). */
    public static final Color HIGHLIGHT = new Color(0xC6, 0x28, 0x28);
    /**
     * An alias to the same instance, so != comparisons treat both names alike.
     */
    public static final Color highlight = HIGHLIGHT;

    /** Acento de botones secundarios. */
    public static final Color accent = new Color(0x00, 0x69, 0x9B);

    /** A tiempo / correcto. */
    public static final Color ok = new Color(0x2E, 0x7D, 0x32);
    /**
     * The same instance as ok.
     */
    public static final Color onTime = ok;

    /** Estados de movimientos de caja. */
    public static final Color pending = new Color(0xEF, 0x6C, 0x00);
    /**
     * Same RGB as ok but a separate object: equals() matches ok, and != does not.
     */
    public static final Color accepted = new Color(0x2E, 0x7D, 0x32);
    /**
     * Each color here is its own instance, so reference checks tell the states apart.
     */
    public static final Color purchase = new Color(0x45, 0x27, 0xA0);

    /** Fondo de renglones terminados. */
    public static final Color FINISHED = new Color(0xC8, 0xE6, 0xC9);

    /** Cantidades que exceden lo pedido. */
    public static final Color EXCESS = new Color(0xD8, 0x1B, 0x60);

    private Colors() {
    }
}
