/*
 * Lets a user pick an account in a UserSelector and set a new password for it, through the
 * current-password, new-password and confirmation fields. The dialog listens to that selector, so
 * each selection change runs notifyChanged, which turns the current-password field on or off
 * depending on the permissions of the logged-in user (read from the shared AppContext.current) and
 * of the chosen user. Pressing accept runs changePassword, which checks the selection, then the
 * current password where required, then the new password and its confirmation, and only then
 * stores the value from Basics.getPasswordMD5. Non-administrators get their own account
 * preselected with the id field disabled.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.userpicker.UserChangeListener;
import com.fenvolio.bspos.userpicker.UserSelector;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.security.UserPermissions;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * Implements UserChangeListener so the embedded UserSelector can call back into notifyChanged when
 * its selection changes.
 */
public class ChangePasswordDialog extends BaseDialog implements UserChangeListener{

    private ActionButton acceptButton;
    private PasswordField confirmPasswordField;
    private JSeparator separator;
    private JToolBar toolBar;
    private CaptionLabel2 userLabel;
    private CaptionLabel2 passwordLabel;
    private CaptionLabel2 newPasswordLabel;
    private CaptionLabel2 confirmPasswordLabel;
    private PasswordField newPasswordField;
    private PasswordField currentPasswordField;
    private CaptionLabel titleLabel;
    private UserSelector userPanel;

    

    public ChangePasswordDialog() {
        initialize();
    }
    
    
    /**
     * createComponents must run first because it creates userPanel and every field used below; the
     * permission check runs last, after layout and finishSetup, so it acts on fully built
     * components.
     */
    private void initialize(){
        createComponents();
        // Registers this dialog as the selector's listener, which is how notifyChanged gets
        // called.
        userPanel.setListener(this);
        // Preferred, maximum and minimum sizes are set to the same value, fixing the selector at
        // 240 by 32 pixels.
        userPanel.setPreferredSize(new Dimension(240, 32));
        userPanel.setMaximumSize(new Dimension(240, 32));
        userPanel.setMinimumSize(new Dimension(240, 32));
        // Runs before pack, so the packed size is computed after the components have been passed
        // through translation.
        Basic.translateComponents(getComponents());
        pack();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
        finishSetup();
        // non-administrators can only change their own password
        if (!AppContext.current.currentPermissions.getRightsAdmin()){
            
            // The current user is preselected and the id field is disabled, so a non-administrator
            // has no means here to switch to another account.
            userPanel.setSelectedUser(AppContext.current.currentUser);
            userPanel.disableIdField();
            
        }
    }
    
    
    private void createComponents(){
    
        currentPasswordField = new PasswordField();
        titleLabel = new CaptionLabel();
        userLabel = new CaptionLabel2();
        passwordLabel = new CaptionLabel2();
        newPasswordLabel = new CaptionLabel2();
        confirmPasswordLabel = new CaptionLabel2();
        newPasswordField = new PasswordField();
        confirmPasswordField = new PasswordField();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        separator = new JSeparator();
        userPanel = new UserSelector();
        // Closing the window disposes the dialog rather than hiding it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("password change");
        userLabel.setText("user:");
        passwordLabel.setText("password:");
        newPasswordLabel.setText("new password:");
        confirmPasswordLabel.setText("confirm password:");
        toolBar.setRollover(true);
        
        acceptButton.setText("accept");
        // The listener only forwards the event to onAccept, which ignores the event and calls
        // changePassword.
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        // Horizontally, the toolbar is pushed to the right edge, and labels and fields form two
        // columns with 40 pixel margins on each side. The title and separator span the full width.
        // The field column is created non-resizable, and currentPasswordField asks for a 240 pixel
        // width.
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(-1, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(40, 40, 40)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(userLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(passwordLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(newPasswordLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(confirmPasswordLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(currentPasswordField, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .addComponent(userPanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(newPasswordField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(confirmPasswordField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                        .addGap(40, 40, 40))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(titleLabel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(separator))))
                .addContainerGap())
        );
        // Vertically, the toolbar is 35 pixels high and each label shares a center-aligned row
        // with its field. A 10 pixel separator divides the user and current-password rows from the
        // new-password rows. The bottom gap is at least 40 pixels and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(currentPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(newPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(confirmPasswordField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(40, Short.MAX_VALUE))
        );

        // This pack sizes the untranslated layout; initialize packs again after translation.
        pack();
    }
    
    
    
    		
		private void onAccept(ActionEvent evt) {
			changePassword();
		}
				
    /**
     * The checks run in a fixed order, and each failure shows a message and returns with the
     * dialog still open. Only a successful update disposes the dialog.
     */
    protected void changePassword() {
        

        Usuario usuario = userPanel.getSelectedUser();
        // A null selection means no valid user is chosen, so nothing else is checked.
        if (usuario == null){
            JOptionPane.showMessageDialog(rootPane, 
                    Message.BUNDLE.translate("indicate valid user"));
            return;
        }
        
        // These permissions belong to the selected user, not the logged-in one. They are used both
        // to test whether the target is an administrator and to check and update the target's
        // password.
        UserPermissions acl = new UserPermissions(usuario);
        
        // an administrator may change a non-administrator's password without the current one
        if (!AppContext.current.currentPermissions.getRightsAdmin() || acl.getRightsAdmin()){
            // Worked cases: an administrator changing a non-administrator gives false or false, so
            // the check is skipped. An administrator changing another administrator gives false or
            // true, so the target's current password is required. A non-administrator always gives
            // true and is always checked.
            if (!acl.matchesPassword(new String(this.currentPasswordField.getPassword()))){
                // Focus returns to the current-password field before the message so the user can
                // retype at once.
                this.currentPasswordField.requestFocusInWindow();
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("incorrect password"));
                return;
            }
        }
            

        
        
        // Both char arrays become Strings, and the comparison below is exact, with no trimming and
        // case-sensitive.
        String passw1 = new String(this.newPasswordField.getPassword());
        String passw2 = new String(this.confirmPasswordField.getPassword());
        
        // Emptiness is tested before matching, so two empty fields report a missing new password
        // rather than a mismatch.
        if (passw1.isEmpty()){
            this.newPasswordField.requestFocusInWindow();
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("enter new password"));
            return;
        }
        
        if (!passw1.equals(passw2)){
            this.newPasswordField.requestFocusInWindow();
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("password not match"));
            return;
        }
        
                
        try {
            // The stored value is what Basics.getPasswordMD5 returns for the new text, not the
            // text itself. An AppException is shown by ExMessage and leaves the dialog open, while
            // other exceptions propagate.
            acl.updatePassword(Basics.getPasswordMD5(passw1));
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("success password change"));
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The fixed path key is passed through MainFrame.translatePath and the result is returned as
     * is.
     */
    protected String getMenuPath() {
        return MainFrame.translatePath("administration->user->change password");
    }

    /**
     * Applies the same rule as changePassword. When an administrator selects a non-administrator,
     * the current-password field is disabled and focus moves to the new password. Every other
     * combination re-enables the field and focuses it. A disabled field keeps its text, but
     * changePassword ignores it in that case.
     */
    @Override
    public void notifyChanged() {
        
        UserPermissions permissions = new UserPermissions(userPanel.getSelectedUser());
        
        if (AppContext.current.currentPermissions.getRightsAdmin() && !permissions.getRightsAdmin()){
            
            this.currentPasswordField.setEnabled(false);
            this.newPasswordField.requestFocusInWindow();
            
        }
        else
        {
            
            this.currentPasswordField.setEnabled(true);
            this.currentPasswordField.requestFocusInWindow();
            
        }
        
    }



}
