/*
 * Holds one lazily loaded TextBundle for the inside resource file, reached through several public
 * fields.
 */
package com.fenvolio.propsui.text;

/** Bundle de los textos que muestran los codigos de estado y tipo. */
public final class Inside {

    /**
     * If the resource file is missing, translate returns keys unchanged.
     */
    public static final TextBundle bundle = new TextBundle("com.fenvolio.propsui.text.inside");
    /**
     * Each field below refers to the same instance as bundle, so all share its loaded state and
     * missing-key behavior.
     */
    public static final TextBundle INSTANCE = bundle;
    public static final TextBundle TEXT = bundle;
    public static final TextBundle instance = bundle;
    public static final TextBundle codes = bundle;
    public static final TextBundle labels = bundle;
    public static final TextBundle texts = bundle;
    public static final TextBundle translator = bundle;
    public static final TextBundle text = bundle;
    public static final TextBundle lang = bundle;
    public static final TextBundle BUNDLE = bundle;
    public static final TextBundle insideTexts = bundle;
    public static final TextBundle terms = bundle;
    public static final TextBundle lang_api = bundle;

    private Inside() {
    }
}
