/*
 * Collects an employee loan request (employee, observation, amount and payment form) and either
 * authorizes a new loan or grants money for one. Authorize creates the loan through LoanDeleter,
 * prints it on the cash drawer, writes an audit entry and closes the dialog. Save grants either
 * the loan that was loaded, by id at construction or from the pending-loan picker, or a new one
 * built from the typed values, and may then open the cash drawer. The loan field is the shared
 * state: once set, fillFromLoan locks most of the form, authorize refuses to run, and save takes
 * the branch that grants that loan.
 */
package com.fenvolio.bspos.employeeloan;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.pending.PendingLoanDialog;
import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.audit.AuditLog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.PrestamoEmpleado;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

public class LoanFormDialog extends BaseDialog implements EmployeeSelectionListener {
    /**
     * Null for a fresh form; set only by the id constructor and onOpenClicked, and never cleared
     * in this class.
     */
    private PrestamoEmpleado loan;
    private NumericField amountField;
    private ActionButton2 authorizeButton;
    private TextField observationField;
    private EmployeePicker employeeField;
    private ComboBox paymentCombo;
    private JToolBar.Separator toolSeparator;
    private JToolBar saveToolbar;
    private JToolBar actionToolbar;
    private CaptionLabel2 employeeLabel;
    private CaptionLabel2 observationLabel;
    private CaptionLabel2 amountLabel;
    private ActionButton2 openButton;
    private ActionButton saveButton;
    private CaptionLabel paymentLabel;

    public LoanFormDialog() throws AppException {
        initialize();
    }

    /**
     * initialize runs before the lookup so the fields exist when fillFromLoan writes to them; a
     * failing lookup leaves the constructor by AppException, since only initialize catches its own
     * errors.
     */
    public LoanFormDialog(Integer loanId) throws AppException {
        initialize();
        this.loan = PrestamoEmpleado.find(loanId);
        fillFromLoan();
    }

    private void initialize() {
        try {
            buildLayout();
            employeeField.setListener(this);
            employeeField.setPreferredSize(new Dimension(420, 32));
            employeeField.setMaximumSize(new Dimension(420, 32));
            employeeField.setMinimumSize(new Dimension(420, 32));
            // The combo lists every payment form from findAll with the cash form preselected; if
            // either lookup throws, the catch below skips translation, packing, centring and
            // completeSetup.
            paymentCombo.setModel(new DefaultComboBoxModel<>(FormaDePago.findAll().toArray()));
            paymentCombo.setSelectedItem(FormaDePago.forType(CashPaymentKind.CASH));
            Basic.translate(getComponents());
            pack();
            // A null parent centres the dialog on the screen.
            setLocationRelativeTo(null);
            completeSetup();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void buildLayout() {
        saveToolbar = new JToolBar();
        saveButton = new ActionButton();
        employeeField = new EmployeePicker();
        observationField = new TextField();
        amountField = new NumericField();
        employeeLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();
        amountLabel = new CaptionLabel2();
        actionToolbar = new JToolBar();
        openButton = new ActionButton2();
        toolSeparator = new JToolBar.Separator();
        authorizeButton = new ActionButton2();
        paymentLabel = new CaptionLabel();
        paymentCombo = new ComboBox();

        // Closing the window disposes the dialog, the same end as a successful save or authorize.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        saveToolbar.setRollover(true);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each toolbar button's listener only forwards to its handler, so all behaviour lives in
        // onSaveClicked, onOpenClicked and onAuthorizeClicked.
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        saveToolbar.add(saveButton);

        amountField.setText("numericFieldT1");
        // The asterisks mark the three values that save and authorize both validate; the payment
        // label has none and its combo is not checked.
        employeeLabel.setText("*employee:");
        observationLabel.setText("*observation:");
        amountLabel.setText("*amount:");

        actionToolbar.setRollover(true);
        openButton.setText("open");
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onOpenClicked(evt);
            }
        });
        actionToolbar.add(openButton);
        actionToolbar.add(toolSeparator);

