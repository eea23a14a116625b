/*
 * Shows the given items in a single-selection list, each rendered through getText, with the first
 * row preselected. Double-click, Enter on the focused list, or the accept button all go through
 * choose, which stores the selected row and closes the dialog through BaseDialog's accept chain.
 * Cancel, Escape and the window's close button reach the cancel override, which clears the stored
 * value. Because BaseDialog makes the dialog modal, setVisible(true) returns only after it closes,
 * and getSelected can be read then.
 */
package com.fenvolio.propsui.dialog;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.model.ItemListModel;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Dialogo para elegir uno de varios objetos (por ejemplo uno de los pagos de una venta): una lista, que
 * muestra cada objeto con {@link #getText(Object)} (por omision su {@code toString()}), y los botones
 * aceptar y cancelar. {@link #getSelected()} da el objeto elegido, o {@code null} si se cancelo.
 */
public class ChooserDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    protected final ItemListModel model = new ItemListModel();
    protected final JList<Object> list = new JList<>(model);
    /**
     * Set only in choose and cleared in cancel, so it stays null unless a row was accepted.
     */
    private Object selected;

    public ChooserDialog(List<?> items) {
        super();
        model.setItems(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // The renderer receives getText(value) instead of the item itself, so a subclass
                // that overrides getText changes what is shown; a null item shows as an empty
                // string.
                return super.getListCellRendererComponent(l, ChooserDialog.this.getText(value), index, isSelected, cellHasFocus);
            }
        });
        // Preselecting row 0 lets Enter or accept work right away; with no items nothing is
        // selected, and choose does nothing.
        if (model.getSize() > 0) {
            list.setSelectedIndex(0);
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click chooses; a single click just moves the selection.
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "chooser.choose");
        list.getActionMap().put("chooser.choose", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });

        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        acceptButton.addActionListener(e -> choose());
        cancelButton.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(350, 200));
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // completeSetup applies the title and packs the dialog if its size is still zero, which
        // fits the list's 350x200 preferred size plus the buttons, then centers it on the main
        // window.
        completeSetup();
    }

    /** Texto con que se muestra un objeto de la lista. */
    protected String getText(Object item) {
        return item == null ? "" : item.toString();
    }

    private void choose() {
        Object value = list.getSelectedValue();
        // With no row selected the dialog stays open instead of closing with a null value.
        if (value == null) {
            return;
        }
        selected = value;
        // BaseDialog.accept sets confirmed and accepted, then hides and disposes the dialog.
        accept();
    }

    @Override
    protected void cancel() {
        // Escape and the close button reach this override through onWindowClosing, onClosing and
        // exit, so every cancel path clears the value.
        selected = null;
        super.cancel();
    }

    @Override
    protected String defaultTitle() {
        return Basic.bundle.translate("choose");
    }

    /** No hay nada que elegir. */
    public boolean isEmpty() {
        return model.getSize() == 0;
    }

    /** El objeto elegido, o {@code null}. */
    public Object getSelected() {
        return selected;
    }

    public Object getSelection() {
        return selected;
    }
}
