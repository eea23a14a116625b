/*
 * Shows a provider account ledger of purchases and credit notes for the active branch, and lets
 * the user pay selected entries, edit a purchase's observation or open its detail. As
 * FilterDataSource it supplies the date, branch and optional provider conditions from which the
 * QueryPanel builds the filter for Proveedor.findAccountLines. onApply reloads the table from that
 * filter and runs again whenever the provider picker changes. balanceField is shared state:
 * updateBalance writes the sum of all rows, TotalSelectionListener overwrites it with the sum of
 * the selected rows, and applyPayment reads it back as the amount to pay. After PurchaseCancel
 * records the payments, fully paid lines are dropped and a receipt is printed for each payment.
 */
package com.fenvolio.bspos.purchases;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.purchase.PurchaseView;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.account.AccountLine;
import com.fenvolio.propsbs.edit.PurchaseEditor;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorNotaCredito;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payable.process.PurchaseCancel;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.payable.PayableDocument;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ToolButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

@SuppressWarnings("serial")
public class PurchasesPanel extends FormFrame implements ValueChangeListener, FilterDataSource
{
	
	/* QUERY PANEL */
	
	@Override
	public void onValueChanged()
	{
		// Any change of the selected provider rebuilds the query at once, so the list follows the
		// picker.
		onApply();
	}
	
	@Override
	public void onApply()
	{
		try 
		{
			// Replaces all rows with the lines matching the current filter. If the lookup fails,
			// the previous rows and balance stay and the error is shown.
			this.lineModel.setItems(Proveedor.findAccountLines(this.filterPanel.buildFilter()));
			this.linesTable.tableChanged(new TableModelEvent(this.lineModel));
			// Recomputed from all loaded rows, so a sum shown for an earlier selection is
			// overwritten.
			updateBalance();
		} 
		catch (AppException ex) 
		{
			ExMessage.show(rootPane, ex);
		}
	}
	
	/**
	 * Variables
	 */
	
	PurchaseTableModel lineModel;
	/**
	 * Order handed to PurchaseCancel with each payment made from this panel. This class does
	 * nothing else with it.
	 */
	private final PedidoDeCompra purchaseOrder;
	
	/* CONSTRUCTOR */
	
	public PurchasesPanel(PedidoDeCompra purchaseOrder) throws AppException 
	{	
		this.purchaseOrder = purchaseOrder;
		
		setUpComponents();
	}

