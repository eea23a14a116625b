/*
 * Lets the user cancel supplier credit and debit notes, each listed on its own tab. initialize
 * builds the widgets, attaches a CreditNoteTableModel and a DebitNoteTableModel to their tables,
 * and fills both lists before the dialog is packed and centred. The cancel button calls
 * cancelSelectedNote, which uses the selected tab to choose a list and asks the user to confirm.
 * It then calls the matching service and removes the row from the model so the table shows what is
 * stored. Errors from loading or cancelling arrive as AppException and are shown in a message box
 * instead of propagating.
 */
package com.fenvolio.bspos.notes;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ProveedorNotaCargo;
import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsbs.service.CreditNoteService;
import com.fenvolio.propsbs.service.DebitNoteService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class CancelNotesFrame extends BaseDialog
{
	/**
	 * Row source for the credit tab; cancelSelectedNote reads the selected note from it and
	 * removes that note once it is cancelled.
	 */
	private CreditNoteTableModel creditModel;
	private DebitNoteTableModel debitModel;
	private ActionButton cancelButton;
	private CashCutTable creditTable;
	private CashCutTable debitTable;
	private JPanel creditPanel;
	private JPanel debitPanel;
	private JScrollPane creditScroll;
	private JScrollPane debitScroll;
	private JToolBar toolBar;
	private CaptionLabel2 providerLabel;
	private ProviderField providerField;
	private JTabbedPane tabbedPane;

	public CancelNotesFrame()
	{
		initialize();
	}

	private void initialize()
	{
		// The tables must exist before models can be set on them, so widget construction comes
		// first.
		createComponents();
		// Credit table
		creditModel = new CreditNoteTableModel();
		// Each model is first set on its table and then bound to it; both steps need the table
		// created by createComponents.
		creditTable.setModel(creditModel);
		creditModel.bindTable(creditTable);
		// Debit table
		debitModel = new DebitNoteTableModel();
		debitTable.setModel(debitModel);
		debitModel.bindTable(debitTable);
		// Localization runs only after every component has been created and added to the content
		// pane.
		Basic.localize(getComponents());
		// Loads the debit list as well as the credit list. If loading fails, a message is shown
		// and construction still completes.
		loadCreditNotes();
		pack();
		// A null parent centres the dialog on the screen.
		setLocationRelativeTo(null);
		completeSetup();
	}

	private void createComponents()
	{
		tabbedPane = new JTabbedPane();
		creditPanel = new JPanel();
		creditScroll = new JScrollPane();
		creditTable = new CashCutTable();
		debitPanel = new JPanel();
		debitScroll = new JScrollPane();
		debitTable = new CashCutTable();
		providerLabel = new CaptionLabel2();
		providerField = new ProviderField();
		toolBar = new JToolBar();
		cancelButton = new ActionButton();
		// Closing the window disposes the dialog rather than hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		creditScroll.setViewportView(creditTable);
		GroupLayout creditPanelLayout = new GroupLayout(creditPanel);
		creditPanel.setLayout(creditPanelLayout);
		// Each tab holds its table in a scroll pane with a preferred size of 607 by 427 pixels
		// that can grow without limit, with container gaps on every side.
		creditPanelLayout.setHorizontalGroup(
			creditPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(creditPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(creditScroll, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
					.addContainerGap())
		);
		creditPanelLayout.setVerticalGroup(
			creditPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(creditPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(creditScroll, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
					.addContainerGap())
		);
		// The order of the tabs fixes the indices that cancelSelectedNote switches on: credit
		// notes are index 0 and debit notes are index 1.
		tabbedPane.addTab("credit note", creditPanel);
		debitScroll.setViewportView(debitTable);
		GroupLayout debitPanelLayout = new GroupLayout(debitPanel);
		debitPanel.setLayout(debitPanelLayout);
		debitPanelLayout.setHorizontalGroup(
			debitPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(debitPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(debitScroll, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
					.addContainerGap())
		);
		debitPanelLayout.setVerticalGroup(
			debitPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(debitPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(debitScroll, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
					.addContainerGap())
		);
		tabbedPane.addTab("debit note", debitPanel);
		providerLabel.setText("provider:");
		toolBar.setRollover(true);
		cancelButton.setText("cancel");
		cancelButton.setFocusable(false);
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Pressing the cancel button runs cancelSelectedNote.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelSelectedNote(evt);
			}
		});
		toolBar.add(cancelButton);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The top row has the provider label and field at their preferred sizes, then a gap that
		// stretches and pushes the toolbar to the right edge; the tabbed pane spans the full width
		// below.
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(tabbedPane)
						.addGroup(layout.createSequentialGroup()
							.addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(providerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		// The top row is centred vertically, with the toolbar fixed at 35 pixels high. The tabbed
		// pane is fixed at 474 pixels, and any extra height goes to the bottom gap.
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addComponent(providerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 474, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		pack();
	}

	/**
	 * Acts on whichever tab is selected; an index that matches neither case does nothing.
	 */
	private void cancelSelectedNote(ActionEvent evt)
	{
		try
		{
			switch(tabbedPane.getSelectedIndex())
			{
			case 0: // Credit Notes
				// A negative index means no row is selected, so the user is prompted and nothing
				// is cancelled.
				int selRow = creditTable.getSelectedRow();
				if(selRow < 0)
				{
					JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select row"));
					return;
				}
				// The selected table row index is passed straight to the model as its row index.
				ProveedorNotaCredito creditNode = (ProveedorNotaCredito)creditModel.getRow(selRow);
				// JOptionPane.OK_OPTION has the same value as YES_OPTION, so this branch runs when
				// the user answers Yes; answering No or closing the prompt leaves the note
				// unchanged.
				if(JOptionPane.showConfirmDialog(rootPane, Message.texts.translate("sure cancel credit note"), Message.texts.translate("cancel credit note"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
				{
					// The service call comes first. If it throws AppException, the row stays in
					// the list and the catch below shows the error.
					new CreditNoteService(AppContext.current).cancel(creditNode);
					creditModel.removeRow(creditNode);
					// Signals a full table change so the table redraws without the removed row.
					creditTable.tableChanged(new TableModelEvent(creditModel));
					JOptionPane.showMessageDialog(rootPane, Message.texts.translate("credit note has been cenceled"));
				}
				return;
			case 1: // Debit notes
				int debitRow = debitTable.getSelectedRow();
				if(debitRow < 0)
				{
					JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select row"));
					return;
				}
				// Follows the same flow as the credit tab, using the debit model, table and
				// service.
				ProveedorNotaCargo debitNote = (ProveedorNotaCargo)debitModel.getRow(debitRow);
				if(JOptionPane.showConfirmDialog(rootPane, Message.texts.translate("sure cancel debit note"), Message.texts.translate("cancel debit note"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
				{
					new DebitNoteService(AppContext.current).cancel(debitNote);
					debitModel.removeRow(debitNote);
					debitTable.tableChanged(new TableModelEvent(debitModel));
					JOptionPane.showMessageDialog(rootPane, Message.texts.translate("debit note has been cenceled"));
				}
				return;
			} 
		} catch (AppException ex)
		{
			// Shows the error from either tab in a message box, and the dialog stays open.
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Left empty; the only action this dialog offers is cancelling notes.
	 */
	@Override
	protected void onSave()
	{
	}

	@Override
	protected String getDialogTitle()
	{
		return Basic.texts.translate("cancel credit and debit notes");
	}
	
	/**
	 * Replaces the rows of both models with every stored credit note and debit note, refreshing
	 * each table. Both loads share one try block, so if the credit list fails the debit list is
	 * never loaded.
	 */
	private void loadCreditNotes()
	{
		try
		{
			creditModel.setRows(ProveedorNotaCredito.listAll());
			creditTable.tableChanged(new TableModelEvent(creditModel));			
			debitModel.setRows(ProveedorNotaCargo.listAll());
			debitTable.tableChanged(new TableModelEvent(debitModel));
		} catch (AppException ex)
		{
			ExMessage.show(rootPane, ex);
		}
	}

}
