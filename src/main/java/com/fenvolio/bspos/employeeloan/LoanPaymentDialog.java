/*
 * Shows an employee's loans that still have a balance in a single-selection table, together with
 * the employee's total balance, and lets the user pay an amount against the chosen loan through a
 * LoanDeleter bound to that employee and the session. The constructor builds the widgets, then
 * reload fills the table and the balance label, then completeSetup runs. That order is required
 * because reload uses the table, amount field and label that buildLayout creates. Selecting a row
 * copies that loan's balance into the amount field. pay sends the typed amount for the selected
 * loan and reloads on success; any AppException is shown rather than thrown.
 */
package com.fenvolio.bspos.employeeloan;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.PrestamoEmpleado;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Abonos a los prestamos de un empleado desde su nomina: sus prestamos con saldo, el saldo total y el
 * abono al prestamo elegido (que no puede pasar de su saldo).
 */
public class LoanPaymentDialog extends BaseDialog {

    private final Empleado employee;
    /**
     * Ledger helper for this employee: it supplies the active loans and the total balance, and it
     * receives payments.
     */
    private final LoanDeleter loans;
    private final LoanTableModel model = new LoanTableModel();
    private CashCutTable table;
    private NumericField amountField;
    private ValueLabel balanceValue;

    public LoanPaymentDialog(Empleado employee) {
        this.employee = employee;
        // Created before reload, which reads loans and the balance through it.
        this.loans = new LoanDeleter(employee, AppContext.session);
        buildLayout();
        // Runs after buildLayout because it writes to the table, the amount field and the balance
        // label.
        reload();
        completeSetup();
    }

    private void buildLayout() {
        CaptionLabel2 employeeLabel = new CaptionLabel2();
        employeeLabel.setText(Basic.bundle.translate("employee") + ": " + employee.getName());
        CaptionLabel2 balanceLabel = new CaptionLabel2();
        balanceLabel.setText(Basic.bundle.translate("balance") + ":");
        balanceValue = new ValueLabel();

        table = new CashCutTable();
        model.attachTo(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener uses amountField, which is only created further down in this method. This
        // works because the first selection event comes from reload, after buildLayout has
        // finished.
        table.getSelectionModel().addListSelectionListener(e -> {
            // Events fired while the selection is still adjusting are skipped, so the amount field
            // is written once per change. Clearing the selection empties the field.
            if (!e.getValueIsAdjusting()) {
                PrestamoEmpleado loan = selectedLoan();
                amountField.setNumber(loan == null ? null : loan.getBalance());
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(700, 220));

        CaptionLabel2 amountLabel = new CaptionLabel2();
        amountLabel.setText(Basic.bundle.translate("amount") + ":");
        amountField = new NumericField();
        amountField.setColumns(10);
        ActionButton payButton = new ActionButton(Basic.bundle.translate("pay"));
        ActionButton closeButton = new ActionButton(Basic.bundle.translate("close"));
        payButton.addActionListener(e -> pay());
        closeButton.addActionListener(e -> cancel());

        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        header.add(employeeLabel);
        header.add(balanceLabel);
        header.add(balanceValue);
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        footer.add(amountLabel);
        footer.add(amountField);
        footer.add(payButton);
        footer.add(closeButton);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(header, BorderLayout.NORTH);
        content.add(scroll, BorderLayout.CENTER);
        content.add(footer, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /** Vuelve a leer los prestamos con saldo del empleado y su saldo total. */
    private void reload() {
        try {
            // Replaces the rows with the loans that still have a balance.
            model.setRows(loans.getActiveLoans());
            // Selecting the first row fires the selection listener, which fills the amount field
            // with that loan's balance. With no loans no event fires, so the field is cleared
            // explicitly.
            if (!model.isEmpty()) {
                table.setRowSelectionInterval(0, 0);
            } else {
                amountField.setNumber(null);
            }
            // The total is shown with two decimals rounded half up, e.g. 1234.565 displays as
            // 1234.57.
            balanceValue.setText(loans.getBalance().setScale(2, RoundingMode.HALF_UP).toString());
        } catch (AppException ex) {
            // If getBalance fails after setRows succeeded, the table is already refreshed but the
            // label keeps its previous value.
            ExMessage.show(rootPane, ex);
        }
    }

    private PrestamoEmpleado selectedLoan() {
        int row = table.getSelectedRow();
        // The view row is converted to a model index so the right loan is returned even if the
        // table is sorted or filtered.
        return row < 0 ? null : model.getRow(table.convertRowIndexToModel(row));
    }

    /** Abona al prestamo elegido el importe capturado. */
    private void pay() {
        PrestamoEmpleado loan = selectedLoan();
        // With nothing selected, the user is asked to pick a row and no payment is made.
        if (loan == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("select row"));
            return;
        }
        BigDecimal amount = amountField.getNumber();
        // An empty amount field yields null, and the payment is refused until the field is filled.
        if (amount == null) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("need fill required fields"));
            return;
        }
        try {
            // Whether the amount is acceptable for this loan is decided inside loans.pay. Its
            // AppException lands in the catch below, and the table is then not reloaded.
            loans.pay(loan, amount);
            // Reloading refreshes the balances and reselects the first row, which resets the
            // amount field to that loan's balance.
            reload();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("loan payment");
    }
}
