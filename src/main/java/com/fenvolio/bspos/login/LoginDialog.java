package com.fenvolio.bspos.login;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

/**
 * Firma de un usuario con su contrasena. Sirve para iniciar la sesion (con la
 * sucursal donde se trabaja) y para autorizar una operacion que el usuario
 * firmado no tiene permitida: la autoriza otro usuario con ese permiso.
 */
public class LoginDialog extends BaseDialog {

    private final JTextField userField = new JTextField(16);
    private final JPasswordField passwordField = new JPasswordField(16);
    private final JComboBox<Sucursal> branchCombo = new JComboBox<>();
    private final JButton acceptButton = new JButton(Basic.bundle.translate("accept"));
    private final JButton cancelButton = new JButton(Basic.bundle.translate("cancel"));

    private final String title;
    /** Permiso que se autoriza, o null al iniciar sesion */
    private final String permission;
    private boolean loggedIn;
    private Usuario authorizedUser;

    /**
     * Dialogo de inicio de sesion. hasFootprint: la terminal tiene lector de
     * huella (el lector no es parte de esta version: se firma con contrasena).
     */
    public LoginDialog(String title, boolean modal, boolean hasFootprint) throws AppException {
        this.title = title;
        this.permission = null;
        setModal(modal);
        branchCombo.setModel(new DefaultComboBoxModel<>(Sucursal.findAll().toArray(new Sucursal[0])));
        buildUi(null);
    }

    /** Dialogo de autorizacion del permiso para la operacion descrita. */
    private LoginDialog(String detail, String permission) {
        this.title = Message.bundle.translate("authorization") + ": " + Message.bundle.translate(permission);
        this.permission = permission;
        buildUi(detail);
    }

    private void buildUi(String detail) {
        JPanel form = new JPanel(new GridBagLayout());
        int row = 0;
        // The description of the operation goes first, with no label, and only when it is not
        // empty.
        if (detail != null && !detail.isEmpty()) {
            addRow(form, row++, null, new JLabel(detail));
        }
        addRow(form, row++, "user", userField);
        addRow(form, row++, "password", passwordField);
        if (permission == null) {
            // The branch is asked for only when signing in, never when authorizing.
            addRow(form, row, "branch", branchCombo);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancelButton);
        buttons.add(acceptButton);
        acceptButton.addActionListener(e -> login());
        cancelButton.addActionListener(e -> cancel());
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        root.add(form, BorderLayout.CENTER);
        root.add(buttons, BorderLayout.SOUTH);
        setContentPane(root);
        // Enter in any field accepts.
        getRootPane().setDefaultButton(acceptButton);
        completeSetup();
    }

    /**
     * The label goes in column 0 and the field in column 1. A null label leaves column 0 empty.
     */
    private static void addRow(JPanel form, int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            c.gridx = 0;
            form.add(new JLabel(Basic.bundle.translate(label) + ":"), c);
        }
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(field, c);
    }

    @Override
    protected String getDialogTitle() {
        return title;
    }

    /** Valida el usuario y la contrasena (y el permiso, al autorizar). */
    private void login() {
        Usuario user;
        try {
            // The name is trimmed. If the lookup fails, the error is shown and the dialog stays
            // open.
            user = Usuario.findByName(userField.getText().trim());
        } catch (AppException ex) {
            ExMessage.show(this, ex);
            return;
        }
        String password = new String(passwordField.getPassword());
        // An unknown user, no stored password, a hash mismatch or a status other than "active" all
        // give the same message and clear the password. The hash comparison ignores case.
        if (user == null || user.getPassword() == null
                || !user.getPassword().equalsIgnoreCase(Basics.getPasswordMD5(password))
                || !"active".equals(user.getStatus())) {
            passwordField.setText("");
            JOptionPane.showMessageDialog(this, Message.bundle.translate("incorrect user or password"));
            return;
        }
        if (permission == null) {
            // With no branch selected (for example, an empty list), the user's own branch is
            // added. Adding to a combo with no selection selects the item, so getBranch() returns
            // it.
            if (branchCombo.getSelectedItem() == null && user.getBranch() != null) {
                branchCombo.addItem(user.getBranch());
            }
            AppContext.current.setUser(user);
            AppContext.current.currentPassword = password;
            loggedIn = true;
        } else {
            // A user without the permission gets a message. The dialog stays open so another user
            // can sign.
            if (!user.hasPermission(permission)) {
                JOptionPane.showMessageDialog(this,
                        Message.bundle.translate("not permission to") + ": " + Message.bundle.translate(permission));
                return;
            }
            authorizedUser = user;
        }
        // The dialog closes only on success. Cancelling leaves both loggedIn and authorizedUser
        // unset.
        setVisible(false);
        dispose();
    }

    /** El usuario se firmo (o se autorizo la operacion). */
    @Override
    public boolean isValid() {
        return loggedIn || authorizedUser != null;
    }

    /** La sesion del usuario que se firmo. */
    public Session getSession() {
        return AppContext.current;
    }

    /** La sucursal elegida para la sesion. */
    public Sucursal getBranch() {
        return (Sucursal) branchCombo.getSelectedItem();
    }

    /** El usuario firmado tiene el permiso, o lo autoriza otro usuario que lo tenga. */
    public static boolean hasPermission(String detail, String permission) {
        return isAuthorized(true, detail, permission);
    }

    /**
     * @param checkCurrentUser si el usuario firmado tiene el permiso no se pide autorizacion
     */
    public static boolean isAuthorized(boolean checkCurrentUser, String detail, String permission) {
        return authorizeUser(checkCurrentUser, detail, permission) != null;
    }

    /**
     * El usuario que autoriza la operacion: el firmado si tiene el permiso (y
     * checkCurrentUser), o el que se firme en el dialogo con ese permiso; null
     * si se cancela.
     */
    public static Usuario authorizeUser(boolean checkCurrentUser, String detail, String permission) {
        // With checkCurrentUser set and a signed user holding the permission, no dialog is shown.
        Usuario current = AppContext.current.user;
        if (checkCurrentUser && current != null && current.hasPermission(permission)) {
            return current;
        }
        LoginDialog dialog = new LoginDialog(detail, permission);
        dialog.setVisible(true);
        // Null when the dialog was cancelled or closed without a valid signature.
        return dialog.authorizedUser;
    }
}
