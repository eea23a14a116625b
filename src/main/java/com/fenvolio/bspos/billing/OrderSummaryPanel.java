package com.fenvolio.bspos.billing;

import com.fenvolio.propsbs.restaurant.service.model.SelectedOrder;
import com.fenvolio.propsbs.restaurant.service.model.TableOrder;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.text.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that summarizes the orders of the selected table.
 */
public class OrderSummaryPanel extends JPanel {

	/**
	 * User actions available on the panel.
	 */
	public interface SummaryListener {

		/**
		 * Requests a bill for the supplied subtotals.
		 *
		 * @param orders
		 *            subtotals selected by the user
		 */
		void onSubmit(List<SelectedOrder> orders);

		/**
		 * Requests the bills associated with the active table.
		 */
		void onBills();

		/**
		 * Requests a reprint of the active table's order ticket.
		 */
		void onReprint();

		/**
		 * Requests moving the active table.
		 *
		 * @param tableId
		 *            active table identifier
		 * @param groupId
		 *            value given as target table identifier when the table was loaded
		 */
		void onMoveTable(long tableId, long groupId);

		/**
		 * Forwards an adjusted amount for one subtotal.
		 *
		 * @param orderId
		 *            subtotal identifier
		 * @param total
		 *            adjusted amount
		 */
		void onAdjust(long orderId, BigDecimal total);
	}

	/**
	 * May be null. Every action checks it before calling, and the move button stays disabled
	 * without it.
	 */
	private final SummaryListener listener;
	private final ResourceBundle strings = I18n.getBundle("RestaurantOrderSummaryPanel");
	private JLabel titleLabel;
	private OrderListPanel orderList;
	private ActionButton2 makeBillButton;
	private ActionButton2 billsButton;
	private ActionButton2 reprintButton;
	private ActionButton2 moveTableButton;
	/**
	 * Zero means no active table. All table actions and updateButtons require a value above zero.
	 */
	private long tableId;
	/**
	 * Null disables moving. When set, it is passed as the groupId argument of onMoveTable.
	 */
	private Long targetTableId;

	/**
	 * Creates the summary panel.
	 *
	 * @param listener
	 *            action listener
	 */
	public OrderSummaryPanel(SummaryListener listener) {
		this.listener = listener;
		initUi();
	}

	private void initUi() {
		titleLabel = new JLabel(strings.getString("selectTable"));
		makeBillButton = new ActionButton2();
		billsButton = new ActionButton2();
		reprintButton = new ActionButton2();
		moveTableButton = new ActionButton2();
		// A selection change re-evaluates the bill button. Adjustments are forwarded only when a
		// listener exists.
		orderList = new OrderListPanel(new OrderListPanel.Listener() {
			@Override
			public void onSelectionChanged() {
				updateButtons();
			}
			
			@Override
			public void onAdjust(long orderId, BigDecimal adjustment) {
				if (listener != null) {
					listener.onAdjust(orderId, adjustment);
				}
			}
		});
		orderList.setSelectionEnabled(true);
		orderList.refreshLayout();

		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);
		setOpaque(true);
		setPreferredSize(new Dimension(360, 500));
		setMinimumSize(new Dimension(320, 300));
		styleTitle();
		initButtons();
		layoutComponents();
		// This runs last because it touches the title, list and buttons built above. It starts the
		// panel with every table action disabled until load.
		clear();
	}

	private void styleTitle() {
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 6, 4));
	}

	private void initButtons() {
		makeBillButton.setText(strings.getString("makeBill"));
		makeBillButton.addActionListener(event -> submitOrders());
		billsButton.setText(strings.getString("bills"));
		billsButton.addActionListener(event -> {
			if (listener != null && tableId > 0L) {
				listener.onBills();
			}
		});
		reprintButton.setText("Reimprimir comanda");
		moveTableButton.setText(I18n.getBundle("RestaurantOrderMapUI").getString("moveTable"));
		moveTableButton.addActionListener(event -> {
			if (listener != null && targetTableId != null) {
				listener.onMoveTable(tableId, targetTableId);
			}
		});
		reprintButton.addActionListener(event -> {
			if (listener != null && tableId > 0L) {
				listener.onReprint();
			}
		});
	}

	private void layoutComponents() {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(4, 4, 0, 4);
		add(titleLabel, constraints);

		// The list gets all extra height (weighty 1) and spans both columns like the title.
		constraints.gridy++;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 4, 0, 4);
		add(orderList, constraints);

		constraints.gridy++;
		constraints.gridwidth = 1;
		// The constraints object is reused, so each carried-over field must be reset. Without this
		// reset the button rows would stretch vertically too.
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 4, 4, 2);
		add(makeBillButton, constraints);
		// Bill and bills share one row. Reprint and move each take a full-width row below.
		constraints.gridx = 1;
		constraints.insets = new Insets(2, 2, 2, 4);
		add(billsButton, constraints);
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(2, 4, 4, 4);
		add(reprintButton, constraints);
		constraints.gridy++;
		add(moveTableButton, constraints);
	}

	/**
	 * Loads the active table into the summary.
	 *
	 * @param tableId
	 *            active table identifier
	 * @param tableName
	 *            display name of the active table
	 * @param targetTableId
	 *            value passed to {@link SummaryListener#onMoveTable(long, long)}; moving is disabled when null
	 * @param orders
	 *            outstanding subtotals
	 */
	public void load(long tableId, String tableName, Long targetTableId, List<TableOrder> orders) {
		// Both ids are stored before updateButtons so button states reflect the new table. A null
		// name falls back to the generic table text.
		this.tableId = tableId;
		this.targetTableId = targetTableId;
		titleLabel.setText(tableName != null ? tableName : strings.getString("table"));
		orderList.setOrders(orders);
		updateButtons();
	}

	/**
	 * Clears the summary and disables all actions that need an active table.
	 */
	public void clear() {
		tableId = 0L;
		targetTableId = null;
		titleLabel.setText(strings.getString("selectTable"));
		orderList.clear();
		updateButtons();
	}

	/**
	 * Returns the active table identifier.
	 *
	 * @return positive id, or zero if no table is active
	 */
	public long getTableId() {
		return tableId;
	}

	/**
	 * Indicates whether at least one subtotal is selected.
	 */
	public boolean hasSelection() {
		return orderList.hasSelection();
	}

	/**
	 * Returns the subtotals currently selected by the user.
	 */
	public List<SelectedOrder> getSelectedOrders() {
		return orderList.getSelectedOrders();
	}

	private void submitOrders() {
		// This repeats the enablement rules, so a click with no active table or an empty selection
		// does nothing.
		if (listener != null && tableId > 0L && orderList.hasSelection()) {
			listener.onSubmit(orderList.getSelectedOrders());
		}
	}

	private void updateButtons() {
		boolean enabled = tableId > 0L;
		makeBillButton.setEnabled(enabled && orderList.hasSelection());
		billsButton.setEnabled(enabled);
		reprintButton.setEnabled(enabled);
		// Unlike the other buttons, moving also needs a listener and a target to be enabled.
		moveTableButton.setEnabled(enabled && targetTableId != null && listener != null);
	}
}
