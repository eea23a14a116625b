/*
 * Holds one lazily loaded TextBundle for the message resource file; ExMessage reads it through the
 * bundle field for exception texts and the dialog title.
 */
package com.fenvolio.propsui.text;

/** Bundle de mensajes y preguntas al usuario. */
public final class Message {

    public static final TextBundle bundle = new TextBundle("com.fenvolio.propsui.text.message");
    /**
     * Every field below is this same instance, so they share one load.
     */
    public static final TextBundle INSTANCE = bundle;
    public static final TextBundle instance = bundle;
    public static final TextBundle MESSAGES = bundle;
    public static final TextBundle texts = bundle;
    public static final TextBundle BUNDLE = bundle;
    public static final TextBundle messages = bundle;
    public static final TextBundle translator = bundle;
    public static final TextBundle messageTexts = bundle;
    public static final TextBundle TEXT = bundle;
    public static final TextBundle text = bundle;
    public static final TextBundle DEFAULT = bundle;
    public static final TextBundle current = bundle;

    private Message() {
    }
}
