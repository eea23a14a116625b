/*
 * Panel with a text field and a label for picking one Usuario, either by typing a name and
 * pressing Enter or by pressing F3 to open UserSearchDialog. Both paths, and setSelectedUser too,
 * store the user in selectedUser and call refreshDisplay. refreshDisplay writes the user's name
 * into both the field and the label, or clears them, and then notifies the single registered
 * listener. So the field named idField actually holds a name, and lookupUser searches by name.
 */
package com.fenvolio.bspos.userpicker;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.document.TextDocument;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

/**
 * Interface to select users
 */
public class UserSelector extends JPanel{
    private CaptionLabel nameLabel;
    private TextField idField;
    /**
     * Only one listener is kept: setListener replaces any earlier one, and null means no
     * notification.
     */
    private UserChangeListener listener;
    
    /**
     * Null means no user is selected; the label then shows "...".
     */
    private Usuario selectedUser;
    
    /**
     * Creates a new instance of UserSelector
     */
    public UserSelector() {
        init();
    }
    
    private void init(){
        buildLayout();
        idField.setName("NOT ENTER ACTION");
        idField.setDocument(new TextDocument());
        final KeyStroke keyStroke = KeyStroke.getKeyStroke("F3");
        AbstractAction action = new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                openSearch();
            }
        };
        final String key = "search";
        // F3 works only while the field has focus, and is routed through the input and action maps
        // under the key "search".
        idField.getInputMap(WHEN_FOCUSED).put(keyStroke, key);
        idField.getActionMap().put(key, action);
        idField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all the text on focus lets typing replace the shown name directly.
                idField.selectAll();
            }
        });
        idField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only Enter triggers the lookup; other keys just edit the text.
                if(e.getKeyCode() == KeyEvent.VK_ENTER){
                    lookupUser();
                }
            }
        });
    }

    private void buildLayout() {

        nameLabel = new CaptionLabel();
        idField = new TextField();

        nameLabel.setText("...");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameLabel, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }
    
    private void lookupUser(){
        try {
            // An empty field clears the selection instead of running a query.
            if(idField.getText().isEmpty() == true){
                selectedUser = null;
            } else {
                // The whole field text is passed as the name, and whatever findByName returns
                // becomes the selection.
                selectedUser = Usuario.findByName(idField.getText());
            }
            refreshDisplay();
        } catch (AppException ex) {
            // If the lookup fails, refreshDisplay is skipped: the previous selection and display
            // are kept, the error is shown, and the listener is not notified.
            ExMessage.show(this, ex);
        }
    }
    
    private void openSearch(){
        UserSearchDialog searcher = new UserSearchDialog();
        searcher.setVisible(true);
        // With no selection from the dialog, the current user, text and label stay as they were,
        // and no notification fires.
        if(searcher.getSelected() != null){
            selectedUser = (Usuario) searcher.getSelected();
            refreshDisplay();
        }
    }
    
    private void refreshDisplay() {
        if(selectedUser != null){
            // The field receives the name, so pressing Enter again looks the same user up by name.
            idField.setText(selectedUser.getName());
            nameLabel.setText(selectedUser.getName());
        } else {
            idField.setText("");
            nameLabel.setText("...");
        }
        
        // The listener fires on every refresh, including setSelectedUser calls and clearing, not
        // only on actual changes.
        if(listener != null){
            listener.notifyChanged();
        }
    }
    
    public void setSelectedUser(Usuario user){
        selectedUser = user;
        refreshDisplay();
    }
    
    public Usuario getSelectedUser(){
        return selectedUser;
    }
    
    public void setListener(UserChangeListener listener){
        this.listener = listener;
    }

    public void disableIdField() {
        // A disabled field cannot take focus or key input, so Enter and F3 stop working and
        // setSelectedUser becomes the only way to change the user.
        this.idField.setEnabled(false);
    }
}
