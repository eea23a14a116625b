/*
 * Dialog that shows the change log of one price list in a table. The constructor stores the id,
 * then initialize builds the layout, installs a PriceLogTableModel, sets up columns, applies
 * styling, packs and centres the dialog. Loading comes last and runs once, so later changes to the
 * log are not shown while it stays open. A load failure is shown in a message over the dialog and
 * leaves the table empty.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecioDetLog;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class PriceLogDialog extends BaseDialog {

    private PriceLogTableModel logModel;
    /**
     * Fixed for the dialog's lifetime; it is the only filter passed to the log query.
     */
    private final Integer priceListId;
    private CashCutTable table;
    private JScrollPane scrollPane;

    public PriceLogDialog(Integer priceListId) {
        super();
        this.priceListId = priceListId;
        initialize();
    }
    
    /**
     * buildLayout must run first because it creates the table that the model is attached to.
     * setupColumns runs after setModel so the columns exist.
     */
    private void initialize() {
        buildLayout();
        logModel = new PriceLogTableModel();
        table.setModel(logModel);
        logModel.setupColumns(table);
        Basic.applyStyle(getComponents());
        pack();
        // Passing null centres the dialog on the screen.
        setLocationRelativeTo(null);
        loadLog();
    }

    private void buildLayout() {

        scrollPane = new JScrollPane();
        table = new CashCutTable();

        // Closing disposes the dialog and its resources rather than just hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts 485 pixels wide and 244 high (set below) and grows with the
        // dialog up to Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    @Override
    protected void onPrepare() {
        
    }

    @Override
    protected String getDialogTitle() {
        return Basic.messages.translate("price log");
    }
    
    private void loadLog() {
        
        try {
            logModel.setItems(ListaDePrecioDetLog.listFor(priceListId));
            // The single-argument event tells the table that every row may have changed, so it
            // repaints the newly set items.
            table.tableChanged(new TableModelEvent(logModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
        
        
    }

    
}
