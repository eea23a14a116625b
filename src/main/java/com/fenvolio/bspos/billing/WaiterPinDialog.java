/*
 * Modal dialog that collects a PIN of exactly four digits from an on-screen keypad or the keyboard
 * and closes on its own as soon as the fourth digit is entered. Keypad buttons rewrite the whole
 * text of the password field, and keyboard edits change it directly; in both cases the change
 * passes through PinFilter, which accepts only digits up to the length limit. After each accepted
 * change the filter schedules a completion check that sets the confirmed flag and disposes the
 * dialog, whereas cancel clears the field and disposes it unconfirmed. Callers read isConfirmed
 * and getPin once the modal dialog has closed. A static helper, loadOrDefault, loads the branch's
 * order type and shows an error dialog if the load fails.
 */
package com.fenvolio.bspos.billing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.restaurant.service.model.OrderType;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.I18n;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Modal dialog that reads a four-digit waiter PIN from an on-screen keypad.
 */
public class WaiterPinDialog extends BaseDialog {

	/**
	 * Both the typing limit and the completion test use this length, so changing it changes how
	 * long the PIN is and when the dialog closes.
	 */
	private static final int PIN_LENGTH = 4;
	private static final int BUTTON_SIZE = 80;

	private JPasswordField pinField;
	private ActionButton2 digit0Button;
	private ActionButton2 digit1Button;
	private ActionButton2 digit2Button;
	private ActionButton2 digit3Button;
	private ActionButton2 digit4Button;
	private ActionButton2 digit5Button;
	private ActionButton2 digit6Button;
	private ActionButton2 digit7Button;
	private ActionButton2 digit8Button;
	private ActionButton2 digit9Button;
	private ActionButton2 clearButton;
	private ActionButton2 backspaceButton;
	private ActionButton2 cancelButton;
	private JLabel instructionLabel;
	private final ResourceBundle strings = I18n.getBundle("WaiterPinUI");
	private final ResourceBundle commonStrings = I18n.getCommonBundle();
	/**
	 * Becomes true only in confirmIfComplete; getPin hands out the PIN only while this flag is
	 * set.
	 */
	private boolean confirmed;

	public WaiterPinDialog() {
		initUi();
	}

