/*
 * Translates the visible texts of a Swing component tree through one shared TextBundle loaded from
 * the basic resource file. translateComponents walks the given components depth first, rewriting
 * label and button texts, tooltips, titled-border titles and tab titles, then recursing into menu
 * items or container children; the remaining static methods only forward to it.
 */
package com.fenvolio.propsui.text;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** Bundle de etiquetas y titulos de la interfaz. */
public final class Basic {

    /**
     * The resource file is loaded on the first translate call, not here; if it is missing, every
     * key comes back as itself.
     */
    public static final TextBundle bundle = new TextBundle("com.fenvolio.propsui.text.basic");
    /**
     * Every field from here down holds this same instance, so they all share one loaded resource
     * bundle.
     */
    public static final TextBundle INSTANCE = bundle;
    public static final TextBundle instance = bundle;
    public static final TextBundle TEXT = bundle;
    public static final TextBundle texts = bundle;
    public static final TextBundle labels = bundle;
    public static final TextBundle messages = bundle;
    public static final TextBundle BUNDLE = bundle;
    public static final TextBundle translator = bundle;
    public static final TextBundle lang = bundle;
    public static final TextBundle basicTexts = bundle;
    public static final TextBundle language = bundle;
    public static final TextBundle i18n = bundle;
    public static final TextBundle current = bundle;
    public static final TextBundle WORDS = bundle;
    public static final TextBundle LABELS = bundle;
    public static final TextBundle text = bundle;
    public static final TextBundle dictionary = bundle;
    public static final TextBundle DEFAULT = bundle;

    private Basic() {
    }

    /**
     * Traduce los textos de los componentes (etiquetas, botones, menus,
     * pestanas y bordes con titulo) y de todos sus hijos.
     */
    public static void translateComponents(Component[] components) {
        // A null array stops the walk; null elements inside an array match no instanceof check and
        // are skipped.
        if (components == null) {
            return;
        }
        for (Component component : components) {
            // Labels and buttons are exclusive branches; a null text stays null because translate
            // returns null for a null key.
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setText(bundle.translate(label.getText()));
            } else if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                button.setText(bundle.translate(button.getText()));
            }
            if (component instanceof JComponent) {
                JComponent jc = (JComponent) component;
                // Skipping a null tooltip avoids a setToolTipText call on components that have
                // none.
                if (jc.getToolTipText() != null) {
                    jc.setToolTipText(bundle.translate(jc.getToolTipText()));
                }
                Border border = jc.getBorder();
                if (border instanceof TitledBorder) {
                    TitledBorder titled = (TitledBorder) border;
                    titled.setTitle(bundle.translate(titled.getTitle()));
                }
            }
            if (component instanceof JTabbedPane) {
                JTabbedPane tabs = (JTabbedPane) component;
                // Only the tab titles are handled here; the tab contents are children of the pane
                // and are reached by the recursion below.
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    tabs.setTitleAt(i, bundle.translate(tabs.getTitleAt(i)));
                }
            }
            // A JMenu's items are read through getMenuComponents rather than getComponents, so
            // menu item texts are translated too.
            if (component instanceof JMenu) {
                translateComponents(((JMenu) component).getMenuComponents());
            } else if (component instanceof Container) {
                translateComponents(((Container) component).getComponents());
            }
        }
    }

    /**
     * Each method from here down only calls translateComponents with the same array. Running any
     * of them twice on one tree looks up already translated texts as keys; a text the bundle lacks
     * comes back unchanged.
     */
    public static void localize(Component[] components) { translateComponents(components); }
    public static void translate(Component[] components) { translateComponents(components); }
    public static void translateAll(Component[] components) { translateComponents(components); }
    public static void applyStyle(Component[] components) { translateComponents(components); }
    public static void setupComponents(Component[] components) { translateComponents(components); }
    public static void styleComponents(Component[] components) { translateComponents(components); }
    public static void applyTexts(Component[] components) { translateComponents(components); }
    public static void decorate(Component[] components) { translateComponents(components); }
    public static void applyDefaults(Component[] components) { translateComponents(components); }
    public static void adjustLabels(Component[] components) { translateComponents(components); }
    public static void localizeMenus(Component[] components) { translateComponents(components); }
    public static void prepareComponents(Component[] components) { translateComponents(components); }
    public static void apply(Component[] components) { translateComponents(components); }
    public static void translateMenus(Component[] components) { translateComponents(components); }
    public static void initComponents(Component[] components) { translateComponents(components); }
}
