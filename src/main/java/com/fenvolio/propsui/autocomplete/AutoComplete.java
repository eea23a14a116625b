/*
 * Shows a popup list of suggestions under a text field while the user types. Each insert or remove
 * in the field's document schedules a refresh on the event thread. In that refresh the subclass
 * fills suggestionList through updateSuggestions, and the popup is shown or hidden from its answer
 * and the list size. While the popup is open, keys pressed in the field move through the list,
 * choose a row or close it. Choosing hides the popup and passes the value to onSelected with the
 * selecting flag set, so text the subclass writes back does not reopen the list.
 */
package com.fenvolio.propsui.autocomplete;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Autocompletado de un campo de texto: mientras se escribe, la subclase llena {@link #suggestionList} en
 * {@link #updateSuggestions()} (y devuelve si hay algo que mostrar); la lista aparece debajo del campo.
 * Flechas para moverse, Enter o doble clic para elegir ({@link #onSelected(Object)}), Escape para cerrar.
 */
public abstract class AutoComplete {

    protected final JTextComponent textField;
    protected final JList<Object> suggestionList = new JList<>();
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * True only while onSelected runs; textChanged ignores the document events it causes.
     */
    private boolean selecting;

    public AutoComplete(JTextComponent field) {
        this.textField = field;
        suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Neither the list nor the popup takes focus, so keystrokes keep reaching the field and
        // its key listener.
        suggestionList.setFocusable(false);
        JScrollPane scroll = new JScrollPane(suggestionList);
        scroll.setBorder(null);
        popup.setFocusable(false);
        popup.add(scroll);

        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // With the popup closed, every key, Enter included, goes to the field untouched.
                if (!popup.isVisible()) {
                    return;
                }
                int size = suggestionList.getModel().getSize();
                int index = suggestionList.getSelectedIndex();
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        if (size > 0) {
                            // With nothing selected the index is -1, so Down selects row 0 and Up
                            // also lands on row 0. Both keys stop at the ends instead of wrapping.
                            select(Math.min(index + 1, size - 1));
                        }
                        e.consume();
                        break;
                    case KeyEvent.VK_UP:
                        if (size > 0) {
                            select(Math.max(index - 1, 0));
                        }
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                        // Enter is consumed only when a row is selected; otherwise it stays with
                        // the field, for example for the field's own action listener.
                        if (index >= 0) {
                            e.consume();
                            choose();
                        }
                        break;
                    case KeyEvent.VK_ESCAPE:
                        hidePopup();
                        e.consume();
                        break;
                    default:
                        break;
                }
            }
        });
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hidePopup();
            }
        });
        suggestionList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single left-button click already chooses, as does any click counted two or
                // more.
                if (e.getClickCount() >= 2 || e.getButton() == MouseEvent.BUTTON1) {
                    choose();
                }
            }
        });
    }

    /** Llena {@link #suggestionList} con lo que corresponde al texto actual; falso si no hay que mostrar nada. */
    protected abstract boolean updateSuggestions();

    /** El usuario eligio una sugerencia. */
    protected abstract void onSelected(Object value);

    private void textChanged() {
        if (selecting) {
            return;
        }
        // The refresh runs after the document event has been delivered, and it is dropped if the
        // field is no longer on screen.
        SwingUtilities.invokeLater(() -> {
            if (!textField.isShowing()) {
                return;
            }
            if (updateSuggestions() && suggestionList.getModel().getSize() > 0) {
                showPopup();
            } else {
                hidePopup();
            }
        });
    }

    private void select(int index) {
        suggestionList.setSelectedIndex(index);
        suggestionList.ensureIndexIsVisible(index);
    }

    private void choose() {
        Object value = suggestionList.getSelectedValue();
        hidePopup();
        selecting = true;
        try {
            onSelected(value);
        } finally {
            selecting = false;
        }
    }

    protected void showPopup() {
        // Shows at most 10 rows, and the popup is as wide as the field but at least 250 pixels. A
        // popup that is already open is repacked to the new size instead of being shown again
        // below the field.
        suggestionList.setVisibleRowCount(Math.min(10, suggestionList.getModel().getSize()));
        popup.setPopupSize(Math.max(textField.getWidth(), 250), popup.getPreferredSize().height);
        if (!popup.isVisible()) {
            popup.show(textField, 0, textField.getHeight());
        } else {
            popup.pack();
        }
        // Focus is asked back for the field so typing continues there after the popup appears.
        textField.requestFocusInWindow();
    }

    protected void hidePopup() {
        popup.setVisible(false);
    }
}
