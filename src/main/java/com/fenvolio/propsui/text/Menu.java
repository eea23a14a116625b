package com.fenvolio.propsui.text;

/** Bundle de las rutas del menu y de los permisos. */
public final class Menu {

    /**
     * The other three fields refer to this same instance.
     */
    public static final TextBundle instance = new TextBundle("com.fenvolio.propsui.text.menu");
    public static final TextBundle INSTANCE = instance;
    public static final TextBundle texts = instance;
    public static final TextBundle ITEMS = instance;

    private Menu() {
    }
}
