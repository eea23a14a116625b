/*
 * Lists one branch's takeout orders in a single-selection list and lets the user create a new
 * order, open the selected one or go back; each of these actions goes out through TakeoutListener.
 * The constructor builds and lays out the widgets, then the list stays empty until reload or
 * refresh asks TakeoutService for the branch's orders. Reload refills the list model, tries to
 * keep the previously selected order selected, and shows a localized error dialog if loading
 * fails. The open button is enabled only while an order is selected, and every path that changes
 * the list or its selection refreshes it.
 */
package com.fenvolio.bspos.billing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.restaurant.service.TakeoutService;
import com.fenvolio.propsbs.restaurant.service.model.TakeoutOrder;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.StyledLabel;
import com.fenvolio.propsui.text.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel listing the takeout orders of a branch, with actions to create a new
 * order or open the selected one.
 */
public class TakeoutPanel extends JPanel {

	/**
	 * Shared static formatter; it is used only by formatAmount, which only the list's cell
	 * renderer calls. For example, 1234.5 renders as "$1,234.50".
	 */
	private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("$#,##0.00");
	/**
	 * Renders a creation time such as 3 February at 14:05 as day/month/year followed by 14:05 in
	 * 24-hour form.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

	private final TakeoutService orderService;
	private final int branchId;
	private final TakeoutListener listener;
	private final ResourceBundle strings = I18n.getBundle("RestaurantTakeoutPanel");
	private final ResourceBundle commonStrings = I18n.getCommonBundle();

	private StyledLabel titleLabel;
	private DefaultListModel<TakeoutOrder> orderListModel;
	private JList<TakeoutOrder> orderList;
	private ActionButton2 backButton;
	private ActionButton2 newOrderButton;
	private ActionButton2 openOrderButton;

	/**
	 * Creates the takeout panel.
	 *
	 * @param orderService takeout orders source
	 * @param branchId active branch identifier
	 * @param listener panel callbacks
	 */
	public TakeoutPanel(TakeoutService orderService, int branchId, TakeoutListener listener) {
		this.orderService = orderService;
		this.branchId = branchId;
		this.listener = listener;
		initUi();
	}

	private void initUi() {
		titleLabel = new StyledLabel(strings.getString("title"));
		orderListModel = new DefaultListModel<>();
		orderList = new JList<>(orderListModel);
		backButton = new ActionButton2();
		newOrderButton = new ActionButton2();
		openOrderButton = new ActionButton2();
		setLayout(new GridBagLayout());
		configureList();
		initButtons();
		layoutComponents();
		clearList();
		setMinimumSize(new Dimension(850, 550));
	}

