/*
 * Shows a dialog for editing one expiration date, with a DateField beside its label and an accept
 * button in a toolbar above them. The constructor lays out and styles the components before
 * putting the given date into the field. A successful accept commits the typed text, sets accepted
 * and disposes the window, and the caller then reads the result through getExpirationDate or its
 * alias getDate.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ExpirationDateDialog extends BaseDialog {

	/**
	 * initialize must run first because it creates dateField; the field width is fixed by the
	 * layout, so the date does not affect sizing.
	 */
	public ExpirationDateDialog(Date date)
	{
		initialize();
		dateField.setValue(date);
	}

	/**
	 * Styling needs the components from buildLayout, and centring after pack places the window by
	 * its final size.
	 */
	private void initialize()
	{
		buildLayout();
		Basic.applyStyle(getComponents());
		pack();
		setLocationRelativeTo(null);
		applyTitle();
	}

	private void buildLayout()
	{

		label = new CaptionLabel2();
		dateField = new DateField();
		toolBar = new JToolBar();
		acceptButton = new ActionButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		label.setText("expiration date:");

		toolBar.setRollover(true);

		acceptButton.setFocusable(false);
		acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
		acceptButton.setText("accept");
		acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		acceptButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onAccept(evt);
			}
		});
		toolBar.add(acceptButton);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The label starts 24 pixels in, the field follows at a fixed width of 120, and the
		// toolbar sits on its own row at the trailing edge.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGap(24, 24, 24).addComponent(label, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dateField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addContainerGap(-1, Short.MAX_VALUE))
					.addGroup(GroupLayout.Alignment.TRAILING,
							layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		// The 35-pixel toolbar is on top, label and field share a centred row beneath it, and 24
		// pixels remain below.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(label, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addGap(24, 24, 24)));
		pack();
	}

	private void onAccept(ActionEvent evt)
	{
		accept();
	}

	/**
	 * A ParseException from commitEdit leaves accepted unchanged and keeps the dialog open, so
	 * invalid text is never committed.
	 */
	protected void accept()
	{
		try
		{
			dateField.commitEdit();
		}
		catch (ParseException pe)
		{
			return;

		}
		accepted = true;
		dispose();
	}

	protected String getDialogTitle()
	{
		return Basic.texts.translate("expiration date");
	}

	/**
	 * Returns the field's committed value, which is the constructor's date until an accept
	 * succeeds.
	 */
	public Date getExpirationDate()
	{
		return (Date) dateField.getValue();
	}

	/** Alias de {@link #getExpirationDate()}. */
	public Date getDate()
	{
		return getExpirationDate();
	}

	private ActionButton acceptButton;
	private DateField dateField;
	private JToolBar toolBar;
	private CaptionLabel2 label;
}
