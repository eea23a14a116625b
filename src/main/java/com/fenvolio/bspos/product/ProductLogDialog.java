/*
 * Dialog that lists the recorded changes of one product, read once while the dialog is built. It
 * creates the table, attaches a ProductLogTableModel, styles the components, loads the product's
 * log rows, and then sizes and centers itself. Closing the dialog disposes it.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class ProductLogDialog extends BaseDialog {

    private ProductLogTableModel logModel;
    private final Producto product;
    private CashCutTable table;
    private JScrollPane scrollPane;

    public ProductLogDialog(Producto product) {
        this.product = product;
        initialize();
    }

    /**
     * buildLayout must run first because it creates the table the model is set on and attached to;
     * completeInit runs last, after the dialog is filled, sized and placed.
     */
    private void initialize() {
        buildLayout();
        logModel = new ProductLogTableModel();
        table.setModel(logModel);
        logModel.attach(table);
        Basic.applyStyle(getComponents());
        loadLogs();
        pack();
        // Passing null centers the dialog on the screen.
        setLocationRelativeTo(null);
        completeInit();
    }

    private void buildLayout() {

        scrollPane = new JScrollPane();
        table = new CashCutTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts at 708 by 291, can grow to any larger size, and keeps container
        // gaps on every side.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 708, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    @Override
    protected void accept() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle() {
        return Message.messages.translate("factor log");
    }

    private void loadLogs() {
        try {
            // Rows are replaced with the product's log entries, then the table is told its data
            // changed so it redraws; a lookup error is shown over this dialog.
            logModel.setRows(ProductoLog.findByProduct(product));
            table.tableChanged(new TableModelEvent(logModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

}
