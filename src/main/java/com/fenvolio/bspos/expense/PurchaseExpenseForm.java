/*
 * Dialog for entering a cash expense in one of three modes: against a purchase order passed in, as
 * a new general expense, or as a pending general expense loaded by id or picked with the Open
 * button. Construction builds and lays out the controls, fills the combo boxes and hides the
 * controls that don't apply to the mode. Save records the expense through ExpenseService and may
 * open the cash drawer and print. Authorize registers a new general expense, writes an audit entry
 * and may print an authorization. The purchaseOrder and expense fields choose between these paths,
 * and the dialog closes only after a save or authorization completes without an AppException.
 */
package com.fenvolio.bspos.expense;

import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoTipo;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.pending.PendingExpenseSelector;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.service.ExpenseService;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.audit.AuditLog;
import com.fenvolio.propsbs.types.CashPaymentKind;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class PurchaseExpenseForm extends BaseDialog {

    /**
     * When non-null, the form works in purchase-order mode: type, serie and print are hidden, and
     * Save records against this order.
     */
    private PedidoDeCompra purchaseOrder;
    /**
     * Non-null once a pending expense is loaded. Save then records that expense instead of the
     * field values, and Authorize stops with a message.
     */
    private GastoGeneral expense;

    /**
     * The order must be assigned before initialize runs, because initialize reads it to decide
     * which controls to hide.
     */
    public PurchaseExpenseForm(PedidoDeCompra purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
        initialize();
    }
    /**
     * Plain general-expense mode, with no order and nothing loaded.
     */
    public PurchaseExpenseForm() {
        initialize();
    }

    /**
     * Loads the expense after initialize, so the fields exist and the combo models are filled
     * before loadExpense selects values in them. An AppException from the lookup propagates to the
     * caller instead of being shown.
     */
    public PurchaseExpenseForm(Integer id) throws AppException {
        initialize();
        this.expense = GastoGeneral.findById(id);
        loadExpense();
    }

    private void initialize() {
        try {
            buildComponents();
            // Purchase-order mode shows the order id and hides print, type and serie; otherwise
            // the order caption and value are hidden.
            if (purchaseOrder != null){
                // Replaces the placeholder text set in buildComponents.
                purchaseOrderValueLabel.setText(purchaseOrder.getId().toString());
                printCheckBox.setVisible(false);
                typeLabel.setVisible(false);
                expenseTypeComboBox.setVisible(false);
                serieLabel.setVisible(false);
                serieField.setVisible(false);
            } else {
                purchaseOrderLabel.setVisible(false);
                purchaseOrderValueLabel.setVisible(false);
            }
            // The combo models are filled before any selection is made, so the cash payment form
            // can be selected from the loaded list.
            expenseTypeComboBox.setModel(new DefaultComboBoxModel(GastoTipo.findAll().toArray()));
            paymentFormComboBox.setModel(new DefaultComboBoxModel(FormaDePago.findAll().toArray()));
            // Defaults the payment form to cash.
            paymentFormComboBox.setSelectedItem(FormaDePago.forKind(CashPaymentKind.CASH));
            // Passes the dialog's components to Basic.translateComponents, after the literal texts
            // set in buildComponents are in place.
            Basic.translateComponents(getComponents());
            // Packing again after hiding components and translating texts sizes the dialog to what
            // is actually shown.
            pack();
            // A null reference centers the dialog on the screen.
            setLocationRelativeTo(null);
            applyDefaults();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Creates every control and wires the buttons to onSave, onOpen and onAuthorize. It then
     * arranges everything with a GroupLayout sized by pack.
     */
    private void buildComponents() {

        toolBar = new JToolBar();
        saveButton = new ActionButton();
        purchaseOrderValueLabel = new ValueLabel();
        purchaseOrderLabel = new CaptionLabel2();
        actionToolBar = new JToolBar();
        openButton = new ActionButton2();
        separator = new JToolBar.Separator();
        authorizeButton = new ActionButton2();
        descriptionLabel = new CaptionLabel2();
        descriptionField = new TextField();
        amountLabel = new CaptionLabel2();
        amountField = new NumericField();
        printCheckBox = new CheckBox();
        serieField = new TextField();
        serieLabel = new CaptionLabel2();
        expenseTypeComboBox = new ComboBox();
        typeLabel = new CaptionLabel2();
        paymentFormLabel = new CaptionLabel();
        paymentFormComboBox = new ComboBox();

        //======== toolBar ========
        {
            toolBar.setRollover(true);

            //---- saveButton ----
            saveButton.setText("save");
            saveButton.setFocusable(false);
            saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
            saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Save goes through onSave to saveExpense.
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onSave(e);
                }
            });
            toolBar.add(saveButton);
        }

        //---- purchaseOrderValueLabel ----
        purchaseOrderValueLabel.setText("purchase order");

        //---- purchaseOrderLabel ----
        purchaseOrderLabel.setText("purchase order:");

        //======== actionToolBar ========
        {
            actionToolBar.setRollover(true);

            //---- openButton ----
            openButton.setFocusable(false);
            openButton.setHorizontalTextPosition(SwingConstants.CENTER);
            openButton.setText("open");
            openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Open shows the pending-expense selector through onOpen.
            openButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onOpen(e);
                }
            });
            actionToolBar.add(openButton);

            //---- separator ----
            actionToolBar.add(separator);

            //---- authorizeButton ----
            authorizeButton.setFocusable(false);
            authorizeButton.setHorizontalTextPosition(SwingConstants.CENTER);
            authorizeButton.setText("authorize");
            authorizeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            // Authorize runs onAuthorize, which registers a new general expense.
            authorizeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onAuthorize(e);
                }
            });
            actionToolBar.add(authorizeButton);
        }

        //---- descriptionLabel ----
        descriptionLabel.setText("*description:");

        //---- amountLabel ----
        amountLabel.setText("*amount:");

        //---- amountField ----
        amountField.setText("numericFieldT1");

        //---- printCheckBox ----
        printCheckBox.setSelected(true);
        // Print is on by default. In purchase-order mode the box is hidden, and the save path for
        // orders prints nothing.
        printCheckBox.setText("print");

        //---- serieLabel ----
        serieLabel.setText("serie:");

        //---- typeLabel ----
        typeLabel.setText("type:");

        //---- paymentFormLabel ----
        paymentFormLabel.setText("form payment:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the action toolbar sits on the left and a stretchable gap pushes the save
        // toolbar to the right. Captions share one trailing-aligned column, and the amount,
        // description and serie fields have fixed preferred widths of 120, 357 and 33.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(purchaseOrderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(purchaseOrderValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(paymentFormLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(printCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 357, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(paymentFormComboBox, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(expenseTypeComboBox, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(serieLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(serieField, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)))))
                    .addContainerGap())
        );
        // Vertically, from the top: the toolbars at 35 pixels high, then the order id, an 18-pixel
        // gap, description, amount with print, serie with type, and payment form. Each row is
        // baseline-aligned.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(purchaseOrderValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(purchaseOrderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(printCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(serieField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(serieLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(expenseTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(paymentFormLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(paymentFormComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog to this layout; initialize packs again after changing visibility and
        // texts.
        pack();
    }


    private void onSave(ActionEvent e) {
        saveExpense();
    }

    /**
     * Authorizes a new general expense, but only when no expense is loaded and the required fields
     * are filled.
     */
    private void onAuthorize(ActionEvent e) {
        try {
            // Any loaded expense, whether from the id constructor or from Open, stops
            // authorization with a message.
            if (expense != null) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("the expense has already authorized"));
                return;
            }
            // Same required-field rule as saveExpense: description and amount must be non-empty.
            if (descriptionField.isEmpty() || amountField.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("need fill required fields"));
                return;
            }

            if (purchaseOrder != null) {
                return;
            }
            // The service gets the field values plus the session's user and register. The returned
            // expense supplies the id for the audit entry and for the printout.
            GastoGeneral gg = ExpenseService.authorizeExpense(amountField.getNumber(), (FormaDePago) paymentFormComboBox.getSelectedItem(),
                    descriptionField.getText(), serieField.getText(), (GastoTipo) expenseTypeComboBox.getSelectedItem(),
                    AppContext.session.user, AppContext.session.register);
            // The audit entry is written only after the service call has returned, so an
            // AppException there leaves no entry.
            AuditLog reg = new AuditLog(AppContext.session);
            // Records a translated "expense, ID:" caption, the translated action, the id and the
            // same menu path used by getHelpKey.
            reg.record(Basic.INSTANCE.translate("expense") + ", ID:" + gg.getId(), Inote.INSTANCE.translate("authorized expense"),
                    gg.getId(), "purchase->expense->general");
            if (printCheckBox.isSelected()) {
                // Printing has its own try, so a printer failure neither blocks the confirmation
                // nor undoes the authorization already registered.
                try {
                    MainFrame.cashDrawer.printAuthorization(gg);
                } catch (Exception e2) {
                    // printing errors are ignored
                }
            }
            
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("expense has been authorize"));
            // Closing only on success keeps the entered values on screen whenever an AppException
            // is shown instead.
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }        
    }

    /**
     * Lets the user pick a pending expense and loads it into the form as read-only fields.
     */
    private void onOpen(ActionEvent e) {
        try {
            PendingExpenseSelector selector = new PendingExpenseSelector();
            // An empty selector is reported and never shown.
            if (selector.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("not pending expense"));
                return;
            }
            selector.setVisible(true);
            // getSelection is read after setVisible returns; a null selection leaves the form as
            // it was.
            if (selector.getSelection() == null) return;
            // Setting expense switches Save to the pending path and blocks Authorize.
            expense = (GastoGeneral) selector.getSelection();
            loadExpense();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }


    /**
     * Checks the required fields, then records through one of three ExpenseService calls chosen by
     * purchaseOrder and expense, then confirms and closes. An AppException from any step is shown,
     * and the dialog stays open.
     */
    protected void saveExpense() {
        try {
            // The check runs on every path, including a loaded pending expense, whose fields
            // loadExpense has already filled.
            if (descriptionField.isEmpty() || amountField.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("need fill required fields"));
                return;
            }

            if (purchaseOrder != null) {
                // Purchase-order path: the amount, payment form, description and order go to the
                // service; type and serie are not sent.
                ExpenseService.recordPurchaseOrderExpense(amountField.getNumber(), (FormaDePago) paymentFormComboBox.getSelectedItem(),
                        descriptionField.getText(), purchaseOrder,
                        AppContext.session.user, AppContext.session.register);
                // The cash drawer opens only when the "open cash drawer" setting is enabled.
                if (AppContext.settings.isEnabled("open cash drawer")) {
                    MainFrame.cashDrawer.open();
                }
            } else {
                GastoGeneral gg;
                if (expense != null) {
                    // Pending path: only the session user and the loaded expense are passed, so
                    // the disabled fields are not read.
                    gg = ExpenseService.recordPendingExpense(AppContext.session.user, expense);
                } else {
                    // New general expense, built from the field values and the session's user and
                    // register.
                    gg = ExpenseService.recordExpense(amountField.getNumber(), (FormaDePago) paymentFormComboBox.getSelectedItem(),
                            descriptionField.getText(), serieField.getText(),(GastoTipo) expenseTypeComboBox.getSelectedItem(),
                            AppContext.session.user, AppContext.session.register);
                }
                // The drawer opens before the receipt is printed.
                if (AppContext.settings.isEnabled("open cash drawer")) {
                    MainFrame.cashDrawer.open();
                }
                if (printCheckBox.isSelected()) {
                    // Print failures are swallowed, so the recorded expense is still confirmed and
                    // the dialog still closes.
                    try {
                        MainFrame.cashDrawer.printExpense(gg);
                    } catch (Exception e2) {
                        // printing errors are ignored
                    }
                }
            }
            // Reached on all three paths once the service call has returned without an
            // AppException.
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("expense has been recorded"));
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getHelpKey() {
        // Uses the same menu path string as the audit entry written by onAuthorize.
        return MainFrame.translatePath("purchase->expense->general");
    }


    /**
     * Copies a loaded expense into the fields and disables them, so what Save records matches what
     * is shown; the print box stays editable. With no expense, nothing changes.
     */
    private void loadExpense() {
        if (expense == null) return;
        descriptionField.setText(expense.getDescription());
        amountField.setNumber(expense.getAmount());
        // Type and payment form are selected by value, so the combo models must already be filled
        // by initialize.
        expenseTypeComboBox.setSelectedItem(expense.getType());
        serieField.setText(expense.getSerie());
        paymentFormComboBox.setSelectedItem(expense.getPaymentForm());
        descriptionField.setEnabled(false);
        amountField.setEnabled(false);
        expenseTypeComboBox.setEnabled(false);
        serieField.setEnabled(false);
        paymentFormComboBox.setEnabled(false);
    }




    /**
     * amountField, descriptionField and serieField are protected, so subclasses and classes in
     * this package can reach them; the other controls are private.
     */
    protected NumericField amountField;
    private ActionButton2 authorizeButton;
    protected TextField descriptionField;
    private ComboBox paymentFormComboBox;
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    private JToolBar actionToolBar;
    private CaptionLabel2 descriptionLabel;
    private CaptionLabel2 amountLabel;
    private ActionButton2 openButton;
    private ActionButton saveButton;
    private CheckBox printCheckBox;
    private CaptionLabel2 purchaseOrderLabel;
    private ValueLabel purchaseOrderValueLabel;
    protected TextField serieField;
    private CaptionLabel2 serieLabel;
    private CaptionLabel paymentFormLabel;
    private ComboBox expenseTypeComboBox;
    private CaptionLabel2 typeLabel;
}