	/**
	 * Loads the branch value from the repository, using the supplier when none is stored.
	 * On failure the error is logged and shown, and null is returned.
	 */
	static OrderType loadOrDefault(Component parent, String title,
			com.fenvolio.propsbs.restaurant.service.OrderTypeRepository repository, int branchId,
			Supplier<OrderType> defaultFactory) {
		try {
			OrderType orderType = repository.findByBranch(branchId);
			// When the repository finds nothing, the supplier's result is returned as it is, so it
			// may also be null. Only AppException is caught here; any other exception reaches the
			// caller.
			return orderType != null ? orderType : defaultFactory.get();
		} catch (AppException e) {
			Logger.getLogger(WaiterPinDialog.class.getName()).log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(parent, ErrorMessages.messageOf(e), title, JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	private void initUi() {
		instructionLabel = new JLabel();
		pinField = new JPasswordField();
		digit0Button = createDigitButton("0");
		digit1Button = createDigitButton("1");
		digit2Button = createDigitButton("2");
		digit3Button = createDigitButton("3");
		digit4Button = createDigitButton("4");
		digit5Button = createDigitButton("5");
		digit6Button = createDigitButton("6");
		digit7Button = createDigitButton("7");
		digit8Button = createDigitButton("8");
		digit9Button = createDigitButton("9");
		clearButton = new ActionButton2();
		backspaceButton = new ActionButton2();
		cancelButton = new ActionButton2();

		setTitle(strings.getString("title"));
		setModal(true);
		// setModal(true) means that showing the dialog blocks the caller until dispose, which is
		// how both cancel and completion give control back.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
		configureInstruction();
		configurePinField();
		configureActionButtons();
		layoutButtons();
		setPreferredSize(new Dimension(380, 500));
		setMinimumSize(new Dimension(380, 500));
		pack();
		setLocationRelativeTo(getOwner());
		// The focus request is queued to run after the current event work, so it can take effect
		// once the dialog is on screen.
		SwingUtilities.invokeLater(() -> pinField.requestFocusInWindow());
	}

	private ActionButton2 createDigitButton(String digit) {
		ActionButton2 button = new ActionButton2(digit);
		// Keypad buttons do not take focus, so clicking them leaves the keyboard focus in the PIN
		// field.
		button.setFocusable(false);
		button.setFont(button.getFont().deriveFont(Font.BOLD, 26f));
		button.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
		button.addActionListener(event -> appendDigit(digit));
		return button;
	}

	private void configureInstruction() {
		instructionLabel.setText(strings.getString("instruction"));
		instructionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		instructionLabel.setFont(instructionLabel.getFont().deriveFont(Font.BOLD, 18f));
	}

	private void configurePinField() {
		pinField.setHorizontalAlignment(SwingConstants.CENTER);
		pinField.setFont(pinField.getFont().deriveFont(Font.BOLD, 30f));
		pinField.setPreferredSize(new Dimension(280, 55));
		((AbstractDocument) pinField.getDocument()).setDocumentFilter(new PinFilter());
	}

	private void configureActionButtons() {
		clearButton.setText(strings.getString("clear"));
		clearButton.setFocusable(false);
		clearButton.setFont(clearButton.getFont().deriveFont(Font.BOLD, 20f));
		clearButton.addActionListener(this::clearPin);
		backspaceButton.setText("\u232b");
		backspaceButton.setName("*");
		backspaceButton.setFocusable(false);
		backspaceButton.setFont(backspaceButton.getFont().deriveFont(Font.BOLD, 22f));
		backspaceButton.addActionListener(this::deletePin);
		cancelButton.setText(commonStrings.getString("cancel"));
		cancelButton.setFocusable(false);
		cancelButton.setFont(cancelButton.getFont().deriveFont(Font.BOLD, 18f));
		cancelButton.addActionListener(this::onCancel);
	}

	private void layoutButtons() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 3;
		// The label and the PIN field get no vertical weight, so extra height goes to the keypad
		// rows. The layout is three columns: digits 1 to 9 in rows 2 to 4, then clear, 0 and
		// backspace in row 5, and cancel across the full width in row 6.
		constraints.weighty = 0.0;
		constraints.insets = new Insets(10, 10, 5, 10);
		getContentPane().add(instructionLabel, constraints);
		constraints.gridy = 1;
		constraints.insets = new Insets(5, 10, 15, 10);
		getContentPane().add(pinField, constraints);
		constraints.gridwidth = 1;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		placeButton(digit1Button, 0, 2, constraints);
		placeButton(digit2Button, 1, 2, constraints);
		placeButton(digit3Button, 2, 2, constraints);
		placeButton(digit4Button, 0, 3, constraints);
		placeButton(digit5Button, 1, 3, constraints);
		placeButton(digit6Button, 2, 3, constraints);
		placeButton(digit7Button, 0, 4, constraints);
		placeButton(digit8Button, 1, 4, constraints);
		placeButton(digit9Button, 2, 4, constraints);
		placeButton(clearButton, 0, 5, constraints);
		placeButton(digit0Button, 1, 5, constraints);
		placeButton(backspaceButton, 2, 5, constraints);
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 3;
		constraints.insets = new Insets(15, 10, 10, 10);
		getContentPane().add(cancelButton, constraints);
	}

	/**
	 * Reusing one constraints object is fine because GridBagLayout stores a copy of the
	 * constraints when each component is added.
	 */
	private void placeButton(ActionButton2 button, int x, int y, GridBagConstraints constraints) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		getContentPane().add(button, constraints);
	}

	/**
	 * Keypad input stops at four digits. Otherwise the whole text is replaced through the document
	 * filter: from "123", setText("1234") reaches PinFilter.replace with length 3, the new length
	 * 3 - 3 + 4 = 4 passes the check, and the completion check is scheduled.
	 */
	private void appendDigit(String digit) {
		char[] password = pinField.getPassword();
		if (password.length >= PIN_LENGTH) {
			return;
		}
		pinField.setText(new String(password) + digit);
	}

	private void clearPin(ActionEvent event) {
		pinField.setText("");
		pinField.requestFocusInWindow();
	}

	/**
	 * Removes only the last digit, for example "123" becomes "12"; an empty field is left as it
	 * is.
	 */
	private void deletePin(ActionEvent event) {
		char[] password = pinField.getPassword();
		if (password.length == 0) {
			return;
		}
		pinField.setText(new String(password, 0, password.length - 1));
		pinField.requestFocusInWindow();
	}

	/**
	 * Clears the field so no entered digits stay behind, and leaves confirmed false so getPin
	 * returns an empty array.
	 */
	private void onCancel(ActionEvent event) {
		confirmed = false;
		pinField.setText("");
		dispose();
	}

	/**
	 * Checks the length again because it runs after a deferred step, and the field may have
	 * changed in between.
	 */
	private void confirmIfComplete() {
		if (pinField.getPassword().length != PIN_LENGTH) {
			return;
		}
		confirmed = true;
		dispose();
	}

	/**
	 * Indicates whether a complete PIN was entered.
	 *
	 * @return true when the dialog was accepted
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Returns the entered PIN.
	 *
	 * @return PIN characters, or an empty value when canceled
	 */
	public char[] getPin() {
		// Confirming does not clear the field, so the digits can still be read after dispose.
		return confirmed ? pinField.getPassword() : new char[0];
	}

	@Override
	protected void onInit() {
	}

	/**
	 * Filters every change to the PIN field's document, whether it comes from typing, pasting or
	 * setText.
	 */
	private class PinFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet attributes) throws BadLocationException {
			// Insertions are sent through replace, so one set of rules covers both kinds of edit.
			replace(filterBypass, offset, 0, text, attributes);
		}

		@Override
		public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
			if (text == null) {
				return;
			}
			// Text with any non-digit is rejected whole: pasting "12a" inserts nothing, while an
			// empty string passes, so clearing the field still works.
			if (!text.matches("\\d*")) {
				return;
			}
			// Works out the resulting length as current length minus replaced length plus inserted
			// length; for example, typing one digit into "1234" gives 4 - 0 + 1 = 5 and is
			// refused.
			if (filterBypass.getDocument().getLength() - length + text.length() > PIN_LENGTH) {
				return;
			}
			super.replace(filterBypass, offset, length, text, attributes);
			// The completion check is deferred until the current edit has finished, so the dialog
			// is disposed outside the document update.
			SwingUtilities.invokeLater(() -> {
				if (pinField.getPassword().length == PIN_LENGTH) {
					confirmIfComplete();
				}
			});
		}
	}
}