        authorizeButton.setFocusable(false);
        authorizeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        authorizeButton.setText("authorize");
        authorizeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        authorizeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAuthorizeClicked(evt);
            }
        });
        actionToolbar.add(authorizeButton);

        paymentLabel.setText("form payment:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels sit right-aligned in one column and fields in the next; the non-resizing field
        // group gives the picker, observation and combo a shared width while the amount stays at
        // 100, and the toolbar row keeps open and authorize on the left with save pushed right by
        // a stretching gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(employeeLabel, Alignment.TRAILING, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                        .addComponent(observationLabel, Alignment.TRAILING, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                        .addComponent(amountLabel, Alignment.TRAILING, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                        .addComponent(paymentLabel, Alignment.TRAILING, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                                        .addComponent(employeeField, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                                        .addComponent(amountField, PREFERRED_SIZE, 100, PREFERRED_SIZE)
                                                        .addComponent(observationField, GroupLayout.DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(paymentCombo, GroupLayout.DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(actionToolbar, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED, DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(saveToolbar, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                                .addContainerGap())))
        );
        // Top to bottom: the 35-pixel toolbars, then the employee, observation, amount and payment
        // rows, with spare height left as a gap at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(saveToolbar, PREFERRED_SIZE, 35, PREFERRED_SIZE)
                                        .addComponent(actionToolbar, PREFERRED_SIZE, 35, PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(employeeLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                    .addComponent(employeeField, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(observationField, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(observationLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(amountLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(amountField, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(paymentLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
                                        .addComponent(paymentCombo, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))
                                .addContainerGap(DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onSaveClicked(ActionEvent evt) {
        save();
    }

    private void onOpenClicked(ActionEvent evt) {
        try {
            // With an empty pending list only a message is shown and the picker dialog never
            // becomes visible.
            PendingLoanDialog dialog = new PendingLoanDialog();
            if(dialog.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("not pending loan"));
                return;
            }
            dialog.setVisible(true);
            // The selection is read right after setVisible returns; null means nothing was chosen,
            // and the form keeps its current values and loan.
            if(dialog.getSelected() == null) return;
            this.loan = (PrestamoEmpleado)dialog.getSelected();
            fillFromLoan();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void onAuthorizeClicked(ActionEvent evt) {
        try {
            // A loaded loan already exists, so authorizing again is refused; save is the path that
            // handles it.
            if(loan != null) {
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("the expense has already authorized"));
                return;
            }

            Empleado selectedEmployee = employeeField.getEmployee();
            BigDecimal loanAmount = amountField.getDecimalValue();
            
            // Only a null employee or amount and an empty observation are rejected, so an
            // observation of spaces or an amount of zero passes on to authorize.
            if(selectedEmployee == null || observationField.getText().isEmpty() || loanAmount == null) {
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("need fill required fields"));
                return;
            }

            PrestamoEmpleado authorizedLoan = new LoanDeleter(selectedEmployee, AppContext.session)
                .authorize(loanAmount, observationField.getText(), (FormaDePago)paymentCombo.getSelectedItem());

            // Print failures are caught here so the authorized loan still gets its audit entry,
            // the success message and the dialog close.
            try {
                MainFrame.cashDrawer.printLoan(authorizedLoan);
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }

            // With an id of 15 the description is the translated word for loan followed by ",
            // ID:15"; the path string starts with the same employee->loan key that
            // getPermissionPath translates.
            new AuditLog(AppContext.session).record(Basic.BUNDLE.get("loan") + ", ID:" + authorizedLoan.getId(), Inote.BUNDLE.get("authorized loan"), 
                authorizedLoan.getId(), "employee->loan->loan");
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("loan has been authorize"));
            dispose();
        } catch (AppException ex) {
            // Failures from authorize or the audit log show the error and keep the dialog open; if
            // authorize itself fails, nothing is printed or logged.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Validation runs before the try, so a missing field only shows a message and keeps the dialog
     * open without creating a LoanDeleter.
     */
    protected void save() {
        Empleado selectedEmployee = employeeField.getEmployee();
        BigDecimal loanAmount = amountField.getDecimalValue();
        
        // Same check as authorize: a null employee or amount, or an empty observation, stops the
        // save.
        if(selectedEmployee == null || observationField.getText().isEmpty() || loanAmount == null) {
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("need fill required fields"));
            return;
        }
        
        try {
            LoanDeleter loanDeleter = new LoanDeleter(selectedEmployee, AppContext.session);
            
            // With a loaded loan only that loan and the current user are passed on; the form's
            // amount, observation and payment choice are not used in this branch.
            if(loan != null) {
                loanDeleter.grantAuthorized(loan, AppContext.session.currentUser);
            } else {
                loanDeleter.grant(loanAmount, observationField.getText(), (FormaDePago)paymentCombo.getSelectedItem());
            }

            // The drawer opens only after the grant call returns without error, and only when that
            // setting is enabled.
            if(AppContext.settings.isEnabled("open cash drawer")) {
                MainFrame.cashDrawer.open();
            }

            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Gives the permission path for this dialog as MainFrame.translatePath returns it for the
     * employee->loan key.
     */
    protected String getPermissionPath() {
        return MainFrame.translatePath("employee->loan");
    }

    @Override
    public void onEmployeeChanged() {
        // Moves the cursor to the next required field once an employee is picked.
        observationField.requestFocusInWindow();
    }

    private void fillFromLoan() {
        // Does nothing on a fresh form, so callers may call it without checking loan first.
        if(loan == null) return;
        
        observationField.setText(loan.getConcept());
        amountField.setDecimalValue(loan.getAmount());
        paymentCombo.setSelectedItem(loan.getPaymentForm());
        employeeField.setEmployee(loan.getEmployee());
        // After filling, observation, amount and the picker's id field are disabled; the payment
        // combo is left enabled.
        observationField.setEnabled(false);
        amountField.setEnabled(false);
        employeeField.getIdField().setEnabled(false);
    }
}
