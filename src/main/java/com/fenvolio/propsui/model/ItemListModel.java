/*
 * Holds an ordered list of arbitrary objects for Swing lists and combo boxes, and fires interval
 * events after each change. The selection is a separate value and need not be in the list. Each
 * mutator changes the list before firing, so listeners read the new contents.
 */
package com.fenvolio.propsui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modelo de lista de objetos para {@code JList}/{@code ItemList} (y combos): cada elemento se muestra con
 * su {@code toString()}.
 */
public class ItemListModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;

    private final List<Object> items = new ArrayList<>();
    /**
     * Only clear and setSelectedItem change this; setItems and removeItem leave it as it is.
     */
    private Object selected;

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        // An out-of-range index yields null instead of throwing.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /** Reemplaza todos los elementos. */
    public void setItems(Collection<?> list) {
        // The old size is read before clearing so the removal event covers 0..old-1; for example,
        // 3 old items fire removed 0..2, then 2 new ones fire added 0..1.
        int old = items.size();
        items.clear();
        if (old > 0) {
            fireIntervalRemoved(this, 0, old - 1);
        }
        if (list != null) {
            items.addAll(list);
        }
        if (!items.isEmpty()) {
            fireIntervalAdded(this, 0, items.size() - 1);
        }
    }

    public void addItem(Object item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    public void addItems(Collection<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // This is the index of the first appended element; for example, 4 items plus 2 fire added
        // 4..5.
        int first = items.size();
        items.addAll(list);
        fireIntervalAdded(this, first, items.size() - 1);
    }

    public void addAll(Collection<?> list) {
        addItems(list);
    }

    public void removeItem(Object item) {
        // The match uses equals, and only the first equal element is removed.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public List<Object> getItems() {
        return new ArrayList<>(items);
    }

    public void clear() {
        int old = items.size();
        items.clear();
        selected = null;
        if (old > 0) {
            fireIntervalRemoved(this, 0, old - 1);
        }
    }

    public void removeAllItems() {
        clear();
    }

    @Override
    public void setSelectedItem(Object item) {
        selected = item;
        // The index range -1,-1 marks a selection change, not a change to the contents.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }
}