	/**
	 * Load components
	 */
	@SuppressWarnings("unchecked")	
	private void setUpComponents()
	{
		// The components must exist before the model, listeners and focus order below refer to
		// them.
		createComponents();
		/**
		 * Set table model
		 */
		lineModel = new PurchaseTableModel();
		linesTable.setModel(lineModel);
		lineModel.configureColumns(linesTable);

		/**
		 * Configurar controles personalizados
		 */
		providerPicker.setChangeListener(this);
		// Setting the preferred, minimum and maximum size all to 400x32 keeps the picker at a
		// fixed size in the layout row it shares with the filter panel.
		providerPicker.setPreferredSize(new Dimension(400, 32));
		providerPicker.setMinimumSize(new Dimension(400, 32));
		providerPicker.setMaximumSize(new Dimension(400, 32));
		
		/**
		 * Set focus control order
		 */
		FocusOrder focusOrder = new FocusOrder();
		focusOrder.add(providerPicker.getCodeComponent());
		// Only the provider code field is put in the focus order.
		setFocusTraversalPolicy(focusOrder);

		/**
		 * Set up query panel
		 */
		filterPanel.attach(this);
		filterPanel.setInputsEnabled(true);
		
		Basic.localize(getComponents());
		
		pack();
	
		/**
		 * Set up selection listener
		 */
		linesTable.getSelectionModel().addListSelectionListener(
				new TotalSelectionListener());
		
		/**
		 * Add double click listener
		 */
		
		linesTable.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				// Two or more clicks open the purchase under the selected row. Single clicks only
				// change the selection, which updates the balance.
				if (e.getClickCount() > 1)
				{
					showPurchaseDetail();
				}

			}
			
		});
		
		// The first load runs last, when the model, the table and the attached filter panel are
		// all ready. A failure here is only shown in a message.
		onApply();
	}
	
	private void createComponents()
	{
		toolBar = new JToolBar();
		compostButton = new ActionButton();
		separator = new JToolBar.Separator();
		paymentButton = new ActionButton();
		observationToolBar = new JToolBar();
		observationButton = new ToolButton();
		providerPicker = new ProviderField();
		filterPanel = new QueryPanel();
		scrollPane = new JScrollPane();
		linesTable = new CashCutTable();
		balanceField = new ValueLabel();
		conditionLabel = new ConditionLabel();

		toolBar.setRollover(true);

		compostButton.setFocusable(false);
		compostButton.setHorizontalTextPosition(SwingConstants.CENTER);
		compostButton.setText("compost");
		compostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		compostButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onCompostClick(e);
			}
		});
		toolBar.add(compostButton);
		toolBar.add(separator);

		paymentButton.setFocusable(false);
		paymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
		paymentButton.setText("payment");
		paymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		paymentButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onPaymentClick(e);
			}
		});
		toolBar.add(paymentButton);

		observationToolBar.setRollover(true);

		observationButton.setFocusable(false);
		observationButton.setHorizontalTextPosition(SwingConstants.CENTER);
		observationButton.setText("observation");
		observationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		observationButton.addActionListener(new ActionListener()
		{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					onObservationClick(e);
				}
			});
		observationToolBar.add(observationButton);
		scrollPane.setViewportView(linesTable);
		balanceField.setText("balance");
		conditionLabel.setText("condition");
	
		// Toolbars go on top, then the provider picker and the filter panel, then the table taking
		// the spare height (414 preferred), and the condition label and balance at the bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(scrollPane)
										.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
												.addComponent(observationToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
												.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(providerPicker, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
												.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
										.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
												.addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 510, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
												.addComponent(balanceField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)

										))
								.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
										.addComponent(observationToolBar, GroupLayout.PREFERRED_SIZE, 35,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(Alignment.LEADING)
										.addComponent(providerPicker, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(scrollPane, -1, 414, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)
										.addComponent(balanceField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));
		pack();
	}

	/**
	 * Both buttons go through applyPayment. The flag only changes what PaymentDialog is given.
	 */
	private void onPaymentClick(ActionEvent evt)
	{
		applyPayment(false);
	}

	private void onCompostClick(ActionEvent evt)
	{
		applyPayment(true);
	}

	/**
	 * Editar observaciones del documento
	 */
	private void onObservationClick(ActionEvent evt)
	{
		try
		{
			// Only the first selected row is edited, even when several rows are selected.
			int ix = this.linesTable.getSelectedRow();
			/**
			 * Validar fila seleccionada
			 */
			if (ix < 0)
			{
				JOptionPane.showMessageDialog(this.rootPane, Message.texts.translate("select row"));
				return;
			}
			/**
			 * Validar compra
			 */
			AccountLine line = (AccountLine) this.lineModel.getItem(ix);
			// The click does nothing when the row is a credit note.
			if(!line.isPurchase()) return;
			
			/**
			 * Obtener compra
			 */
			Compra purchase = Compra.find(line.getId());
			/**
			 * Edición de mensaje
			 */
			String observation = JOptionPane.showInputDialog(Message.texts.translate("observation"), purchase.getObservation());
			// Null means the input dialog was cancelled. An empty string is still saved.
			if (observation == null) return;

			try
			{
				PurchaseEditor editor = new PurchaseEditor(purchase, AppContext.current);
				
				editor.setObservation(observation);
				// The saved purchase replaces its row, so the new observation shows without
				// reloading the query.
				this.lineModel.updateItem(editor.save());
				this.linesTable.tableChanged(new TableModelEvent(this.lineModel));
			}
			catch (AppException e)
			{
				ExMessage.show(this.rootPane, e);
			}
		}
		catch (AppException ex)
		{
			ExMessage.show(this.rootPane, ex);
		}
	}

	/**
	 * Obtener objetos seleccionados
	 */
	private List<AccountLine> getSelectedLines() 
	{
		// Walks the table rows by index and reads the model at the same index, so the list keeps
		// table order.
		List<AccountLine> list = new ArrayList<AccountLine>();

		for (int i = 0; i < this.linesTable.getRowCount(); i++)
		{
			if (this.linesTable.getSelectionModel().isSelectedIndex(i))
			{
				AccountLine line = (AccountLine) this.lineModel.getItem(i);
				list.add(line);
			}
		}

		return list;
	}
	
	/**
	 * Obtener documentos
	 * 
	 * @throws AppException 
	 */
	private List<PayableDocument> getSelectedDocuments() throws AppException 
	{		
		List<PayableDocument> list = new ArrayList<PayableDocument>();
		
		for (AccountLine line : getSelectedLines())
		{
			// Any line that is not a purchase is loaded as a provider credit note.
			if(line.isPurchase())
				list.add(Compra.find(line.getId()));
			else
				list.add(ProveedorNotaCredito.find(line.getId()));
		}

		return list;
	}
	
	/**
	 * Mostrar detalle de compra
	 */
	private void showPurchaseDetail()
	{
		try 
		{
			// Uses the first selected row, which is the one just double-clicked.
			AccountLine line = (AccountLine) this.lineModel.getItem(this.linesTable.getSelectedRow());
			/**
			 * Validar compra
			 */
			if(!line.isPurchase()) return;
			
			/**
			 * Obtener compra
			 */
			Compra purchase = Compra.find(line.getId());
			
			new PurchaseView(purchase).setVisible(true);
			
		} 
		catch (AppException e) 
		{	
			ExMessage.show(this.rootPane, e);
		}
	}
	
	/**
	 * Clase de selección de elementos
	 */
	private class TotalSelectionListener implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// Skips intermediate adjusting events and empty selections, so clearing the selection
			// keeps the last sum shown.
			if (e.getValueIsAdjusting() || linesTable.getSelectedRow() < 0) return;

			// Starts at zero with scale 0, and the setScale(2) below fixes the shown precision.
			BigDecimal t = new BigDecimal(BigInteger.ZERO);

			for (int i = 0; i < linesTable.getRowCount(); i++)
			{
				if (linesTable.getSelectionModel().isSelectedIndex(i))
				{
					AccountLine line = (AccountLine) lineModel.getItem(i);
					// Each selected row adds total minus paid. For example, balances of 60.00 and
					// 15.50 give 75.50, which applyPayment then takes as the amount to pay.
					t = t.add(line.getTotal().subtract(line.getPaidAmount()));
				}
			}
			balanceField.setText(t.setScale(2, RoundingMode.HALF_UP).toString());
		}
	}
	
	@Override
	public List<FilterField> getFields()
	{
		// Order matters because getValues is asked by index, and index 1 here is the "tipo" field.
		List<FilterField> list = new ArrayList<FilterField>();
		
		list.add(
				new FilterField(
						String.class, 
						"serie", 
						Basic.texts.translate("serie")));
		
		list.add(
				new FilterField(
						String.class, 
						"tipo", 
						Basic.texts.translate("type")));
		
		return list;
	}
	
	@Override
	public List<ComboItem> getValues(int ind)
	{
		// Only the type field has fixed choices, purchase and credit note. Every other index gets
		// an empty list.
		switch(ind)
		{
			case 1:
				return 
					Arrays.asList(new ComboItem[]
				    {
						new ComboItem("purchase", Basic.texts.translate("purchase")),
						new ComboItem("credit note", Basic.texts.translate("credit note"))
				    });
		}
		return new ArrayList<ComboItem>();
	}
	
	@Override
	public List<FilterCondition> getFilters() 
	{
		// The date range from the query panel and the active branch are always applied. The
		// provider condition is added only when one is picked.
		List<FilterCondition> list = new ArrayList<FilterCondition>();
		
		/**
		 * Entre fechas
		 */
		list.add(
				new FilterCondition(
						new FilterField(
								false,
								Date.class,
								"fecha", 
								Basic.texts.translate("date")), 
						"between", 
						new ComboItem(
								filterPanel.getFromDate(), 
								new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getFromDate())), 
						new ComboItem(
								filterPanel.getToDate(), 
								new SimpleDateFormat("dd/MM/yyyy").format(filterPanel.getToDate()))));
		
		/**
		 * Filtrar por sucursal activa
		 */
		
		list.add(
				new FilterCondition(
						new FilterField(
								false,
								Integer.class,
								"sucursal_id", 
								Basic.texts.translate("branch")), 
						"=", 
						new ComboItem(
								AppContext.current.branch.getId(), 
								AppContext.current.branch.getName())));
		
		
		/**
		 * Agregar filtro segun proveedor (opcional)
		 */
		
		Proveedor provider = providerPicker.getProvider();
		
		// Without a provider, the lines of every provider in the branch and date range are listed.
		if(provider != null)
			list.add(
					new FilterCondition(
							new FilterField(
									false,
									Integer.class,
									"proveedor_id", 
									Basic.texts.translate("provider")), 
							"=", 
							new ComboItem(
									provider.getId(), 
									provider.getName())));
		
		return list;
	}

	/**
	 * No field offers an option panel.
	 */
	@Override
	public CellInfo getOptionPanel(int ind)
	{
		return null;
	}
	
	@Override
	public ConditionLabel getLabel()
	{
		return conditionLabel;
	}


	/*
	 *Variables 
	 */
	
	private ValueLabel balanceField;
	private ActionButton compostButton;
	private ConditionLabel conditionLabel;
	private CashCutTable linesTable;
	private JScrollPane scrollPane;
	private JToolBar.Separator separator;
	private JToolBar toolBar;
	private JToolBar observationToolBar;
	private ToolButton observationButton;
	private ActionButton paymentButton;
	private QueryPanel filterPanel;
	private ProviderField providerPicker;
	
	/**
	 * Remover documentos pagados de lista
	 */
	private void removePaidItems()
	{
		// Iterates a separate list built from the selection, so removing rows from the model
		// inside the loop does not disturb it.
		for (AccountLine line : getSelectedLines())
		{
			// A failed lookup leaves that line as it was, and the loop moves on to the next one.
			try
			{
				if(line.isPurchase())
				{
					Compra purchase = Compra.find(line.getId());
					
					// Reloads the paid amount from the stored document, so rows that stay in the
					// table show their new balance.
					line.setPaidAmount(purchase.getPaidAmount());
					
					if(purchase.isPaid())
						this.lineModel.removeItem(line);
				}
				else
				{
					ProveedorNotaCredito creditNote = ProveedorNotaCredito.find(line.getId());
					
					line.setPaidAmount(creditNote.getPaidAmount());
					
					if(creditNote.isPaid())
						this.lineModel.removeItem(line);					
				}
			}
			catch (AppException e){}
		}
	}
	
	/**
	 * Aplicar pago(s)
	 */
	private void applyPayment(boolean compost)
	{
		// Requires a selection before reading the balance, which then normally holds the selected
		// rows' sum.
		if (this.linesTable.getSelectedRow() < 0)
		{
			JOptionPane.showMessageDialog(this.rootPane, Message.texts.translate("select row"));
			return;
		}
		
		try
		{
			// The amount is parsed from the text of balanceField, that is, the last sum written
			// there. This is the selected rows' balance, or the whole list's if the selection
			// listener has not yet run.
			BigDecimal amount = new BigDecimal(balanceField.getText());
			
			// The payment plan comes from the first selected document only.
			PaymentDialog dialog = new PaymentDialog(compost, amount, getPaymentPlan());
			dialog.setVisible(true);

			/**
			 * Cancelar?
			 */
			if (!dialog.isAccepted())
				return;
			
			/**
			 * Ejecutar
			 */
			List<PagoProveedor> pp = 
					new PurchaseCancel(
							purchaseOrder, 
							dialog.getObservation(), 
							getSelectedDocuments(), 
							dialog.getPayments(), 
							AppContext.current).execute();
			
			/**
			 * Remover partidas con pago completado
			 */
			removePaidItems();
			/**
			 * Actualizar tabla
			 */
			this.linesTable.tableChanged(new TableModelEvent(this.lineModel));
			
			/**
			 * Imprimir comprobantes de pagos
			 */
			for(PagoProveedor pagoproveedor : pp)
				MainFrame.cashDrawer.printPayment(true, dialog.getPaymentCopies(), pagoproveedor);
			
		}
		catch (AppException ex)
		{
			// Errors from loading the selected documents or running PurchaseCancel end up here and
			// are shown. When PurchaseCancel fails, no rows are removed and no receipts are
			// printed.
			ExMessage.show(this.rootPane, ex);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateBalance() throws AppException 
	{
		// Sums total minus paid over every loaded row, not just the selected ones.
		BigDecimal balance = BigDecimal.ZERO;
		
		// The raw cast lets the item list be read as AccountLine, the same type that getValueAt
		// assumes.
		for (AccountLine line : (List<AccountLine>) (List) lineModel.getItems())
		{
			balance = balance.add(line.getTotal().subtract(line.getPaidAmount()));
		}
		
		this.balanceField.setText(balance.setScale(2, RoundingMode.HALF_UP).toString());

	}
	
	/**
	 * Plan de pagos
	 * @throws AppException 
	 */
	private SaleContext getPaymentPlan() throws AppException 
	{
		// Returns on the first selected line, so with several documents selected only the first
		// one's context is used.
		for (AccountLine line : getSelectedLines())
		{
			if(line.isPurchase())
				return Compra.find(line.getId()).getSaleContext();
			else
				return ProveedorNotaCredito.find(line.getId()).getSaleContext();
		}
		
		// Reached only when nothing is selected. applyPayment rules that out before it calls here.
		return null;
	}
	
}
