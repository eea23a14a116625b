/*
 * This dialog takes an employee number and password and checks them against the Empleado record
 * with that id. Accept parses the number, loads the employee, and compares the hash from
 * Basics.getPasswordMD5 of the typed password with the stored one, ignoring case. On success it
 * stores the employee and closes through BaseDialog.accept; any failure clears the password and
 * shows one message for every cause. Enter in the number field moves focus to the password, and
 * Enter there accepts.
 */
package com.fenvolio.bspos.login2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Identificacion de un empleado en el reloj checador sin huella: su numero y su contrasena (la que se le
 * dio en el catalogo de empleados). Al cerrarse, {@link #getEmployee()} da el empleado identificado, o null.
 */
public class EmployeeLoginDialog extends BaseDialog {

    private TextField numberField;
    private PasswordField passwordField;
    /**
     * Set only by a successful accept and reset by cancel.
     */
    private Empleado employee;

    public EmployeeLoginDialog() {
        buildLayout();
        completeSetup();
    }

    private void buildLayout() {
        numberField = new TextField();
        numberField.setColumns(10);
        passwordField = new PasswordField();
        passwordField.setColumns(10);
        CaptionLabel2 numberLabel = new CaptionLabel2();
        CaptionLabel2 passwordLabel = new CaptionLabel2();
        numberLabel.setText(Basic.bundle.translate("employee") + ":");
        passwordLabel.setText(Basic.bundle.translate("password") + ":");
        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        acceptButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> cancel());
        // Enter in the number field only moves focus to the password; it does not accept.
        numberField.addActionListener(e -> passwordField.requestFocusInWindow());
        passwordField.addActionListener(e -> accept());

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        // The constraints object is reused: labels go in column 0 anchored east, then fields go in
        // column 1 anchored west and fill horizontally. Settings carry over to later adds unless
        // changed.
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = 0;
        fields.add(numberLabel, c);
        c.gridy = 1;
        fields.add(passwordLabel, c);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        fields.add(numberField, c);
        c.gridy = 1;
        fields.add(passwordField, c);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /** Identifica al empleado: activo, con ese numero y esa contrasena. */
    @Override
    protected void accept() {
        String password = new String(passwordField.getPassword());
        try {
            Integer number;
            try {
                // A blank or non-numeric entry, such as "12a", gets the same message as a wrong
                // password.
                number = Integer.valueOf(numberField.getText().trim());
            } catch (NumberFormatException ex) {
                throw new AppException("invalid employee or password");
            }
            Empleado found = Empleado.findById(number);
            // Rejects a missing or inactive employee, an empty typed password, a null stored
            // password, or a hash mismatch. The comparison ignores letter case in the stored
            // value.
            if (found == null || !found.isActive() || password.isEmpty() || found.getPassword() == null
                    || !found.getPassword().equalsIgnoreCase(Basics.getPasswordMD5(password))) {
                throw new AppException("invalid employee or password");
            }
            // The employee is stored before super.accept closes the dialog, so getEmployee returns
            // it afterwards.
            employee = found;
            super.accept();
        } catch (AppException ex) {
            // Only the password is cleared, so the number stays for another try.
            passwordField.setText("");
            ExMessage.show(this, ex);
        }
    }

    @Override
    protected void cancel() {
        // A cancelled dialog reports null from getEmployee.
        employee = null;
        super.cancel();
    }

    @Override
    protected void afterShown() {
        // Focus goes to the number field once the dialog is visible.
        numberField.requestFocusInWindow();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("employee login");
    }

    /** El empleado identificado, o null si se cancelo. */
    public Empleado getEmployee() {
        return employee;
    }
}
