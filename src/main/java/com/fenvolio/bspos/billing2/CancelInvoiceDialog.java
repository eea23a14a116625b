/*
 * Collects an invoice cancellation reason from a combo of CancelReason values, plus a replacement
 * UUID. Choosing the first reason enables the UUID field and makes it required. Any other reason
 * disables the field. Pressing accept checks that rule, sets the inherited accepted flag and
 * disposes the dialog. Callers then read getReasonCode and getReplacementUuid after it closes.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.cancel.CancelReason;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Relies on inherited members that this class does not declare: setupDialog, called in initialize,
 * and the accepted flag set in accept.
 */
public class CancelInvoiceDialog extends BaseDialog {

    /**
     * Creates new form CancelInvoiceDialog
     */
    public CancelInvoiceDialog() {
        initialize();
    }

    /**
     * Builds the widgets first, so Basic.translate receives the finished component tree. It then
     * sizes the dialog with pack and centres it on screen by passing a null relative component.
     */
    private void initialize() {
        createComponents();
        Basic.translate(this.getComponents());
        this.pack();
        this.setLocationRelativeTo(null);
        setupDialog();

        // The combo entries are the array returned by CancelReason.getAll. Index 0 of that array
        // is the reason that onReasonChanged and accept treat as needing a replacement UUID.
        reasonCombo.setModel(new DefaultComboBoxModel<>(CancelReason.getAll()));
    }

    private void createComponents() {
        reasonLabel = new CaptionLabel2();
        reasonCombo = new ComboBox();
        replacementLabel = new CaptionLabel2();
        replacementField = new TextField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        reasonLabel.setText("reason:");

        // Every selection change is routed to onReasonChanged, which enables or disables the UUID
        // field.
        reasonCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {onReasonChanged(evt);}
        });

        replacementLabel.setText("replacement uuid:");

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {onAcceptClicked(evt);}
        });
        toolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(reasonLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(replacementLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(reasonCombo, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                            .addComponent(replacementField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(reasonLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(reasonCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(replacementLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(replacementField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        this.pack();
    }

    private ActionButton acceptButton;
    private ComboBox reasonCombo;
    private CaptionLabel2 reasonLabel;
    private TextField replacementField;
    private CaptionLabel2 replacementLabel;
    private JToolBar toolBar;

    /**
     * A combo fires a DESELECTED event for the old item and a SELECTED event for the new one. Only
     * SELECTED is handled, so the field is toggled once, using the new index. Example: picking
     * index 0 enables the field, and picking index 2 disables it.
     */
    private void onReasonChanged(ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.SELECTED){
            if(reasonCombo.getSelectedIndex() == 0)
                replacementField.setEnabled(true);
            else
                replacementField.setEnabled(false);
        }
    }

    private void onAcceptClicked(ActionEvent evt) {
        accept();
    }

    /**
     * Blocks closing when the first reason is chosen without a UUID: a message is shown, the
     * dialog stays open and accepted is left unchanged. For any other reason the field's text is
     * not checked at all.
     */
    protected void accept() {
        if((reasonCombo.getSelectedIndex()==0 && replacementField.isEmpty())){
            JOptionPane.showMessageDialog(this, Message.bundle.get("select replacement uuid"));
            return;
        }
        accepted = true;
        dispose();
    }

    /**
     * The title text is looked up in the Basic bundle under this key.
     */
    protected String getDialogTitle() {
        return Basic.bundle.get("invoice cancellation");
    }

    /**
     * Casts the selected item back to CancelReason, so the combo must hold only CancelReason
     * objects, as loaded in initialize.
     */
    public String getReasonCode(){
        return ((CancelReason)reasonCombo.getSelectedItem()).getCode();
    }

    /**
     * Returns the raw text even when the field is disabled, so a value typed before switching to
     * another reason is still returned.
     */
    public String getReplacementUuid(){
        return replacementField.getText();
    }

}
