/*
 * Records a return to the provider of one given purchase. The purchase's ticket, date and provider
 * are shown as read-only labels, and its lines fill the upper table. Double-clicking a line's
 * available quantity asks for an amount, checks it against that line and adds it to the
 * ProviderReturnService. The service's details and total then refill the lower table and the total
 * label. Saving requires at least one return line, stores the observation and persists through the
 * service, and closing the dialog releases the service.
 */
package com.fenvolio.bspos.providerreturn;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.ProveedorDevolucionDet;
import com.fenvolio.propsbs.service.ProviderReturnService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DataLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class PurchaseReturnDialog extends BaseDialog {

    /**
     * The purchase being returned against; it must be non-null and have a ticket, date and
     * provider, since loadData dereferences each.
     */
    private Compra purchase;
    private PurchaseDetailTableModel detailModel;
    private ProviderReturnDetailTableModel returnModel;
    /**
     * Holds the provider, accumulated details, observation and total for the dialog's lifetime.
     */
    private ProviderReturnService returnService;
    
    /**
     * The purchase is stored before initialize, which ends in loadData and needs it; a failure
     * creating the service aborts construction with AppException.
     */
    public PurchaseReturnDialog(Compra purchase) throws AppException {
        this.purchase = purchase;
        this.returnService = new ProviderReturnService(AppContext.DEFAULT);
        initialize();
    }

    /**
     * Components are built first and the models are then installed and configured. After that the
     * dialog is packed and centred on the screen (setLocationRelativeTo with null), and the
     * purchase data is loaded last.
     */
    private void initialize() {
        initComponents();
        detailModel = new PurchaseDetailTableModel();
        detailTable.setModel(detailModel);
        detailModel.configure(detailTable);
        returnModel = new ProviderReturnDetailTableModel();
        returnTable.setModel(returnModel);
        returnModel.configure(returnTable);
        Basic.localize(getComponents());
        pack();
        setLocationRelativeTo(null);

        // Only the purchase-line table reacts to clicks; the return table has no listener.
        detailTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                onTableClicked(e);
            }
        });
        loadData();
    }
    
    /**
     * Fills the header labels and the upper table from the purchase; the header shows only the
     * date, without the time the table's date column includes.
     */
    private void loadData(){
        ticketField.setText(purchase.getTicket().toString());
        dateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(purchase.getDate()));
        providerField.setText(purchase.getProvider().toString());
        // The rows are the purchase's own detail list, so every line of this purchase is listed
        // regardless of product.
        detailModel.setRows(purchase.getDetails());
        detailTable.tableChanged(new TableModelEvent(detailModel));
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        observationField = new TextField();
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        ticketLabel = new CaptionLabel2();
        providerLabel = new CaptionLabel2();
        ticketField = new DataLabel();
        providerField = new DataLabel();
        dateField = new DataLabel();
        dateLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();
        detailScroll = new JScrollPane();
        detailTable = new CashCutTable();
        returnScroll = new JScrollPane();
        returnTable = new CashCutTable();
        totalLabel = new ValueLabel();

        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);

        ticketLabel.setText("ticket:");

        providerLabel.setText("provider:");

        ticketField.setText("ticket");

        providerField.setText("provider");

        dateField.setText("date");

        dateLabel.setText("date:");

        observationLabel.setText("observation:");

        detailScroll.setViewportView(detailTable);

        returnScroll.setViewportView(returnTable);

        totalLabel.setText("total");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels right-align in one column, and ticket and date share a row with
        // a stretchable gap between them. The toolbar sits 18 pixels right of the header fields,
        // and both tables span the width, the upper one preferring 625 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(ticketLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(ticketField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                        .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(providerField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(observationField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                    .addComponent(detailScroll, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                    .addComponent(returnScroll)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the upper table is fixed at 215 pixels, while the return table starts at 208
        // and absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(ticketLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(ticketField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(providerField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(detailScroll, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(returnScroll, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Routes the save button press to save(), which holds the checks and the persistence.
     */
    private void onSaveClicked(ActionEvent evt) {
        save();
    }

    /**
     * Selection is read before the click count test; a single click only selects and returns.
     */
    private void onTableClicked(MouseEvent evt) {
        int index = detailTable.getSelectedRow();
        int column = detailTable.getSelectedColumn();

        if (evt.getClickCount() <= 1)
            return;

        // a double click on the "available" column asks how much of it to return
        switch (column){
            case 6:
                AmountInputDialog dialog = new AmountInputDialog();
                dialog.setEntry("refund", "quantity");
                dialog.setVisible(true);
                BigDecimal cantidad = dialog.getAmount();

                // isReady short-circuits first, so a cancelled entry never reaches the zero
                // comparison; a zero amount adds nothing.
                if (!dialog.isReady() || cantidad.compareTo(BigDecimal.ZERO) == 0){
                    return;
                }

                // index is the row selected at the double click, so the amount applies to that
                // purchase line.
                CompraDet det = (CompraDet) detailModel.getRow(index);
                // Example: on a line showing 3 available, entering 4 is refused with a message,
                // while entering 3 is accepted.
                if (cantidad.compareTo(det.getAvailable()) > 0){
                    JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("quantity not available"));
                    return;
                }

                try {
                    // The provider is taken from the purchase on the first add and kept for every
                    // later one.
                    if (returnService.getProvider() == null){
                        returnService.setProvider(purchase.getProvider());
                    }
                    // If addDetail throws, the error is shown and neither table nor the total
                    // changes.
                    ProveedorDevolucionDet prd = returnService.addDetail(cantidad, det);
                    // The purchase line attached to the new detail is passed to the detail model,
                    // and both tables are notified, so the returned and available figures and the
                    // return row update together.
                    detailModel.updateRow(prd.getPurchaseDetail());
                    returnModel.setRows(returnService.getDetails());
                    detailTable.tableChanged(new TableModelEvent(detailModel));
                    returnTable.tableChanged(new TableModelEvent(returnModel));
                    // The total is read from the service after each add rather than summed from
                    // the table.
                    totalLabel.setText(returnService.getTotal().toString());
                } catch (AppException ex) {
                    ExMessage.show(rootPane, ex);
                }
                break;
        }
    }
    
    /**
     * An empty return is refused with a message before the service is touched. The observation is
     * read at save time, so the field's text at that moment is what is stored. After a successful
     * save the dialog is disposed; on AppException it stays open with its rows intact.
     */
    protected void save()  {
        try {

            if (returnModel.getRowCount() == 0){
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("add a least one product"));
                return;
            }
            returnService.setObservation(observationField.getText());
            returnService.save();
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("the devolution was made"));
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Supplies the translated "provider return" key as the dialog's title text.
     */
    protected String dialogTitle() {
        return Basic.BUNDLE.translate("provider return");
    }

    @Override
    protected void onClosing() {
        try {
            returnService.release();
            super.onClosing();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private ActionButton saveButton;
    private DataLabel dateField;
    private CashCutTable detailTable;
    private CashCutTable returnTable;
    private JScrollPane detailScroll;
    private JScrollPane returnScroll;
    private JToolBar toolBar;
    private CaptionLabel2 ticketLabel;
    private CaptionLabel2 providerLabel;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 observationLabel;
    private TextField observationField;
    private DataLabel providerField;
    private DataLabel ticketField;
    private ValueLabel totalLabel;

}
