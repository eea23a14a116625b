/*
 * Records a supplier credit note from three inputs: a provider, a description and an amount.
 * initialize builds the layout, fixes the size of the provider field, and registers the dialog as
 * that field's change listener. It also sets the tab order to provider code, description, then
 * amount. When a provider is chosen, onValueChanged moves the cursor to the description; the save
 * button calls onSave, which checks all three inputs, asks CreditNoteService to create the note,
 * and closes the dialog only if that succeeds.
 */
package com.fenvolio.bspos.notes;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.service.CreditNoteService;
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

public class CreditNoteDialog extends BaseDialog implements ValueChangeListener
{
	private NumericField amountField;
	private TextField descriptionField;
	private JToolBar toolBar;
	private CaptionLabel2 descriptionLabel;
	private CaptionLabel2 amountLabel;
	private CaptionLabel2 providerLabel;
	private ProviderField providerField;
	private ActionButton saveButton;

	public CreditNoteDialog()
	{
		initialize();
	}

	private void initialize()
	{
		createComponents();
		// Registering here lets the provider field call onValueChanged on this dialog, which moves
		// focus on once a provider is chosen.
		providerField.setChangeListener(this);
		// Preferred, minimum and maximum size are all 400 by 32, so the layout keeps the provider
		// field at exactly that size even though its group lets it stretch.
		providerField.setPreferredSize(new Dimension(400, 32));
		providerField.setMaximumSize(new Dimension(400, 32));
		providerField.setMinimumSize(new Dimension(400, 32));
		// Sets the Tab order; the provider field joins through its code component rather than as a
		// whole.
		FocusOrder focusOrder = new FocusOrder();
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
		descriptionLabel = new CaptionLabel2();
		amountLabel = new CaptionLabel2();
		providerField = new ProviderField();
		providerLabel = new CaptionLabel2();
		toolBar = new JToolBar();
		saveButton = new ActionButton();
		amountField.setText("numericFieldT1");
		descriptionLabel.setText("*description:");
		amountLabel.setText("*amount:");
		providerLabel.setText("provider:");
		toolBar.setRollover(true);
		saveButton.setText("save");
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveAction(evt);
			}
		});
		toolBar.add(saveButton);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, a stretchable leading gap pushes the toolbar to the right edge. Below it,
		// the three labels share one right-aligned column and the fields share another. The
		// provider and description fields sit in a group that does not resize, so that column
		// takes the 400-pixel width of the provider field. The description field is 386 pixels
		// wide and the amount field is 100.
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(descriptionLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(amountLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(providerLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
							.addComponent(providerField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 386, GroupLayout.PREFERRED_SIZE))
						.addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Vertically, the toolbar is fixed at 35 pixels, followed by the provider, description and
		// amount rows, each centred against its label. Extra height goes below these rows, with at
		// least 24 pixels there.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(providerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(24, Short.MAX_VALUE))
		);
		pack();
	}

	/**
	 * The button handler passes straight to onSave, so the save logic lives in the BaseDialog
	 * override.
	 */
	private void onSaveAction(ActionEvent evt)
	{
		onSave();

	}

	@Override
	public void onValueChanged()
	{
		// Runs after the provider field reports a change and sends the user straight to the
		// description.
		descriptionField.requestFocus();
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
			// Reads the amount as a decimal and creates the note through a service built on the
			// current application context.
			new CreditNoteService(AppContext.current).create(amountField.getDecimal(), descriptionField.getText(), provider);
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
		return Basic.texts.translate("credit note");
	}

}
