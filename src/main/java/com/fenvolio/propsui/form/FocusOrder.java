package com.fenvolio.propsui.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Orden de foco de una ventana: los campos en el orden en que se agregan ({@code add}, {@code addComponent},
 * {@code append}). Tab y Shift+Tab recorren la lista saltando los campos ocultos, deshabilitados o que no
 * aceptan foco; los componentes que no estan en la lista siguen el orden normal de Swing.
 * Se instala con {@code setFocusTraversalPolicy(order)}.
 */
public class FocusOrder extends FocusTraversalPolicy {

    /**
     * Insertion order is the Tab order. add keeps the list free of nulls and duplicates, so each
     * field sits at exactly one index.
     */
    private final List<Component> order = new ArrayList<>();
    private final LayoutFocusTraversalPolicy fallback = new LayoutFocusTraversalPolicy();

    public FocusOrder() {
    }

    public FocusOrder(Component... components) {
        for (Component component : components) {
            add(component);
        }
    }

    /** Agrega un campo al final del orden (los nulos y repetidos se ignoran). */
    public void add(Component component) {
        if (component != null && !order.contains(component)) {
            order.add(component);
        }
    }

    public void addComponent(Component component) {
        add(component);
    }

    public void append(Component component) {
        add(component);
    }

    public void remove(Component component) {
        order.remove(component);
    }

    public void clear() {
        order.clear();
    }

    /** Los campos en su orden. */
    public List<Component> getComponents() {
        return Collections.unmodifiableList(order);
    }

    private static boolean accepts(Component component) {
        return component.isShowing() && component.isEnabled() && component.isFocusable();
    }

    private Component step(Component from, int direction) {
        // Both callers check contains first, so start is never -1 here.
        int start = order.indexOf(from);
        int size = order.size();
        // Tries every other field and finally from itself, so a single acceptable field returns
        // itself. It returns null only when no listed field accepts focus.
        for (int i = 1; i <= size; i++) {
            // floorMod wraps in both directions: with size 4, start 0 and direction -1 gives index
            // 3, not -1.
            Component candidate = order.get(Math.floorMod(start + direction * i, size));
            if (accepts(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public Component getComponentAfter(Container root, Component component) {
        if (order.contains(component)) {
            Component next = step(component, 1);
            if (next != null) {
                return next;
            }
        }
        // Fields outside the list, or a list where no field accepts focus, follow Swing's layout
        // order.
        return fallback.getComponentAfter(root, component);
    }

    @Override
    public Component getComponentBefore(Container root, Component component) {
        if (order.contains(component)) {
            Component previous = step(component, -1);
            if (previous != null) {
                return previous;
            }
        }
        return fallback.getComponentBefore(root, component);
    }

    @Override
    public Component getFirstComponent(Container root) {
        for (Component component : order) {
            if (accepts(component)) {
                return component;
            }
        }
        return fallback.getFirstComponent(root);
    }

    @Override
    public Component getLastComponent(Container root) {
        for (int i = order.size() - 1; i >= 0; i--) {
            if (accepts(order.get(i))) {
                return order.get(i);
            }
        }
        return fallback.getLastComponent(root);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        // Default focus is the first listed field that accepts focus.
        return getFirstComponent(root);
    }
}
