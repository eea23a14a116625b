/*
 * Holds the single text bundle for business notes, loaded from the inote resource and reachable
 * under several static field names.
 */
package com.fenvolio.propsbs.text;

import com.fenvolio.propsui.text.TextBundle;

/** Bundle de las notas de negocio (observaciones de movimientos). */
public final class Inote {

    public static final TextBundle bundle = new TextBundle("com.fenvolio.propsbs.text.inote");
    /**
     * All five fields point to the same bundle object.
     */
    public static final TextBundle INSTANCE = bundle;
    public static final TextBundle BUNDLE = bundle;
    public static final TextBundle texts = bundle;
    public static final TextBundle instance = bundle;

    private Inote() {
    }
}
