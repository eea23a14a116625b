/*
 * Base for dialogs that pick one InventarioDet from a table. The constructor builds an anonymous
 * BaseTableModel over the given columns, taking column classes and cell values from the subclass's
 * getColumnClass and getCell. It also wires double click, Enter and the accept button to choose. A
 * subclass fills the table with setEntries. choose stores the selected row's entry and accepts,
 * while cancel clears the choice, so after the dialog closes callers read either the entry or
 * null.
 */
package com.fenvolio.bspos.inventory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

/**
 * Base de los selectores de entradas de inventario ({@link InventarioDet}): una tabla con las entradas,
 * aceptar con doble clic, Enter o el boton aceptar. {@code getSelection()} da la entrada elegida, o null si
 * se cancelo.
 */
abstract class EntryPicker extends BaseDialog {

    private static final long serialVersionUID = 1L;

    private final CashCutTable table = new CashCutTable();
    private final BaseTableModel model;

    EntryPicker(TableColumn[] columns) {
        super();
        model = new BaseTableModel(columns) {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int column) {
                // Column classes come from the subclass for every column index.
                return EntryPicker.this.getColumnClass(column);
            }

            @Override
            public Object getValueAt(int row, int column) {
                // Out-of-range rows give an empty string without reaching getCell.
                if (row < 0 || row >= getRowCount()) {
                    return "";
                }
                // Each row is cast to InventarioDet, so setEntries must be given only entries of
                // that type.
                return getCell((InventarioDet) getRow(row), column);
            }
        };
        table.setModel(model);
        model.configureColumns(table);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click chooses; a single click just selects the row.
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        // Binding Enter in the table's own input map takes precedence over its default Enter
        // action, so Enter picks the selected row instead of moving to the next one.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "picker.choose");
        table.getActionMap().put("picker.choose", new AbstractAction() {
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
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 220));
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /** Pone las entradas en la tabla y deja elegida la primera. */
    protected void setEntries(List<InventarioDet> entries) {
        model.setRows(entries);
        // The first row is selected so that Enter or accept works at once. With no entries nothing
        // is selected, and choose then does nothing.
        if (!entries.isEmpty()) {
            table.changeSelection(0, 0, false, false);
        }
    }

    protected abstract Class<?> getColumnClass(int column);

    protected abstract Object getCell(InventarioDet entry, int column);

    private void choose() {
        int row = table.getSelectedRow();
        // With no row selected the dialog stays open and nothing is stored.
        if (row < 0) {
            return;
        }
        // The selected row's entry is stored before accept closes the dialog.
        selection = model.getRow(row);
        accept();
    }

    @Override
    protected void cancel() {
        // Cancelling clears any earlier choice, so getSelection then returns null.
        selection = null;
        super.cancel();
    }

    /** La entrada elegida, o null. */
    public Object getSelection() {
        return selection;
    }

    public Object getSelected() {
        return selection;
    }

    static String format(Date date) {
        // Date only, as day/month/year; null shows blank.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    static BigDecimal scale(BigDecimal value) {
        // Rounds to two decimals half up, e.g. 2.345 becomes 2.35; null stays null.
        return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
    }
}
