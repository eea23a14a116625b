/*
 * Records a supplier debit note from three inputs: a provider, a description and an amount.
 * initialize builds the layout, fixes the size of the provider field, and registers the dialog as
 * that field's change listener. It also sets the tab order to provider code, description, then
 * amount. Choosing a provider moves the cursor to the description through onValueChanged; the save
 * button calls onSave, which checks the inputs, asks DebitNoteService to create the note, and
 * closes the dialog only if that succeeds.
 */
package com.fenvolio.bspos.notes;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.service.DebitNoteService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class DebitNoteDialog extends BaseDialog implements ValueChangeListener
{
	private NumericField amountField;
	private TextField descriptionField;
	private JToolBar toolBar;
	private CaptionLabel2 descriptionLabel;
	private CaptionLabel2 amountLabel;
	private CaptionLabel2 providerLabel;
	private ProviderField providerField;
	private ActionButton saveButton;

	public DebitNoteDialog()
	{
		initialize();
	}

	private void initialize()
	{
		createComponents();
		// Registering here lets the provider field call onValueChanged on this dialog after a
		// provider is chosen.
		providerField.setChangeListener(this);
		// Preferred, minimum and maximum size are all 400 by 32, which fixes the provider field at
		// that size inside a group that would otherwise let it stretch.
		providerField.setPreferredSize(new Dimension(400, 32));
		providerField.setMinimumSize(new Dimension(400, 32));
		providerField.setMaximumSize(new Dimension(400, 32));
		FocusOrder focusOrder = new FocusOrder();
		// Sets the Tab order; the provider field joins through its code component rather than as a
		// whole.
		focusOrder.addComponent(providerField.getCodeComponent());
		focusOrder.addComponent(descriptionField);
		focusOrder.addComponent(amountField);
		setFocusTraversalPolicy(focusOrder);
		// Localizes after the components exist and before pack sizes the window.
		Basic.localize(getComponents());
		pack();
		setLocationRelativeTo(null);
		completeSetup();
	}

	private void createComponents()
	{
		descriptionField = new TextField();
		amountField = new NumericField();
		toolBar = new JToolBar();
		saveButton = new ActionButton();
		providerField = new ProviderField();
		descriptionLabel = new CaptionLabel2();
		amountLabel = new CaptionLabel2();
		providerLabel = new CaptionLabel2();
		amountField.setText("numericFieldT1");
		toolBar.setRollover(true);
		saveButton.setText("save");
		// The save button cannot take focus, so clicking it leaves keyboard focus in the field
		// being edited.
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveAction(evt);
			}
		});
		toolBar.add(saveButton);
		descriptionLabel.setText("*description:");
		amountLabel.setText("*amount:");
		providerLabel.setText("provider:");
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, a gap that can grow from zero pushes the toolbar to the right edge. The
		// labels share one right-aligned column. The fields sit in a group that does not resize:
		// the provider field is fixed at 400 pixels, the description field widens to the width of
		// that group, and the amount field is 100. A trailing stretchable gap takes any extra
		// width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addComponent(providerLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(descriptionLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(amountLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
								.addComponent(providerField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addGap(0, 0, Short.MAX_VALUE)))
					.addContainerGap())
		);
		// Vertically, the toolbar is fixed at 35 pixels, then the provider, description and amount
		// rows are each centred against their labels. A fixed gap of 24 pixels closes the form.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(providerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(24, 24, 24))
		);
		pack();
	}

	private void onSaveAction(ActionEvent evt)
	{
		onSave();

	}

	@Override
	public void onValueChanged()
	{
		// Asks for focus on the description within this window after the provider field reports a
		// change.
		descriptionField.requestFocusInWindow();
	}

	/**
	 * Validates before creating anything. A missing provider, an empty description or an empty
	 * amount all show the same prompt and leave the dialog open with its input.
	 */
	@Override
	protected void onSave()
	{
		try
		{
			Proveedor provider = providerField.getProvider();
			if(provider == null || descriptionField.isEmpty() || amountField.isEmpty())
			{
				JOptionPane.showMessageDialog(rootPane, Message.texts.translate("indicate an amount"));
				return;
			}
			// Passes the decimal amount, the description text, the literal "manual" and the chosen
			// provider to a service built on the current application context.
			new DebitNoteService(AppContext.current).create(amountField.getDecimal(), descriptionField.getText(), "manual", provider);
			// Reached only when create returns normally; an AppException skips this line, is shown
			// below, and leaves the dialog open for correction.
			dispose();
		} catch (AppException ex)
		{
			ExMessage.show(rootPane, ex);
		}
					
	}

	@Override
	protected String getDialogTitle()
	{
		// The dialog title is translated through Basic.texts.
		return Basic.texts.translate("debit note");
	}

}
