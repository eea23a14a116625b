/*
 * Lets the user pick a purchase order from a table. The constructor builds the table, search field
 * and buttons, then calls load, which fills the table from PedidoDeCompra.findForSelection for the
 * current branch and selects the first row. A double click or Accept calls choose, which copies
 * the selected row into both order and the inherited selection before accepting. cancel clears
 * both fields. getOrder, getSelection and getSelected all return the same order field.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Elige un pedido de compra de la sucursal: los no cancelados, los mas recientes primero,
 * filtrados por numero, serie, descripcion o proveedor. {@link #getOrder()} da el pedido
 * elegido, o null si se cancelo.
 */
public class PurchaseOrderDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    private final TextField searchField = new TextField();
    private final CashCutTable table = new CashCutTable();
    private final OrderTableModel model = new OrderTableModel();
    /**
     * Null until choose runs, and set back to null by cancel.
     */
    private PedidoDeCompra order;

    public PurchaseOrderDialog() {
        super();
        table.setModel(model);
        model.configureColumns(table);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click anywhere in the table chooses the row that is currently selected.
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        // Pressing Enter in the search field and clicking the search button both rerun the query
        // with the current text.
        searchField.addActionListener(e -> load());
        ActionButton searchButton = new ActionButton(Basic.bundle.translate("search"));
        searchButton.addActionListener(e -> load());
        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        acceptButton.addActionListener(e -> choose());
        ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        cancelButton.addActionListener(e -> cancel());

        JPanel top = new JPanel(new BorderLayout(6, 6));
        top.add(searchField, BorderLayout.CENTER);
        top.add(searchButton, BorderLayout.EAST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(top, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(null);
        // The first load runs with an empty search text.
        load();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("purchase order");
    }

    private void load() {
        try {
            // The search text is passed untrimmed, together with the current branch. The rows are
            // replaced, then the table is notified.
            model.setRows(PedidoDeCompra.findForSelection(searchField.getText(), AppContext.current.branch));
            model.fireTableDataChanged();
            if (model.getRowCount() > 0) {
                // The first row is preselected, so Accept works without clicking a row first.
                table.changeSelection(0, 0, false, false);
            }
        } catch (AppException ex) {
            // On error the message is shown and the table keeps its previous rows.
            ExMessage.show(rootPane, ex);
        }
    }

    private void choose() {
        int row = table.getSelectedRow();
        // With no row selected, nothing happens and the dialog stays open.
        if (row < 0) {
            return;
        }
        // The view index is converted to a model index, so the right order is taken when the table
        // is sorted or filtered. For example, view row 0 may map to model row 3.
        order = (PedidoDeCompra) model.getRow(table.convertRowIndexToModel(row));
        selection = order;
        accept();
    }

    @Override
    protected void cancel() {
        // Both fields are cleared before the base class closes the dialog, so callers read null
        // after a cancel.
        order = null;
        selection = null;
        super.cancel();
    }

    /** El pedido elegido, o null. */
    public PedidoDeCompra getOrder() {
        return order;
    }

    public PedidoDeCompra getSelection() {
        return order;
    }

    public PedidoDeCompra getSelected() {
        return order;
    }

    private static class OrderTableModel extends BaseTableModel {

        private static final long serialVersionUID = 1L;

        OrderTableModel() {
            // Six columns, each with a width. getValueAt must return values in this same column
            // order.
            super(new TableColumn[] {
                new TableColumn(Basic.bundle.translate("number"), 60),
                new TableColumn(Basic.bundle.translate("date"), 110),
                new TableColumn(Basic.bundle.translate("serie"), 80),
                new TableColumn(Basic.bundle.translate("supplier"), 200),
                new TableColumn(Basic.bundle.translate("description"), 250),
                new TableColumn(Basic.bundle.translate("status"), 80)
            });
        }

        @Override
        public Object getValueAt(int row, int column) {
            // A row outside the model's range returns an empty string instead of failing.
            if (row < 0 || row >= getRowCount()) {
                return "";
            }
            PedidoDeCompra o = (PedidoDeCompra) getRow(row);
            switch (column) {
                case 0:
                    return o.getId();
                case 1:
                    // A null date gives a null cell. Otherwise the date is shown as dd/MM/yyyy.
                    return o.getDate() == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(o.getDate());
                case 2:
                    return o.getSerie();
                case 3:
                    return o.getProvider() == null ? null : o.getProvider().getName();
                case 4:
                    return o.getDescription();
                case 5:
                    // The status is shown as its translation from the bundle.
                    return o.getStatus() == null ? null : Basic.bundle.translate(o.getStatus());
                default:
                    return null;
            }
        }
    }
}
