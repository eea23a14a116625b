/*
 * Edits an existing purchase order in a window that temporarily replaces its parent
 * PurchaseOrderFrame. The order is wrapped in a PurchaseOrderModel whose details feed a
 * PurchaseDetailTableModel shown in the detail table. The credit checkbox and the provider field
 * each push a change into every detail through the model, then reload the table rows from the
 * model's details. Generating the order, or cancelling, makes the parent visible again, and a
 * successful generation also removes the selected order from the parent.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.purchaseorder.PurchaseOrderFrame;
import com.fenvolio.propsbs.logic.PurchaseOrderModel;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.types.ModelMode;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class PurchaseOrderEditor extends FormFrame implements ValueChangeListener {

	/**
	 * The model is built before initialize because both the table model and loadOrder read it
	 * there.
	 */
	public PurchaseOrderEditor(PedidoDeCompra order, final PurchaseOrderFrame frame)
	{
		super();
		orderModel = new PurchaseOrderModel(order, ModelMode.DEFAULT);
		parentWindow = frame;
		initialize();
	}

	/**
	 * Order matters: the components must exist before the provider listener and table model are
	 * attached, and loadOrder runs last because it fills detailModel. The parent is hidden here
	 * and shown again only by a successful onGenerate or by onCancel.
	 */
	private void initialize()
	{
		buildLayout();
		providerSelector.setChangeListener(this);
		detailModel = new PurchaseDetailTableModel(orderModel);
		detailTable.setModel(detailModel);
		detailModel.configureColumns(detailTable);
		parentWindow.setVisible(false);
		// Column 1 gets its own cell editor after the model's column setup has run.
		detailTable.getColumnModel().getColumn(1).setCellEditor(new SupplierCellEditor());
		Basic.applyStyle(getComponents());
		pack();
		loadOrder();
	}

	private void buildLayout()
	{
		toolBar = new JToolBar();
		generateButton = new ActionButton();
		providerSelector = new ProviderField();
		descriptionLabel = new CaptionLabel2();
		descriptionField = new ValueLabel();
		dateField = new ValueLabel();
		dateLabel = new CaptionLabel2();
		userField = new ValueLabel();
		userLabel = new CaptionLabel2();
		providerLabel = new CaptionLabel2();
		creditBox = new CheckBox();
		scrollPane = new JScrollPane();
		detailTable = new CashCutTable();

		toolBar.setRollover(true);

		generateButton.setFocusable(false);
		generateButton.setHorizontalTextPosition(SwingConstants.CENTER);
		generateButton.setText("generate");
		generateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		generateButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				onGenerate(evt);
			}
		});
		toolBar.add(generateButton);

		descriptionLabel.setText("description:");

		descriptionField.setText("description");

		dateField.setText("date");

		dateLabel.setText("date:");

		userField.setText("user");

		userLabel.setText("user:");

		providerLabel.setText("provider:");

		creditBox.setText("credit");
		creditBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent evt)
			{
				onCreditChanged(evt);
			}
		});

		scrollPane.setViewportView(detailTable);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Both labels share a right-aligned column, the description row holds the user and date
		// fields with userField preferring 250 pixels and able to stretch, and the toolbar sits at
		// the far right. The credit checkbox and the scrollable table span the width below.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addGap(6, 6, 6)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(descriptionLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(providerLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(204, 204, 204)
										.addComponent(userLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(userField, -1, 250, 32767).addGap(18, 18, 18)
										.addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup().addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 32767)))
						.addGap(18, 18, 18).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addComponent(creditBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 32767))
						.addGroup(layout.createSequentialGroup().addComponent(scrollPane).addContainerGap()))));
		// Vertically the toolbar stands beside the description and provider rows, followed by the
		// credit checkbox and the table, which prefers 449 pixels and takes any extra height.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(dateField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(userField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(userLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
										.addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
										.addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(creditBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, -1, 449, 32767).addContainerGap()));
		pack();
	}

	/**
	 * The editor is disposed and the parent updated only after generate succeeds; on an
	 * AppException the error is shown here and the editor stays open with its parent still hidden.
	 */
	private void onGenerate(ActionEvent evt)
	{
		try
		{
			orderModel.generate();
			this.dispose();
			parentWindow.removeSelectedOrder();
			parentWindow.setVisible(true);
		}
		catch (AppException ae)
		{
			ExMessage.showIn(this.rootPane, ae);
		}
	}

	/**
	 * Applies the checkbox state to each detail through the order model, then resets the table
	 * rows from the model so the grid shows the new values. If setCredit fails partway, the
	 * details already processed keep the new flag and the table is not reloaded.
	 */
	private void onCreditChanged(ItemEvent evt)
	{
		boolean selected = creditBox.isSelected();

		try
		{
			// getDetails is cast through a raw List so its elements can be used as
			// PedidoDeCompraDet.
			for (PedidoDeCompraDet detail : (List<PedidoDeCompraDet>) (List) orderModel.getDetails())
			{
				orderModel.setCredit(Boolean.valueOf(selected), detail);
			}
			detailModel.setRows(orderModel.getDetails());
			detailTable.tableChanged(new TableModelEvent(detailModel));
		}
		catch (AppException ae)
		{
			ExMessage.showIn(this.rootPane, ae);
		}

	}

	@Override
	protected void onCancel()
	{
		// Re-shows the parent window that initialize hid.
		parentWindow.setVisible(true);
	}

	private void loadOrder()
	{

		PedidoDeCompra order = orderModel.getOrder();
		// With no order, the labels keep their placeholder texts and the table stays empty.
		if (order == null)
		{
			return;
		}

		descriptionField.setText(order.getDescription());
		// The date shows as a two-digit day, a two-digit month and a four-digit year, separated by
		// slashes.
		dateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(order.getDate()));
		userField.setText(order.getUser().getName());
		providerSelector.setProvider(order.getProvider());
		detailModel.setRows(orderModel.getDetails());
		detailTable.tableChanged(new TableModelEvent(detailModel));

	}

	/**
	 * Runs as the change listener registered on providerSelector. When at least one detail exists,
	 * the user must confirm applying the provider to every row; declining leaves the details
	 * untouched while the field keeps its new provider.
	 */
	@Override
	public void onValueChanged()
	{
		if (detailModel.getItemCount() > 0)
		{
			if (JOptionPane.showConfirmDialog(rootPane, Message.texts.translate("put the provider to everything"), Message.texts.translate("provider"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		Proveedor provider = providerSelector.getProvider();

		try
		{
			// Each table row's detail gets the selected provider through the model; as with
			// credit, an AppException stops the loop with earlier rows already changed and the
			// table not reloaded.
			for (int i = 0; i < detailTable.getRowCount(); i++)
			{
				PedidoDeCompraDet detail = (PedidoDeCompraDet) detailModel.getRow(i);
				orderModel.setProvider(provider, detail);
			}
			detailModel.setRows(orderModel.getDetails());
			detailTable.tableChanged(new TableModelEvent(detailModel));
		}
		catch (AppException ae)
		{
			ExMessage.showIn(this.rootPane, ae);
		}

	}

	/**
	 * Both are final, so the editor stays bound to one order model and one parent window for its
	 * lifetime.
	 */
	private final PurchaseOrderModel orderModel;
	private final PurchaseOrderFrame parentWindow;
	private CheckBox creditBox;
	private ValueLabel dateField;
	private ValueLabel descriptionField;
	private CaptionLabel2 descriptionLabel;
	private JToolBar toolBar;
	private CaptionLabel2 dateLabel;
	private JScrollPane scrollPane;
	private CaptionLabel2 userLabel;
	private ActionButton generateButton;
	private CaptionLabel2 providerLabel;
	private ValueLabel userField;
	private CashCutTable detailTable;
	private ProviderField providerSelector;
	/**
	 * Created in initialize after buildLayout, so it is null while the layout is being built.
	 */
	private PurchaseDetailTableModel detailModel;
}
