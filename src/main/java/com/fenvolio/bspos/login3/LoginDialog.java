/*
 * Edits the stored billing credentials and the business-type switches in one dialog with two tabs.
 * On opening it loads the current Pac session's user and password and reads each switch from
 * AppContext.settings. The save button checks that both credentials are filled, writes them
 * through Pac.save with the loaded session, stores each switch under the same key it was read
 * from, and closes the dialog. An AppException while loading or saving is shown over the dialog,
 * which then stays open.
 */
package com.fenvolio.bspos.login3;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Pac;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class LoginDialog extends BaseDialog{
	/**
	 * Read in loadData; save passes it to Pac.save along with the new credentials.
	 */
	private Pac session;
    private CheckBox drywallBox;
    private CheckBox gymBox;
    private JPanel userPanel;
    private JPanel businessPanel;
    private JTabbedPane tabs;
    private JToolBar toolBar;
    private CaptionLabel2 userLabel;
    private CaptionLabel2 passwordLabel;
    private PasswordField passwordField;
    private CheckBox pawnshopBox;
    private CheckBox processesBox;
    private CheckBox repairShopBox;
    private CheckBox restaurantBox;
    private ActionButton saveButton;
    private TextField userField;

    /**
     * All setup happens in initialize, which shows load errors itself instead of passing them to
     * the caller.
     */
    public LoginDialog() throws AppException {
        initialize();
    }
    
    /**
     * Order matters: widgets must exist before Basic.localize and loadData touch them, the pack
     * inside buildComponents gives the window a size so setLocationRelativeTo(null) can centre it
     * on screen, and the final pack resizes it after the data is loaded. An AppException from any
     * step skips the remaining ones, so a failed load leaves the fields blank and the last pack
     * undone.
     */
    private void initialize(){
    	try{
            buildComponents();
            Basic.localize(getComponents());
            setLocationRelativeTo(null);
            configureWindow();
            loadData();
            pack();
    	}catch(AppException ex){
    		ExMessage.show(rootPane, ex);
    	}
    }
    /**
     * Builds two tabs, "billing user" with the credential fields and "business type" with six
     * checkboxes, plus a toolbar holding the save button.
     */
    private void buildComponents() {
        tabs = new JTabbedPane();
        userPanel = new JPanel();
        userLabel = new CaptionLabel2();
        passwordLabel = new CaptionLabel2();
        passwordField = new PasswordField();
        userField = new TextField();
        businessPanel = new JPanel();
        restaurantBox = new CheckBox();
        repairShopBox = new CheckBox();
        gymBox = new CheckBox();
        pawnshopBox = new CheckBox();
        processesBox = new CheckBox();
        drywallBox = new CheckBox();
        toolBar = new JToolBar();
        saveButton = new ActionButton();

        userLabel.setText("user:");

        passwordLabel.setText("password:");

        GroupLayout userPanelLayout = new GroupLayout(userPanel);
        userPanel.setLayout(userPanelLayout);
        // The password field is fixed at 249 pixels wide; the user field stretches inside a
        // non-resizable group with it and so takes the same width.
        userPanelLayout.setHorizontalGroup(
            userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(userPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(userField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 249, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(71, Short.MAX_VALUE))
        );
        userPanelLayout.setVerticalGroup(
            userPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(userPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(userPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(80, Short.MAX_VALUE))
        );

        tabs.addTab("billing user", userPanel);

        restaurantBox.setText("restaurant");

        repairShopBox.setText("repair shop");

        gymBox.setText("gym");

        pawnshopBox.setText("pawnshop");

        processesBox.setText("processes");

        drywallBox.setText("drywall");

        GroupLayout businessPanelLayout = new GroupLayout(businessPanel);
        businessPanel.setLayout(businessPanelLayout);
        // The restaurant and drywall boxes share the first row with a 64-pixel gap between them;
        // the other four stack in one column below.
        businessPanelLayout.setHorizontalGroup(
            businessPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(businessPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(businessPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pawnshopBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(gymBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(repairShopBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(businessPanelLayout.createSequentialGroup()
                        .addComponent(restaurantBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(64, 64, 64)
                        .addComponent(drywallBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(processesBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(178, Short.MAX_VALUE))
        );
        businessPanelLayout.setVerticalGroup(
            businessPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(businessPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(businessPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(restaurantBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(drywallBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(repairShopBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(gymBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pawnshopBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(processesBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        tabs.addTab("business type", businessPanel);

        toolBar.setRollover(true);

        // Text sits under the icon, and the button takes no focus, so clicking it leaves keyboard
        // focus in the field being edited.
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setText("save");
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The gap that runs from zero to unbounded pushes the toolbar to the right edge above the
        // tabs.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(tabs))
                .addContainerGap())
        );
        // The toolbar row is fixed at 35 pixels high, with the tabs right below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }


    /**
     * Delegates to save, which is protected, so a subclass that overrides save also changes what
     * this button does.
     */
    private void onSaveClicked(ActionEvent evt) {
        save();
    }

    /**
     * Each checkbox state comes from a settings key per business type, and save writes back under
     * the same keys, so renaming a key in one place means renaming it in the other. The drywall
     * key lacks the "business " prefix the other five share.
     */
    private void loadData() throws AppException {
    	session = Pac.getCurrent();
        userField.setText(session.getUser());
        passwordField.setText(session.getPassword());
        restaurantBox.setSelected(AppContext.settings.getBoolean("business restaurant"));
        repairShopBox.setSelected(AppContext.settings.getBoolean("business repair shop"));
        gymBox.setSelected(AppContext.settings.getBoolean("business gym"));
        pawnshopBox.setSelected(AppContext.settings.getBoolean("business pawnshop"));
        processesBox.setSelected(AppContext.settings.getBoolean("business processes"));
        drywallBox.setSelected(AppContext.settings.getBoolean("drywall"));
    }

    /**
     * Shows a message and returns, leaving the dialog open, when the user or password is empty;
     * the user is checked first, so with both empty only the user prompt appears. Pac.save runs
     * before any setting is written: if it throws, nothing else is stored, and if a later setting
     * write throws, the credentials are already saved. Only a complete run disposes the dialog.
     */
    protected void save() {
        String user = userField.getText();
        // getPassword returns a char array, turned into a String for the empty check and for
        // Pac.save.
        String password = new String(passwordField.getPassword());
        if(user.isEmpty()){
        	JOptionPane.showMessageDialog(rootPane, Message.instance.text("enter a user"));
        	return;
        }
        if(password.isEmpty()){
        	JOptionPane.showMessageDialog(rootPane, Message.instance.text("enter a password"));
        	return;
        }
        try {
        	Pac.save(user, password, session);
	        AppContext.settings.set("business restaurant", restaurantBox.isSelected());
	        AppContext.settings.set("business repair shop", repairShopBox.isSelected());
	        AppContext.settings.set("business gym", gymBox.isSelected());
	        AppContext.settings.set("business pawnshop", pawnshopBox.isSelected());
	        AppContext.settings.set("business processes", processesBox.isSelected());
	        AppContext.settings.set("drywall", drywallBox.isSelected());
	        dispose();
        } catch (AppException ex) {
        	ExMessage.show(rootPane, ex);
        }
    }

	@Override
	protected String getWindowTitle() {
		// The window title is the localized "pac" text.
		return Basic.instance.text("pac");
	}
}
