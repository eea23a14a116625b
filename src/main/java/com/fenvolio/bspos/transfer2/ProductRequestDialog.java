/*
 * Builds a window where the user picks products in a search field with a quantity and collects
 * them as lines of one transfer request held by a TransferRequestService. The search field calls
 * back onProductConfirmed, which creates the request on the first product, adds the line and
 * reloads the table from the service's details. A double-click on the table removes a line (first
 * column) or changes its quantity (third column). Save sends the request and drops the service
 * reference, so closing afterwards skips the cancel that onClose otherwise calls.
 */
package com.fenvolio.bspos.transfer2;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.TraspasoSolicitudDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.service.TransferRequestService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class ProductRequestDialog extends FormFrame implements ProductEntryListener {

    /**
     * Backs productTable; its rows are replaced as a whole from the service's detail list after
     * each add or remove.
     */
    private ProductTableModel productModel;
    /**
     * Holds the request being built; it is set to null once send succeeds, and that null is what
     * tells onClose there is nothing left to cancel.
     */
    private TransferRequestService requestService;    

    public ProductRequestDialog() {

        super();
        requestService = new TransferRequestService(AppContext.current);
        initUi();

    }

    private void initUi() {

        createComponents();
        // Registers this window for the search field's callbacks; onProductConfirmed below is
        // where a confirmed product enters the request.
        quantityField.setEntryListener(this);
        productModel = new ProductTableModel();
        productTable.setModel(productModel);
        productModel.configureColumns(productTable);
        Basic.localize(getComponents());
        pack();
        // Every click reaches onTableClicked, which ignores all but double-clicks.
        productTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {

                onTableClicked(evt);

            }

        });

    }

    @SuppressWarnings("unchecked")
    private void createComponents() {

        toolBar = new JToolBar();
        saveButton = new ActionButton();
        quantityField = new AllProductSearch();
        codeLabel = new CaptionLabel2();
        tableScroll = new JScrollPane();
        productTable = new CashCutTable();
        
        toolBar.setRollover(true);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);
        quantityField.setSearchEnabled(true);
        quantityField.setQuantityVisible(true);
        codeLabel.setText("code:");
        tableScroll.setViewportView(productTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tableScroll)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(quantityField, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll)
                .addContainerGap())
        );

        pack();

    }

    /**
     * Calls cancel on the service while it is still set, which is only before a successful save; a
     * failure is only shown, not rethrown.
     */
    @Override
    protected void onClose() {

        try {

            if (requestService != null) {

                requestService.cancel();

            }

        } catch(AppException a2) {

            ExMessage.show(rootPane, a2);

        }

    }

    private void onSaveClicked(ActionEvent evt) {

        // An empty table means no detail line was added, so nothing is sent and the window stays
        // open.
        if (productTable.getRowCount() < 1) {

            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("add a least one product"));
            return;

        }

        try {

            // If send throws, the field keeps the service and the window stays open, so a later
            // close still reaches cancel.
            requestService.send();
            requestService = null;
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("product request has been sent"));
            dispose();

        } catch(AppException a1) {

            ExMessage.show(rootPane, a1);

        }

    }

    /**
     * The selected row and column at the time of the double-click decide which line is touched and
     * what is done to it.
     */
    private void onTableClicked(MouseEvent evt) {

        if (evt.getClickCount() < 2)
            return;

        AmountInputDialog dialog;
        int col, row;
        
        col = productTable.getSelectedColumn();
        row = productTable.getSelectedRow();

        // Column 0 (code) removes the line after confirmation and column 2 (quantity) edits it;
        // column 1 (name) and any other column do nothing.
        switch(col) {

            case 0: {

                if (JOptionPane.showConfirmDialog(rootPane, Message.bundle.translate("sure remove article"),
                    Message.bundle.translate("remove"), JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {

                    return;

                }

                try {

                    // The table row index is used directly as the model item index; after removal
                    // the rows are reloaded from the service, so the table and the request hold
                    // the same lines.
                    requestService.removeDetail((TraspasoSolicitudDet) productModel.getItem(row));
                    productModel.setRows(requestService.getDetails());

                } catch(AppException a1) {

                    ExMessage.show(rootPane, a1);

                }

                break;

            }

            case 2: {

                dialog = new AmountInputDialog();

                dialog.setEntry("modify", "quantity");
                dialog.setVisible(true);

                // Nothing changes when the amount dialog reports it is not ready.
                if (dialog.isReady() == false)
                    return;

                try {

                    // The entered amount is applied through the service to the detail behind the
                    // selected row.
                    requestService.updateQuantity(dialog.getAmount(), (TraspasoSolicitudDet)productModel.getItem(row));

                } catch(AppException a1) {

                    ExMessage.show(rootPane, a1);

                }

                break;

            }

        }
        
    }

    @Override
    public void onProductConfirmed() {

        try {

            // The request is created lazily, just before the first product is added, so
            // createRequest is never called for a window where nothing was confirmed.
            if (requestService.getRequest() == null)
                requestService.createRequest();

            // Quantity and product are both read from the search field at the moment of
            // confirmation.
            requestService.addProduct(quantityField.getQuantity(), quantityField.getProduct());
            productModel.setRows(requestService.getDetails());
            // A TableModelEvent built from the model alone reports that all rows may have changed,
            // so the table redraws every new row.
            productTable.tableChanged(new TableModelEvent(productModel));


        } catch(AppException x1) {

            ExMessage.show(rootPane, x1);

        }

    }

    @Override
    public void onProductChanged() {


    }

    @Override
    public void onIdEntered(Integer id) {

        throw new UnsupportedOperationException("Not supported yet.");

    }




    // GEN-BEGIN:variables
    private CaptionLabel2 codeLabel;
    /**
     * Search component that supplies both the chosen product and its quantity.
     */
    private AllProductSearch quantityField;
    private ActionButton saveButton;
    /**
     * Its selected row indexes straight into productModel's items.
     */
    private CashCutTable productTable;
    private JScrollPane tableScroll;
    private JToolBar toolBar;
    // GEN-END:variables

}
