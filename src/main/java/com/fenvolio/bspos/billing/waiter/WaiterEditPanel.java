/*
 * Form panel that edits one waiter's name, active and print-bill flags and an optional
 * four-character PIN. Construction builds and lays out the Swing components first and then copies
 * the given waiter's values into them. save checks the fields, hashes any new PIN, rejects a PIN
 * already held by another waiter of the current company, and then replaces the held waiter with
 * the one WaiterService.saveWaiter returns. getEntity hands back that held waiter, which for a
 * panel built empty stays null until a save succeeds.
 */
package com.fenvolio.bspos.billing.waiter;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.domain.RestaurantWaiter;
import com.fenvolio.propsbs.restaurant.service.WaiterService;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.PasswordField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class WaiterEditPanel extends JPanel implements FormPanel {

	/**
	 * Null when creating a new waiter; save overwrites it with the saved entity, so later saves
	 * pass the stored waiter back to saveWaiter.
	 */
	private RestaurantWaiter waiter ;
	private CheckBox activeCheck;
	private PasswordField confirmPassword;
	private CaptionLabel2 newPasswordLabel;
	private CaptionLabel2 confirmPasswordLabel;
	private CaptionLabel nameLabel;
	private NameField nameField;
	private PasswordField newPassword;
	private CheckBox printBillCheck;
	/**
	 * Used only for the PIN lookup; the save itself goes through the static
	 * WaiterService.saveWaiter.
	 */
	private WaiterService service = new WaiterService();

	public WaiterEditPanel(  ) {
		super();
		initialize();
	}

	public WaiterEditPanel( RestaurantWaiter waiter ) {
		super();
		this.waiter = waiter ;
		initialize();
	}

	/**
	 * Components must exist before loadWaiter writes the waiter's values into them.
	 */
	private void initialize() {
		createComponents() ;
		loadWaiter() ;
	}

	private void createComponents() {

		activeCheck = new CheckBox();
		nameLabel = new CaptionLabel();
		nameField = new NameField();
		printBillCheck = new CheckBox();
		newPasswordLabel = new CaptionLabel2();
		confirmPasswordLabel = new CaptionLabel2();
		newPassword = new PasswordField();
		confirmPassword = new PasswordField();

		// A new waiter starts active; loadWaiter overrides this when editing an existing one.
		activeCheck.setSelected(true);
		activeCheck.setText("active");

		nameLabel.setText("*name:");

		printBillCheck.setText("print bill");

		newPasswordLabel.setText("new password:");

		confirmPasswordLabel.setText("confirm password:");

		// Rows from top to bottom: name, the two check boxes, then new and confirm password, with
		// 24-pixel margins around the block.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(24, 24, 24)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(newPasswordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
														.addComponent(confirmPassword, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(newPassword, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)))
										.addGroup(layout.createSequentialGroup()
												.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
														.addGroup(layout.createSequentialGroup()
																.addComponent(printBillCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																.addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addComponent(nameField, GroupLayout.PREFERRED_SIZE, 374, GroupLayout.PREFERRED_SIZE))))
								.addGap(24, 24, 24))
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(24, 24, 24)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(18, 18, 18)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(printBillCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(29, 29, 29)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
										.addComponent(newPasswordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(newPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(confirmPasswordLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(confirmPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(62, Short.MAX_VALUE))
		);

	}

	/**
	 * Throws RequiredFieldException and leaves the held waiter unchanged when any check fails;
	 * only after every check passes is saveWaiter called.
	 */
	public void save() throws AppException {
		// Only an empty string is rejected; the text is not trimmed first.
		if ( nameField.getText().isEmpty() )
			throw new RequiredFieldException( "need fill required fields" ) ;
		// Stays null when both password fields are empty, and that null is what saveWaiter
		// receives.
		String password = null ;
		String _pass = new String( newPassword.getPassword() ) ;
		String _pass_c = new String( confirmPassword.getPassword() ) ;
		// new String never yields null, so the block runs exactly when either field has text, e.g.
		// only the confirm field filled still enters it.
		if ( _pass != null && _pass_c != null && ( !_pass.isEmpty() || !_pass_c.isEmpty() ) ) {
			// Covers the case where only the confirm field was typed in.
			if ( _pass.isEmpty() ) throw new RequiredFieldException( "enter new password" ) ;
			if ( !_pass.equals( _pass_c ) ) throw new RequiredFieldException( "password not match" ) ;
			// Checked after the match, so "123" typed twice fails here, while "1234" typed twice
			// passes.
			if ( _pass.length() != 4 ) throw new RequiredFieldException( "password must have 4 length" ) ;
			// The lookup below uses this hashed value, so the same hash is what saveWaiter
			// receives.
			password = Basics.getPasswordMD5( _pass ) ;
			RestaurantWaiter owner = service.findByPin( AppContext.instance.company.getId().intValue() , password ) ;
			// A match on the waiter being edited is allowed, so re-entering the current PIN saves;
			// for a new waiter (waiter null) any match is rejected.
			boolean user_name_exists = owner != null && !owner.equals( waiter ) ;
			if ( user_name_exists )
				throw new RequiredFieldException( "this pin already exist" ) ;
		}
		// Keeps the returned entity so getEntity and any later save see the persisted waiter.
		this.waiter  = WaiterService.saveWaiter( nameField.getText() , activeCheck.isSelected() , printBillCheck.isSelected() , AppContext.instance.company.getId() , waiter , password ) ;
	}

	/**
	 * Does nothing for a new waiter, leaving the defaults from createComponents.
	 */
	public void loadWaiter(  ) {
		if ( waiter == null ) return ;
		nameField.setText( waiter.getName() ) ;
		activeCheck.setSelected( waiter.getActive() ) ;
		printBillCheck.setSelected( waiter.getPrintBill() ) ;
	}

	public Object getEntity() {
		return waiter;
	}
}
