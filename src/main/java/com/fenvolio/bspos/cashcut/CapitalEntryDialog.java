/*
 * Records a capital entry in the session's cash register. The dialog collects a description, a
 * positive amount and a payment form, then passes them to CajaDetMapper under the type "capital".
 * If the setting is on it opens the cash drawer, and then it closes. Construction builds the Swing
 * form, loads the payment forms from persistence and preselects the cash kind. The save button
 * goes through onSaveClicked to save, the only place data leaves the dialog. Errors from the
 * lookups or from registration are shown in a message and leave the dialog open.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.mapper.CajaDetMapper;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.forms.FocusPolicy;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class CapitalEntryDialog extends BaseDialog{

    /**
     * Creates new form CapitalEntryDialog
     */
    public CapitalEntryDialog() {
        initComponents();
    }
    
    /**
     * Runs the full setup first and only then overwrites the header text, because createComponents
     * sets it to "entry". Reversing the order would lose the caller's title.
     */
    public CapitalEntryDialog(String title) {
        initComponents();
        headerLabel.setText(title);
    }    
    
    private void initComponents(){
        try{
            createComponents();
            
            // Only the description and amount fields are registered with the policy, in that
            // order, so they set the tab sequence.
            FocusPolicy focusTraversablePolicy = new FocusPolicy();
            focusTraversablePolicy.addComponent(descriptionField);
            focusTraversablePolicy.addComponent(amountField);
            setFocusTraversalPolicy(focusTraversablePolicy);
            // Called after createComponents, so whatever value it sets replaces the placeholder
            // text assigned to the amount field there.
            amountField.resetValue();
            // The model holds every payment form the lookup returns. If the lookup throws
            // AppException, the rest of this block is skipped: no preselection, translation,
            // packing or centering.
            paymentFormCombo.setModel(new DefaultComboBoxModel<>(FormaDePago.findAll().toArray()));
            // Preselects the payment form whose kind is CASH, so a user who fills only the two
            // required fields saves a cash entry.
            paymentFormCombo.setSelectedItem(FormaDePago.findByKind(CashPaymentKind.CASH));
            
            // Runs after createComponents has set all captions and before pack, so the sizes pack
            // computes are measured on the translated text.
            Basic.translateAll(getComponents());
            this.pack();
            // A null reference component centers the dialog on the screen.
            this.setLocationRelativeTo(null);
            finishSetup();
        }
        catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }
    
    private void createComponents() {

        toolBar = new javax.swing.JToolBar();
        saveButton = new ActionButton();
        descriptionLabel = new CaptionLabel();
        descriptionField = new NameField();
        amountLabel = new CaptionLabel();
        amountField = new NumericField();
        headerLabel = new CaptionLabel();
        paymentFormLabel = new CaptionLabel();
        paymentFormCombo = new ComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        saveButton.setText("save"); // NOI18N
        // Not focusable, so clicking the button leaves keyboard focus in the field being edited.
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);

        descriptionLabel.setText("*description:"); // NOI18N

        amountLabel.setText("*amount:"); // NOI18N

        amountField.setText("numericFieldC1");

        headerLabel.setText("entry");

        paymentFormLabel.setText("form payment:");

        // Labels form a left column aligned to their trailing edge, and the inputs form a right
        // column. The description field starts at 300 and may grow, while the amount field stays
        // fixed at 140.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(descriptionLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentFormLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(headerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                            .addComponent(paymentFormCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(headerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(paymentFormLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentFormCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Delegates to save, which is protected, so a subclass can change what the button does without
     * touching the listener.
     */
    private void onSaveClicked(java.awt.event.ActionEvent evt) {
        save();
    }

    /**
     * Validates the input, then records the entry. Both text fields must be non-empty and the
     * amount must be strictly positive. A failing check shows a message and returns with the
     * dialog still open and nothing registered.
     */
    protected void save()
    {
        try{
            if(descriptionField.isEmpty()
                    ||amountField.isEmpty())
            {
                JOptionPane.showMessageDialog(rootPane,
                        Message.texts.get("need fill required fields"));
                return;
            }
            
            // compareTo ignores scale, so 0.00 counts as zero and is rejected along with -5, while
            // 0.01 passes.
            if(amountField.getDecimal().compareTo(BigDecimal.ZERO) <= 0)
            {
                JOptionPane.showMessageDialog(rootPane,
                        Message.texts.get("quantity greater than zero"));
                return;                
            }            
            
            // The mapper is bound to the current session. The combo selection is cast to
            // FormaDePago because the model is filled only from the payment-form lookup.
            CajaDetMapper C = new CajaDetMapper(AppContext.session);
            C.register("capital", descriptionField.getText(), 
                                    amountField.getDecimal(),
                                    (FormaDePago)paymentFormCombo.getSelectedItem(),
                                    AppContext.session.user,
                                    AppContext.session.cashRegister);

            // The drawer opens only when this setting is true, and only after register returned
            // without throwing.
            if(AppContext.settings.getBoolean("open cash drawer"))
                MainFrame.cashDrawer.open();

            // Reached only on success. An AppException from the mapper or the drawer skips it, so
            // the user can correct the input and save again.
            dispose();
        }
        catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Returns the translated "input" text. Because the method is protected, a subclass can supply
     * a different title.
     */
    protected String getEntryTitle(){
        return Basic.texts.get("input");
    }
    
    // Variables declaration - do not modify
    private NumericField amountField;
    private NameField descriptionField;
    /**
     * Holds the payment forms loaded at construction, with the cash kind preselected. save reads
     * and casts its selection.
     */
    private ComboBox paymentFormCombo;
    private javax.swing.JToolBar toolBar;
    private ActionButton saveButton;
    private CaptionLabel headerLabel;
    private CaptionLabel amountLabel;
    private CaptionLabel descriptionLabel;
    private CaptionLabel paymentFormLabel;

    // End of variables declaration
}