	private void configureList() {
		orderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		orderList.setFixedCellHeight(72);
		orderList.setBackground(Color.WHITE);
		orderList.setForeground(Color.BLACK);
		orderList.setSelectionBackground(new Color(220, 235, 250));
		orderList.setSelectionForeground(Color.BLACK);
		// Builds a new two-line HTML label for every cell it paints: the order number and bill
		// state on the first line, then the creation time, waiter and total on the second.
		orderList.setCellRenderer((list, order, index, selected, hasFocus) -> {
			StyledLabel label = new StyledLabel();
			// A missing creation time leaves that part blank instead of failing on format.
			String placed = order.getCreatedAt() != null ? order.getCreatedAt().format(DATE_FORMAT) : "";
			// Without a bill number the label shows the localized pending text instead of a
			// number.
			String bill = order.getBillNumber() != null
					? strings.getString("bill") + " #" + order.getBillNumber()
					: strings.getString("billPending");
			// The waiter name goes through escapeHtml because it is placed inside HTML markup, so
			// characters such as < in a name show as text and are not read as tags.
			label.setText("<html><b>" + I18n.format(strings, "orderNumber", new Object[] { order.getOrderNumber() }) + "</b>"
					+ "  ·  " + bill + "<br>"
					+ placed + "  ·  " + strings.getString("waiter") + ": "
					+ escapeHtml(order.getWaiterName()) + "  ·  <b>" + formatAmount(order.getTotal()) + "</b></html>");
			label.setOpaque(true);
			label.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
			label.setBackground(selected ? list.getSelectionBackground() : Color.WHITE);
			label.setForeground(selected ? list.getSelectionForeground() : Color.BLACK);
			return label;
		});
		// Skips the intermediate events fired while a selection gesture is still in progress and
		// updates the open button once the selection settles.
		orderList.addListSelectionListener(event -> {
			if (!event.getValueIsAdjusting()) {
				updateOpenButton();
			}
		});
		orderList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// A double click opens the selected order, the same as pressing the open button.
				if (event.getClickCount() == 2) {
					openSelected();
				}
			}
		});
	}

	private void initButtons() {
		backButton.setText(commonStrings.getString("back"));
		// The list is emptied before onBack fires, so stale orders are not shown if the panel is
		// displayed again before the next reload.
		backButton.addActionListener(event -> {
			clearList();
			if (listener != null) {
				listener.onBack();
			}
		});
		newOrderButton.setText(strings.getString("newOrder"));
		newOrderButton.addActionListener(event -> {
			if (listener != null) {
				listener.onNewOrder();
			}
		});
		openOrderButton.setText(strings.getString("openOrder"));
		openOrderButton.addActionListener(event -> openSelected());
	}

	private void layoutComponents() {
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 22f));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(10, 10, 8, 10);
		add(titleLabel, constraints);

		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder(strings.getString("pendingOrders")));
		GridBagConstraints listConstraints = new GridBagConstraints();
		listConstraints.gridx = 0;
		listConstraints.gridy = 0;
		listConstraints.weightx = 1.0;
		listConstraints.weighty = 1.0;
		listConstraints.fill = GridBagConstraints.BOTH;
		JScrollPane scrollPane = new JScrollPane(orderList);
		scrollPane.getViewport().setBackground(Color.WHITE);
		listPanel.add(scrollPane, listConstraints);
		constraints.gridy = 1;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 10, 8, 10);
		add(listPanel, constraints);

		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.weighty = 0.0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 10, 10, 4);
		add(backButton, constraints);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = 0;
		buttonConstraints.insets = new Insets(0, 0, 0, 4);
		buttonPanel.add(newOrderButton, buttonConstraints);
		buttonConstraints.gridx = 1;
		buttonConstraints.insets = new Insets(0, 4, 0, 0);
		buttonPanel.add(openOrderButton, buttonConstraints);
		constraints.gridx = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 4, 10, 10);
		add(buttonPanel, constraints);
	}

	/**
	 * Refreshes the pending orders.
	 */
	public void refresh() {
		reload();
	}

	/**
	 * Loads the branch takeout orders, keeping the current selection when possible.
	 */
	public void reload() {
		// Remembers the selected order by id, not by index, because the model is cleared and
		// rebuilt below.
		TakeoutOrder selected = orderList.getSelectedValue();
		Long selectedId = selected != null ? Long.valueOf(selected.getId()) : null;
		orderListModel.clear();
		try {
			List<TakeoutOrder> orders = orderService.findTakeoutOrders(branchId);
			int selectedIndex = -1;
			for (TakeoutOrder order : orders) {
				orderListModel.addElement(order);
				// Picks the last position at which the remembered id reappears. For example, if
				// order 7 was selected and the new list holds it at index 2, index 2 is selected;
				// if it is gone, index 0 is selected instead.
				if (selectedId != null && order.getId() == selectedId) {
					selectedIndex = orderListModel.size() - 1;
				}
			}
			// An empty result leaves nothing selected, which then disables the open button.
			if (!orderListModel.isEmpty()) {
				orderList.setSelectedIndex(selectedIndex >= 0 ? selectedIndex : 0);
			}
		} catch (AppException | RuntimeException e) {
			JOptionPane.showMessageDialog(this, ErrorMessages.messageOf(e), strings.getString("title"),
					JOptionPane.ERROR_MESSAGE);
		}
		// Runs on both the success path and the failure path, so the open button always matches
		// the list's final selection.
		updateOpenButton();
	}

	/**
	 * Returns the localized navigation text of the takeout screen.
	 *
	 * @return navigation text
	 */
	public String getNavigationText() {
		return strings.getString("navigation");
	}

	/**
	 * Returns the localized takeout title.
	 *
	 * @return takeout title
	 */
	public String getTitle() {
		return strings.getString("title");
	}

	/**
	 * Returns the localized display text for a takeout order number.
	 *
	 * @param number takeout order number
	 * @return localized order number text
	 */
	public String orderNumberText(int number) {
		return I18n.format(strings, "orderNumber", new Object[] { number });
	}

	/**
	 * Shared by the double-click handler and the open button; it does nothing when no order is
	 * selected or no listener was given.
	 */
	private void openSelected() {
		TakeoutOrder selected = orderList.getSelectedValue();
		if (selected != null && listener != null) {
			listener.onOpen(selected);
		}
	}

	private void updateOpenButton() {
		openOrderButton.setEnabled(orderList.getSelectedValue() != null);
	}

	private void clearList() {
		orderListModel.clear();
		updateOpenButton();
	}

	/**
	 * A null total renders as a zero amount, so a row never shows an empty price.
	 */
	private static String formatAmount(BigDecimal amount) {
		return CURRENCY_FORMAT.format(amount != null ? amount : BigDecimal.ZERO);
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		// Ampersands are replaced first, so the ampersands introduced by the later replacements
		// are not escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Actions available on the takeout panel. */
	public interface TakeoutListener {

		void onNewOrder();

		void onOpen(TakeoutOrder order);

		void onBack();
	}
}
