/*
 * Records a partial cash withdrawal from the register. initialize fills the user, payment-method
 * and branch combos and picks defaults from AppContext.current. Item listeners keep the form
 * consistent: the bind box shows or hides the user combo, choosing a user moves the branch combo
 * to that user's branch, and the all box fills the amount with the total recorded since the cut
 * start. Saving first asks LoginDialog to authorize a user for the withdrawal permission, then
 * checks the amount and the bound user and registers the withdrawal through CashCutQuery. After
 * that it opens the drawer, prints a slip and disposes the dialog.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.cash.CashCutQuery;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class WithdrawalDialog extends BaseDialog{

    
    public WithdrawalDialog() {
        super();
        initialize();
    }

    private void initialize() {
        try {
            createComponents();
            // Only roles with this permission may fill the amount automatically through the all
            // box; for other roles the box stays disabled.
            boolean isCutPartial = AppContext.current.role.hasPermission("partial cut, see amount calculate");
            allCheckBox.setEnabled(isCutPartial);
            
            // When the branch requires binding, the bind box is checked and locked, so the user
            // combo is shown and save will demand a bound user.
            if(AppContext.current.branch.requiresBinding()){
                bindCheckBox.setEnabled(false);
                bindCheckBox.setSelected(true);
                userCombo.setVisible(true);
            }else{
                userCombo.setVisible(false);
            }
            // The leading null entry stands for no bound user; save rejects it while bind is
            // checked.
            userCombo.addItem(null);
            // The cast through the raw List lets findAll's result be iterated as Usuario. The
            // logged-in user is left out, so a withdrawal can't be bound to whoever opened the
            // dialog.
            for(Usuario u:(List<Usuario>) (List) Usuario.findAll()){
                if(!u.equals(AppContext.current.user))
                    userCombo.addItem(u);
            }
            amountField.initFormat();
            // Payment methods come from FormaDePago.getAll, with the method of the default payment
            // kind preselected.
            paymentCombo.setModel(new DefaultComboBoxModel(FormaDePago.getAll().toArray()));
            paymentCombo.setSelectedItem(FormaDePago.byKind(CashPaymentKind.DEFAULT));
            // Filled before the bound user is selected below, so that onUserChanged, run when the
            // user combo's selection changes, can find that user's branch in this combo.
            branchCombo.setModel(new DefaultComboBoxModel(Sucursal.findAll().toArray()));
            branchCombo.setSelectedItem(AppContext.current.branch);

            // A logged-in user who has a bound user gets that user preselected, which through
            // onUserChanged also moves the branch combo to that user's branch.
            if(AppContext.current.user.getBoundUser()!=null)
                userCombo.setSelectedItem(AppContext.current.user.getBoundUser());

            Basic.applyTexts(getComponents());
            pack();
            setLocationRelativeTo(null);
            completeSetup();
            
        } catch (AppException ex) {
            // Any AppException skips the rest of the setup, including pack and completeSetup, and
            // is shown to the user.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * When checked, replaces the amount with the computed total; when cleared, resets it to zero.
     */
    private CheckBox allCheckBox;
    
    private NumericField amountField;

    private CaptionLabel amountLabel;
    
    /**
     * Target branch passed to registerWithdrawal, separately from the current branch; follows the
     * user chosen in userCombo.
     */
    private ComboBox branchCombo;
    
    /**
     * Decides whether the user chosen in userCombo is passed to registerWithdrawal as the bound
     * user or null is passed.
     */
    private CheckBox bindCheckBox;
    
    /**
     * Candidate users to bind, with null at index 0.
     */
    private ComboBox userCombo;
    
    private NameField descriptionField;
    
    private CaptionLabel descriptionLabel;
    
    private ComboBox paymentCombo;
    
    private CaptionLabel paymentLabel;
    
    private JToolBar toolBar;
    
    private CaptionLabel2 onLabel;
    
    private ActionButton saveButton;
    
    private void createComponents() {

        toolBar = new JToolBar();
        saveButton = new ActionButton();
        amountField = new NumericField();
        amountLabel = new CaptionLabel();
        descriptionField = new NameField();
        descriptionLabel = new CaptionLabel();
        bindCheckBox = new CheckBox();
        userCombo = new ComboBox();
        paymentLabel = new CaptionLabel();
        paymentCombo = new ComboBox();
        branchCombo = new ComboBox();
        onLabel = new CaptionLabel2();
        allCheckBox = new CheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        saveButton.setText("save");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        toolBar.add(saveButton);

        amountField.setText("numericFieldC1");

        amountLabel.setText("*amount:");

        descriptionLabel.setText("*description:");

        bindCheckBox.setText("bind");
        bindCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onBindChanged(evt);
            }
        });

        userCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onUserChanged(evt);
            }
        });

        paymentLabel.setText("form payment:");

        onLabel.setText("on:");

        allCheckBox.setText("all");
        allCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onAllChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The labels form a right-aligned column beside their fields. A stretchable gap pushes the
        // toolbar to the right edge, and the all box sits at the right end of the amount row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(amountLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(descriptionLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(paymentLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bindCheckBox, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(onLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(paymentCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(allCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(userCombo, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(branchCombo, GroupLayout.PREFERRED_SIZE, 313, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // From top to bottom: the toolbar, then the description, amount, payment, bind and branch
        // rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(allCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(paymentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(bindCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(branchCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(onLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onSave(ActionEvent evt) {
        save();
    }

    private void onBindChanged(ItemEvent evt) {
        // The user combo is visible exactly while bind is checked. Its selection is kept while
        // hidden, but save ignores it then.
        userCombo.setVisible(bindCheckBox.isSelected());
    }

    private void onUserChanged(ItemEvent evt) {
        // Example: choosing a user whose branch is set moves the branch combo to that branch;
        // choosing the null entry or a user with no branch puts it back to the current branch.
        Usuario user = (Usuario)userCombo.getSelectedItem();
        if(user!=null && user.getBranch()!=null)
            branchCombo.setSelectedItem(user.getBranch());
        else
            branchCombo.setSelectedItem(AppContext.current.branch);
    }

    private void onAllChanged(ItemEvent evt) {
        if(allCheckBox.isSelected()){
            try {
                // Sums CajaDet amounts from the current user's cut start at this branch up to now,
                // for the selected payment method only. Changing the payment method afterwards
                // does not recompute the total until the box is toggled again.
                BigDecimal importe = CajaDet.sumAmount(
                        CashCutQuery.getCutStart(AppContext.current.user, AppContext.current.branch),
                        new Date(),
                        (FormaDePago) paymentCombo.getSelectedItem(), 
                        AppContext.current.user,
                        AppContext.current.branch);
                amountField.setValue(importe);
            } catch (AppException ex) {
                // A failed sum is only logged; the amount keeps whatever it held before.
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }else
            amountField.setValue(BigDecimal.ZERO);
    }    
    
    protected void save() {
        try {
            Usuario user;
            // Authorization comes first. A null result means no user was authorized, so nothing is
            // saved and the dialog stays open. The authorized user, who need not be the logged-in
            // one, is recorded as making the withdrawal.
            if ((user = LoginDialog.authorizeUser(false,"", "cut, make withdrawal")) == null) {
                return;
            }
            BigDecimal amount = amountField.getValue();
            // The amount must be strictly positive: an empty field or 0.00 is rejected, while 0.01
            // passes.
            if(amount==null || amount.compareTo(BigDecimal.ZERO)<=0){
                JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("must indicate an amount"));
                return;
            }
            // With bind checked and the null entry selected, there is no user to bind to.
            if(bindCheckBox.isSelected() && userCombo.getSelectedItem()==null){
                JOptionPane.showMessageDialog(rootPane, Message.MESSAGES.translate("select user to bind"));
                return;
            }
            // The bound user is passed only while bind is checked, so a user left selected in the
            // hidden combo is dropped. The selected branch and the current branch are passed as
            // separate arguments.
            RetiroParcial r = new CashCutQuery(AppContext.current).
                    registerWithdrawal((FormaDePago) paymentCombo.getSelectedItem(), 
                            user, 
                            "withdrawal", 
                            descriptionField.getText(), 
                            amount, 
                            bindCheckBox.isSelected() ? (Usuario) userCombo.getSelectedItem() : null,
                            (Sucursal) branchCombo.getSelectedItem(),
                            AppContext.current.branch);
            // drawer and printing errors are ignored
            try{
                // The drawer opens only when the configuration flag is set; the slip is printed
                // either way.
                if (AppContext.config.getFlag("open cash drawer")) {
                    MainFrame.cashDrawer.open();
                }
                MainFrame.cashDrawer.printWithdrawal(r);
            }catch(Exception ex){}
            // Reached even when the drawer or the printer fails, because the withdrawal is already
            // registered by then.
            dispose();
        } catch (AppException ex) {
            // If registration fails, the error is shown and the dialog stays open for another try.
            ExMessage.show(rootPane, ex);
        }        
    }
    
    protected String getWindowTitle() {
        // The title is taken from the menu text for this action.
        return MainFrame.menuText("sales->cut->withdrawall");
    }    
}
