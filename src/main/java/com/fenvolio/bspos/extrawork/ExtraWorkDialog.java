/*
 * Collects an employee, an observation and an amount, and on save passes the amount and
 * observation to LoanDeleter for the chosen employee in AppContext.current. The constructor builds
 * everything through initialize. initialize first creates the widgets and GroupLayout in
 * createComponents, then registers this dialog as the picker's listener, fixes the picker size,
 * packs and centers. Picking an employee calls back onEmployeeChanged, which moves focus to the
 * observation field. The save button runs save, which checks all three inputs before anything is
 * written and closes the dialog only when the write succeeds.
 */
package com.fenvolio.bspos.extrawork;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ExtraWorkDialog extends BaseDialog implements EmployeeSelectionListener {
	private NumericField amountField;
	private EmployeePicker employeePicker;
	private JToolBar toolBar;
	private CaptionLabel2 employeeLabel;
	private CaptionLabel2 observationLabel;
	private CaptionLabel2 amountLabel;
	private TextField observationField;
	private ActionButton saveButton;

	public ExtraWorkDialog() {
		initialize();
	}

	private void initialize() {
		//$hide>>$
		createComponents();
		//$hide<<$
		employeePicker.setListener(this);
		// Equal preferred, maximum and minimum sizes pin the picker at 420 by 32. Because the
		// horizontal layout takes the picker's own minimum (DEFAULT_SIZE), it cannot shrink below
		// 420 wide.
		employeePicker.setPreferredSize(new Dimension(420, 32));
		employeePicker.setMaximumSize(new Dimension(420, 32));
		employeePicker.setMinimumSize(new Dimension(420, 32));
		// Runs only after createComponents, since it works on the components already added to the
		// dialog.
		Basic.translateComponents(getComponents());
		// Packing comes before centering because setLocationRelativeTo places the window using its
		// current size; with a null argument the window is centered on the screen.
		pack();
		setLocationRelativeTo(null);

		finishInit();
	}

	//$hide>>$
	/**This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void createComponents() {

		toolBar = new JToolBar();
		saveButton = new ActionButton();
		employeePicker = new EmployeePicker();
		observationField = new TextField();
		amountField = new NumericField();
		employeeLabel = new CaptionLabel2();
		observationLabel = new CaptionLabel2();
		amountLabel = new CaptionLabel2();

		// Closing the window disposes it without saving anything.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		toolBar.setRollover(true);

		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setText("save");
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// The button only forwards to onSaveClicked, which calls save, so a subclass that
		// overrides save changes what the button does.
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveClicked(evt);
			}
		});
		toolBar.add(saveButton);

		amountField.setText("numericFieldT1");

		// The leading asterisk marks the three inputs that save requires.
		employeeLabel.setText("*employee:");

		observationLabel.setText("*observation:");

		amountLabel.setText("*amount:");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The field column is built non-resizable, so it keeps its preferred width, which the
		// 420-wide picker sets. observationField, given DEFAULT_SIZE and Short.MAX_VALUE,
		// stretches to that column width, while the amount field stays 100 wide. The flexible
		// trailing gap in the field row and the leading gap in the toolbar row push the toolbar to
		// the right edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(employeePicker, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
					.addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addComponent(observationField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
				.addContainerGap(-1, Short.MAX_VALUE))
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap(-1, Short.MAX_VALUE)
				.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// The toolbar row is fixed at 35 high. The employee row is centered vertically, while the
		// observation and amount rows line up label and field by text baseline; 24 pixels of space
		// close the form.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
					.addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(employeePicker, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(observationField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(amountField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addGap(24, 24, 24))
		);

		pack();
	}

	//$hide<<$
	private void onSaveClicked(ActionEvent evt) {
		save();
	}

	/**
	 * Any one of a missing employee, an empty observation or a null amount stops the save with a
	 * single message and leaves the dialog open with everything as entered.
	 */
	protected void save() {
		Empleado employee = employeePicker.getEmployee();
		if (employee == null || observationField.isEmpty() || amountField.getValue() == null) {
			JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("need fill required fields"));
			return;
		}		
		try {
			// The dialog is disposed only after execute returns normally. An AppException is shown
			// to the user and the dialog stays open, so the input can be corrected and saved
			// again.
			new LoanDeleter(employee, AppContext.current).execute(amountField.getValue(), observationField.getText());
			dispose();
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}
	
	protected String getDialogTitle()  {
		return Basic.INSTANCE.translate("employee extra work");
	}
	
	@Override
	public void onEmployeeChanged() {
		// Focus moves to the observation field, the next required input after the employee.
		observationField.requestFocusInWindow();
	}
}
