/*
 * A panel listing a table's orders in a four-column table: a checkbox, the order number, the
 * waiter and the total. The orders list and the model rows are filled and cleared together, so row
 * i always belongs to orders.get(i). Ticking a box or editing a total stores the value first, then
 * calls the listener. Selected orders are read back from the checkbox column.
 */
package com.fenvolio.bspos.billing;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.fenvolio.propsbs.restaurant.service.model.SelectedOrder;
import com.fenvolio.propsbs.restaurant.service.model.TableOrder;

/** Las ordenes (subtotales) de la mesa: se marcan para hacer la cuenta y su importe se puede ajustar. */
public class OrderListPanel extends JPanel {

    /** Avisos de la lista. */
    public interface Listener {

        void onSelectionChanged();

        void onAdjust(long orderId, BigDecimal adjustment);
    }

    private final Listener listener;
    /**
     * Kept in step with the model's rows: setOrders adds to both, and clear empties both.
     */
    private final List<TableOrder> orders = new ArrayList<>();
    /**
     * False until setSelectionEnabled(true) is called; while false the checkboxes cannot be
     * edited.
     */
    private boolean selectionEnabled;
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"", "order", "waiter", "total"}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : column == 3 ? BigDecimal.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The checkbox is editable only while selection is enabled; the total is always
            // editable.
            return column == 0 ? selectionEnabled : column == 3;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The value is stored before the listener runs, so onSelectionChanged sees the new
            // checkbox state through getSelectedOrders.
            super.setValueAt(value, row, column);
            if (column == 0) {
                listener.onSelectionChanged();
            } else if (column == 3) {
                // The row index picks the order id, and the new cell value is passed as the
                // adjusted total.
                listener.onAdjust(orders.get(row).getId(), (BigDecimal) value);
            }
        }
    };
    private final JTable table = new JTable(model);

    public OrderListPanel(Listener listener) {
        super(new BorderLayout());
        this.listener = listener;
        add(new JScrollPane(table));
    }

    public void setSelectionEnabled(boolean enabled) {
        // Boxes that are already ticked stay as they are.
        selectionEnabled = enabled;
    }

    public void refreshLayout() {
        revalidate();
        repaint();
    }

    public void setOrders(List<TableOrder> list) {
        // Earlier rows are dropped, and every new row starts unticked.
        clear();
        for (TableOrder order : list) {
            orders.add(order);
            model.addRow(new Object[] {false, order.getNumber(), order.getWaiterName(), order.getTotal()});
        }
    }

    public void clear() {
        orders.clear();
        model.setRowCount(0);
    }

    public boolean hasSelection() {
        return !getSelectedOrders().isEmpty();
    }

    /** Las ordenes marcadas. */
    public List<SelectedOrder> getSelectedOrders() {
        List<SelectedOrder> selected = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            // A null or false cell counts as unticked.
            if (Boolean.TRUE.equals(model.getValueAt(i, 0))) {
                selected.add(new SelectedOrder(orders.get(i).getId()));
            }
        }
        return selected;
    }
}
