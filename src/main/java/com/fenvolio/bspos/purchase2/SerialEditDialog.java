/*
 * Lets the user correct serial number, alternate serial, model and color for a list of
 * SerialEditItem. The constructor copies every source item into items, and an anonymous table
 * model reads and writes only those copies. The accept button first commits any cell still being
 * edited and then accepts. edit shows the dialog and returns the edited copies if it was accepted,
 * or null on cancel. In both cases the caller's original items are left untouched by the table.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsbs.serial.SerialEditItem;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Correccion de los numeros de serie de un renglon: numero, serie alterna, modelo y color. */
public class SerialEditDialog extends BaseDialog {

    /**
     * The column order matches the branches in getValueAt and setValueAt. The strings are label
     * keys translated in getColumnName.
     */
    private static final String[] COLUMNS = {"serial", "alternate serial", "model", "color"};
    private final List<SerialEditItem> items = new ArrayList<>();
    private final JTable table = new JTable();

    private SerialEditDialog(String title, List<SerialEditItem> source) {
        for (SerialEditItem item : source) {
            // Working on copies is what lets cancel discard every change. Status and code are
            // copied too, though the table does not show them.
            items.add(new SerialEditItem(item.getSerialNumber(), item.getAltSerial(), item.getModel(), item.getColor(),
                    item.getStatus(), item.getCode()));
        }
        setTitle(Basic.labels.get(title));
        table.setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                // The row count follows the copied list, which keeps the source order.
                return items.size();
            }

            @Override
            public int getColumnCount() {
                return COLUMNS.length;
            }

            @Override
            public String getColumnName(int column) {
                return Basic.labels.get(COLUMNS[column]);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // All four columns are editable in every row.
                return true;
            }

            @Override
            public Object getValueAt(int row, int column) {
                SerialEditItem item = items.get(row);
                // Column 3 falls through to the color.
                return column == 0 ? item.getSerialNumber() : column == 1 ? item.getAltSerial() : column == 2 ? item.getModel() : item.getColor();
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                SerialEditItem item = items.get(row);
                // The columns report the default Object class, so the table's default editor hands
                // back the typed text as a String.
                String text = (String) value;
                switch (column) {
                    case 0: item.setSerialNumber(text); break;
                    case 1: item.setAltSerial(text); break;
                    case 2: item.setModel(text); break;
                    // Column 3 sets the color.
                    default: item.setColor(text);
                }
            }
        });
        ActionButton acceptButton = new ActionButton();
        acceptButton.setText(Basic.labels.get("accept"));
        acceptButton.addActionListener(e -> {
            // Without this, text typed in a cell that is still open would never reach setValueAt
            // and would be lost on accept.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            accept();
        });
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(acceptButton, BorderLayout.SOUTH);
        setSize(500, 300);
        setLocationRelativeTo(null);
    }

    /** Copias corregidas de los numeros, en el mismo orden, o null si se cancelo. */
    public static List<SerialEditItem> edit(String title, List<SerialEditItem> items) {
        SerialEditDialog dialog = new SerialEditDialog(title, items);
        dialog.setVisible(true);
        // Returns the dialog's own list of copies.
        return dialog.isAccepted() ? dialog.items : null;
    }
}
