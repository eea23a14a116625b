package com.fenvolio.propsui.entity;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.TreeEntity;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Formulario de una entidad de un arbol de productos (categoria, departamento): filas titulo - campo y la caja
 * del padre, que ofrece la raiz (null) y cada entidad que no es la editada ni esta debajo de ella.
 */
public abstract class TreeEntityForm<T extends TreeEntity<T>> extends JPanel implements FormPanel {

    /** Las entidades del arbol. */
    public interface Finder<T> {
        List<T> findAll() throws AppException;
    }

    protected T entity;
    protected final ComboBox<Object> parentBox = new ComboBox<>();

    /**
     * entity is null when a new one is being created. Then isInside is always false and every
     * entity is offered as a parent.
     */
    protected TreeEntityForm(T entity) {
        this.entity = entity;
        setLayout(new GridBagLayout());
    }

    /** Llena la caja del padre. */
    protected void fillParents(Finder<T> finder) {
        // The null item stands for the root and always comes first. fillParents appends, so
        // calling it twice repeats the items.
        parentBox.addItem(null);
        try {
            for (T candidate : finder.findAll()) {
                // The edited entity and its descendants are left out. Choosing one of them as
                // parent would make the parent chain loop.
                if (!isInside(candidate, entity)) {
                    parentBox.addItem(candidate);
                }
            }
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    /** Verdadero si la entidad es {@code ancestor} o esta debajo de ella. */
    private static <T extends TreeEntity<T>> boolean isInside(T candidate, T ancestor) {
        if (ancestor == null) {
            return false;
        }
        // Walks up from the candidate with equals. It ends only if the stored parent chain has no
        // cycle.
        for (T e = candidate; e != null; e = e.getParent()) {
            if (e.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caption goes in column 0, right-aligned. The field goes in column 1, stretches with the
     * width and gets 250 extra pixels of preferred width.
     */
    protected void addRow(int row, String caption, JComponent field) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(4, 10, 4, 5);
        add(new CaptionLabel2(caption), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.ipadx = 250;
        gbc.insets = new Insets(4, 5, 4, 10);
        add(field, gbc);
    }

    @Override
    public Object getEntity() {
        return entity;
    }
}
