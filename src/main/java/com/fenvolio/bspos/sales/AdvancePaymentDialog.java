/*
 * Collects a client, a description and a positive amount, and records them as an advance payment
 * for that client. The toolbar button runs save, which checks the three inputs and then opens a
 * PaymentDialog for the amount. Only if that dialog is accepted does save build an
 * AdvancePaymentCancel from the description, the client, the payments it captured and the current
 * application context, and execute it. The dialog is disposed only after that execution returns. A
 * failed check, a declined payment dialog or an AppException each leave it open with its inputs
 * intact. Choosing a client in the selector moves focus to the description field.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.cancellation.customer.AdvancePaymentCancel;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.math.BigDecimal;

import javax.swing.JOptionPane;

public class AdvancePaymentDialog extends BaseDialog  implements ClientChangeListener {
    
    /**
     * All building happens at construction, so an instance is complete and ready to show as soon
     * as it exists.
     */
    public AdvancePaymentDialog() {
        initialize();
    }
    
    /**
     * Order matters here. The components must exist before the selector can take this dialog as
     * its listener and before the localize pass walks them. pack and centering on the screen (null
     * parent) come after that pass, so they size and place the dialog from the texts it leaves.
     */
    private void initialize() {
        initComponents();
        // Registers this dialog so notifyChanged runs whenever the selector reports a different
        // client.
        this.clientSelector.setChangeListener(this);
        Basic.localize(getComponents());
        this.pack();
        this.setLocationRelativeTo(null);
        finishInit();
    }

    /**
     * Creates the toolbar with its single action button and the three caption and input rows, then
     * arranges them with GroupLayout.
     */
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        compostButton = new com.fenvolio.propsui.components.ActionButton();
        clientLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        clientSelector = new com.fenvolio.bspos.clientselect.ClientPanel();
        compostLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        numericField = new com.fenvolio.propsui.components.NumericField();
        descriptionLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        descriptionField = new com.fenvolio.propsui.components.TextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        compostButton.setText("compost");
        compostButton.setFocusable(false);
        compostButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        compostButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The button's listener only forwards to onCompostAction, which calls save.
        compostButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCompostAction(evt);
            }
        });
        toolBar.add(compostButton);

        clientLabel.setText("*client:");

        compostLabel.setText("*compost:");

        numericField.setText("numericFieldC1");

        descriptionLabel.setText("*description:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the three captions share a right-aligned column 24 px from the left edge.
        // The inputs share a second column, where the amount field is fixed at 100 px and the
        // client selector and description field stretch. The toolbar hugs the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(clientLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(compostLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(clientSelector, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(numericField, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(24, Short.MAX_VALUE))
        );
        // Vertically, the 35 px toolbar comes first, then the client, description and amount rows.
        // The amount row therefore sits below the description, although the horizontal group lists
        // its caption second.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(clientSelector, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(compostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(numericField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(24, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * The event itself is ignored; all the work is done in save.
     */
    private void onCompostAction(java.awt.event.ActionEvent evt) {
        save();
    }

    /**
     * Reads the selected client, the description text and the decimal amount, and only proceeds to
     * payment when all three pass the check below.
     */
    protected void save() {
        Cliente client = this.clientSelector.getClient();
        String description = this.descriptionField.getText();
        BigDecimal amount = this.numericField.getDecimal();
        // A missing client, an empty description, and an amount that is absent, zero or negative
        // all produce the same message. compareTo ignores scale, so 0.00 is rejected like 0 while
        // 0.01 passes. A description made only of spaces is not empty and passes.
        if (client == null || description.isEmpty() || amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("need fill required fields"));
        } else {
            PaymentDialog dialog = new PaymentDialog(false, amount, client);
            dialog.setVisible(true);
            // The acceptance check runs as soon as setVisible returns, so it reflects the user's
            // choice only when the payment dialog blocks until it is closed.
            if (dialog.isAccepted()) {
                try {
                    // The cancellation receives the payments gathered by the payment dialog
                    // together with AppContext.current. dispose follows execute, so the dialog
                    // closes only when execute returns without an AppException.
                    AdvancePaymentCancel cancellation = new AdvancePaymentCancel(description, client, dialog.getPayments(),
                            AppContext.current);
                    cancellation.execute();
                    dispose();
                } catch (AppException ex) {
                    // On failure the error is shown and the dialog stays open. A retry goes
                    // through save again and opens a new payment dialog rather than reusing these
                    // payments.
                    ExMessage.show(rootPane, ex);
                }
            }
        }
    }
    
    /**
     * Supplies the localized advance payment text as this dialog's title.
     */
    protected String getDialogTitle() {
        return Basic.bundle.get("advance payment");
    }

    /**
     * The selector calls this after a client change; focus moves to the description so entry
     * continues in field order.
     */
    @Override
    public void notifyChanged() {
        descriptionField.requestFocusInWindow();
    }

    /**
     * Provides the client that save checks and passes on; this dialog is registered as its change
     * listener.
     */
    private com.fenvolio.bspos.clientselect.ClientPanel clientSelector;
    private com.fenvolio.propsui.components.ActionButton compostButton;
    /**
     * Amount input. save reads it with getDecimal, and a null result counts as a missing amount.
     */
    private com.fenvolio.propsui.components.NumericField numericField;
    private com.fenvolio.propsui.components.TextField descriptionField;
    private javax.swing.JToolBar toolBar;
    private com.fenvolio.propsui.components.CaptionLabel2 clientLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 compostLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 descriptionLabel;
}
