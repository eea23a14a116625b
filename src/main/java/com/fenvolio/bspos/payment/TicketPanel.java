/*
 * Builds and lays out a Swing sale screen and hands its components to the caller that runs the
 * sale. The top row holds an observation toolbar, a client selector, a print-price check box and
 * an action toolbar. Below it, a split pane puts the item editor on the left and, on the right,
 * payment radio buttons, a search field, combo boxes, an inventory lookup and a scrolling table; a
 * footer row shows the number, discount, tax, hitch and total labels. The constructor runs
 * initialize, which must call buildComponents before it touches any field. The interface getters
 * return those components, and refresh, addDetail and reloadItems all pass through to the item
 * editor.
 */
package com.fenvolio.bspos.payment;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/** A sale panel that provides the "ticket" layout **/
@SuppressWarnings("serial")
public class TicketPanel extends JPanel implements com.fenvolio.bspos.sale.SaleDialogView, TicketView 
{
	/**
	 * The only field set at declaration, with its text read from Basic.texts when the panel is
	 * constructed; getChangeLabel returns it.
	 */
	private final JLabel cfdiUseLabel = new JLabel(Basic.texts.get("cfdi use"));
	private JToolBar observationBar;
	private ButtonGroup paymentGroup;
	private ActionButton cancelButton;
	/**
	 * Item editor shown on the left side of the split pane; addDetail, reloadItems and refresh all
	 * delegate to it, and initialize sets its scale from SessionStarter.scale.
	 */
	private com.fenvolio.bspos.sale.ui.detail.PaymentHandler ticketItems;
	private ComboBox priceField;
	private com.fenvolio.bspos.clientselect.ClientPanel customerField;
	private ValueLabel numberLabel;
	private RadioButton countedRadio;
	private RadioButton creditRadio;
	private CaptionLabel2 c1Label;
	private DateField extraField;
	private JScrollPane itemsScroll;
	private CashCutTable itemsTable;
	private ValueLabel discountLabel;
	private JLabel expiresLabel;
	private DateField hitchField;
	private ComboBox secondaryField;
	private ValueLabel hitchLabel;
	private ValueLabel iepsLabel;
	private ValueLabel ivaLabel;
	private JPanel rightPanel;
	private JToolBar.Separator firstSeparator;
	private JToolBar.Separator secondSeparator;
	private JToolBar actionBar;
	private ActionButton2 observationButton;
	private ActionButton2 balanceButton;
	private ActionButton paymentButton;
	private ComboBox amountField;
	private ComboBox extraAmountField;
	private ActionButton2 printButton;
	private CheckBox printPriceButton;
	private ActionButton2 rowObservationButton;
	private com.fenvolio.bspos.m.productsearch.InventoryLookup inventoryLookup;
	private TextField searchField;
	private JSplitPane splitPane;
	private ValueLabel ticketLabel;
	private ValueLabel totalLabel;
	private JPanel footerPanel;
	private CaptionLabel totalCaption;
	private ComboBox cashField;

	/**
	 * Every field except cfdiUseLabel stays null until initialize has run buildComponents.
	 */
	public TicketPanel() 
	{
		initialize();
	}

	private void initialize()
	{
		try 
		{
			// Must come first, because each later line in this block dereferences fields that
			// buildComponents creates.
			buildComponents();
			// Non-floatable toolbars cannot be dragged out of the panel into their own window.
			observationBar.setFloatable(false);
			actionBar.setFloatable(false);
			balanceButton.setForeground(Colors.highlight);

			// The number, total caption and total labels get their preferences applied only when a
			// touch configuration is loaded; otherwise they keep the look set in buildComponents.
			if(com.fenvolio.propsbs.context.AppContext.touchConfig != null)
			{
				numberLabel.applyPreferences();
				totalCaption.applyPreferences();
				totalLabel.applyPreferences();
			}
			// With the table and scroll pane also set non-opaque in buildComponents, this lets the
			// panel background show through behind the item rows.
			itemsScroll.setBorder(null);
			itemsScroll.getViewport().setOpaque(false);

			// Setting preferred, maximum and minimum to the same size pins the client selector at
			// 360 by 32, so no layout can stretch or shrink it.
			customerField.setPreferredSize(new Dimension(360, 32));
			customerField.setMaximumSize(new Dimension(360, 32));
			customerField.setMinimumSize(new Dimension(360, 32));

			// This runs after buildComponents set a 250-pixel maximum width, so the later 120 by
			// 26 limits are the ones in force.
			priceField.setPreferredSize(new Dimension(120, 26));
			priceField.setMaximumSize(new Dimension(120, 26));
			priceField.setMinimumSize(new Dimension(120, 26));
			ticketItems.setScale(com.fenvolio.bspos.login.SessionStarter.scale);
			// Reads the divider position from the touch configuration. If the configuration is
			// absent or the value comes back null, the check below falls back to 600, the same
			// value buildComponents already set.
			Integer d = com.fenvolio.propsbs.context.AppContext.touchConfig != null
					? com.fenvolio.propsbs.context.AppContext.touchConfig.getInteger("touch panel division size")
					: null;
			if(d == null)
				d = 600;
			splitPane.setDividerLocation(d);
			// F6 would otherwise move the focus between the split pane sides
			splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
		} 
		catch (AppException e) 
		{
			// If any step throws, the steps after it are skipped. For example, the divider would
			// stay at 600 from buildComponents and the F6 binding would not be removed; the error
			// is shown with this panel as parent.
			ExMessage.show(this, e);
		}
	}
	
	private void buildComponents() 
	{
		// Both radio buttons are added to this group, so selecting one clears the other;
		// countedRadio starts selected.
		paymentGroup = new ButtonGroup();
		
		c1Label = new CaptionLabel2();
		expiresLabel = new JLabel();
		
		extraField = new DateField();
		hitchField = new DateField();
		priceField = new ComboBox();
		secondaryField = new ComboBox();
		actionBar = new JToolBar();
		balanceButton = new ActionButton2();
		printButton = new ActionButton2();
		paymentButton = new ActionButton();
		secondSeparator = new JToolBar.Separator();
		cancelButton = new ActionButton();
		observationBar = new JToolBar();
		observationButton = new ActionButton2();
		firstSeparator = new JToolBar.Separator();
		rowObservationButton = new ActionButton2();
		customerField = new com.fenvolio.bspos.clientselect.ClientPanel();
		footerPanel = new JPanel();
		numberLabel = new ValueLabel();
		discountLabel = new ValueLabel();
		ivaLabel = new ValueLabel();
		iepsLabel = new ValueLabel();
		hitchLabel = new ValueLabel();
		totalLabel = new com.fenvolio.propsui.components.AmountLabel();
		totalCaption = new CaptionLabel();
		ticketLabel = new ValueLabel();
		splitPane = new JSplitPane();
		ticketItems = new com.fenvolio.bspos.sale.ui.detail.PaymentHandler();
		rightPanel = new JPanel();
		countedRadio = new RadioButton();
		creditRadio = new RadioButton();
		cashField = new ComboBox();
		amountField = new ComboBox();
		searchField = new TextField();
		inventoryLookup = new com.fenvolio.bspos.m.productsearch.InventoryLookup();
		itemsScroll = new JScrollPane();
		itemsTable = new CashCutTable();
		extraAmountField = new ComboBox();
		printPriceButton = new CheckBox();
		expiresLabel.setText("expires"); // NOI18N
		c1Label.setText("labelC1"); // NOI18N
		// Rollover makes toolbar buttons paint their border only while the pointer is over them.
		actionBar.setRollover(true);
		actionBar.setOpaque(false);
		balanceButton.setText("outstanding balance"); // NOI18N
		// Non-focusable buttons do not take keyboard focus when clicked, so focus stays in the
		// field the user was typing in; each button also centres its text below its icon.
		balanceButton.setFocusable(false);
		balanceButton.setHorizontalTextPosition(SwingConstants.CENTER);
		balanceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		actionBar.add(balanceButton);
		printButton.setText("print"); // NOI18N
		printButton.setFocusable(false);
		printButton.setHorizontalTextPosition(SwingConstants.CENTER);
		printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		actionBar.add(printButton);
		paymentButton.setText("payment"); // NOI18N
		paymentButton.setFocusable(false);
		paymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
		paymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		actionBar.add(paymentButton);
		actionBar.add(secondSeparator);
		cancelButton.setText("cancel");
		cancelButton.setFocusable(false);
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		actionBar.add(cancelButton);
		observationBar.setRollover(true);
		observationBar.setOpaque(false);
		observationButton.setText("observation");
		observationButton.setFocusable(false);
		observationButton.setHorizontalTextPosition(SwingConstants.CENTER);
		observationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		observationBar.add(observationButton);
		observationBar.add(firstSeparator);
		rowObservationButton.setText("row observation");
		rowObservationButton.setFocusable(false);
		rowObservationButton.setHorizontalTextPosition(SwingConstants.CENTER);
		rowObservationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		observationBar.add(rowObservationButton);
		customerField.setSelectable(Boolean.TRUE);
		customerField.setOpaque(false);
		footerPanel.setOpaque(false);
		numberLabel.setText("#"); // NOI18N
		discountLabel.setText("discount"); // NOI18N
		ivaLabel.setText("iva"); // NOI18N
		iepsLabel.setText("ieps"); // NOI18N
		hitchLabel.setText("hitch"); // NOI18N
		totalLabel.setText("0.00"); // NOI18N
		totalCaption.setText("total:"); // NOI18N
		ticketLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ticketLabel.setText("ticket"); // NOI18N
		// The footer is a single row of labels. In the horizontal group, ticketLabel is the only
		// component allowed to grow (maximum Short.MAX_VALUE), so it takes all spare width, and
		// the labels after it sit against the right edge at their preferred widths.
		GroupLayout footerPanelLayout = new GroupLayout(footerPanel);
		footerPanel.setLayout(footerPanelLayout);
		footerPanelLayout.setHorizontalGroup(footerPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, footerPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(numberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(ticketLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// The flexible top container gap takes all spare height, pushing the row of labels to the
		// bottom of the footer; BASELINE alignment lines their text up.
		footerPanelLayout.setVerticalGroup(footerPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(Alignment.TRAILING, footerPanelLayout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(footerPanelLayout.createParallelGroup(Alignment.BASELINE)
					.addComponent(numberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(ticketLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);
		// This starting divider position is replaced in initialize by the configured value, when
		// one is available.
		splitPane.setDividerLocation(600);
		splitPane.setDividerSize(3);
		splitPane.setLeftComponent(ticketItems);
		rightPanel.setOpaque(false);
		paymentGroup.add(countedRadio);
		countedRadio.setSelected(true);
		countedRadio.setText("counted"); // NOI18N
		paymentGroup.add(creditRadio);
		creditRadio.setText("credit"); // NOI18N
		// Overridden later by the fixed 120-pixel limits set in initialize.
		priceField.setMaximumSize(new Dimension(250, 32767));
		inventoryLookup.setOpaque(false);
		inventoryLookup.setCompact(true);
		itemsScroll.setOpaque(false);
		itemsTable.setOpaque(false);
		// The table becomes the scroll pane's viewport view, so rows beyond the visible height
		// scroll instead of enlarging the panel.
		itemsScroll.setViewportView(itemsTable);
		GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
		rightPanel.setLayout(rightPanelLayout);
		// The scroll pane spans the full width. Above it, one row holds the two radios, the search
		// field (preferred 25), the cash combo (110), the price combo and the extra-amount combo
		// (105), with the 475-wide inventory lookup on the next line; the trailing 0-to-max gap
		// takes any leftover width so these keep their sizes.
		rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(Alignment.LEADING)
			.addComponent(itemsScroll, Alignment.TRAILING)
			.addGroup(rightPanelLayout.createSequentialGroup()
				.addGroup(rightPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(rightPanelLayout.createSequentialGroup()
						.addComponent(countedRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(creditRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(searchField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(cashField, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(priceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(extraAmountField, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
					.addComponent(inventoryLookup, GroupLayout.PREFERRED_SIZE, 475, GroupLayout.PREFERRED_SIZE))
				.addGap(0, 0, Short.MAX_VALUE))
		);
		// Top to bottom: the control row centred on a common axis, the inventory lookup, then the
		// table scroll pane, which prefers 401 pixels and takes all remaining height.
		rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(Alignment.LEADING)
			.addGroup(rightPanelLayout.createSequentialGroup()
				.addGroup(rightPanelLayout.createParallelGroup(Alignment.CENTER)
					.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(countedRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(creditRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(cashField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(priceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(extraAmountField, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(inventoryLookup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(itemsScroll, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
				.addContainerGap())
		);
		// The right panel is attached only after its layout is complete, so the split pane
		// receives a fully built component.
		splitPane.setRightComponent(rightPanel);
		printPriceButton.setText("print price");
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The footer spans the full width. In the top row, the flexible gap after the 360-wide
		// client selector pushes the check box and action toolbar to the right edge. The split
		// pane has a minimum width of 0, so narrowing the window shrinks it instead of clipping
		// the top row.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addComponent(footerPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(observationBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(customerField, GroupLayout.PREFERRED_SIZE, 360, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(printPriceButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(actionBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(splitPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
				.addContainerGap())
		);
		// Vertically: the top row (observation bar 25 high, action bar 35 high, centred together),
		// then the split pane, then the footer at its preferred height, so only the split pane's
		// height changes when the window is resized.
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
					.addComponent(observationBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
					.addComponent(customerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(printPriceButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(actionBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(splitPane)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(footerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
	}

	/**
	 * Returns the centred footer label that initially reads ticket.
	 */
	@Override
	public JLabel getClientLabel() 
	{
		return ticketLabel;
	}

	/**
	 * Returns the radio button labelled counted, the initially selected member of paymentGroup.
	 */
	@Override
	public RadioButton getClientNameField() 
	{
		return countedRadio;
	}

	/**
	 * Returns the radio button labelled credit, in the same group as countedRadio.
	 */
	@Override
	public RadioButton getClientAddressField() 
	{
		return creditRadio;
	}

	@Override
	public JTable getDetailsTable() 
	{
		return itemsTable;
	}

	@Override
	public JLabel getCodeLabel() 
	{
		return numberLabel;
	}

	/**
	 * Returns the footer amount label created as an AmountLabel, which starts at 0.00.
	 */
	@Override
	public JLabel getUnitLabel() 
	{
		return totalLabel;
	}

	/**
	 * Returns the action toolbar button labelled payment.
	 */
	@Override
	public ActionButton2 getPriceField() 
	{
		return paymentButton;
	}

	@Override
	public JLabel getProductLabel() 
	{
		return ivaLabel;
	}

	@Override
	public JLabel getQuantityLabel() 
	{
		return iepsLabel;
	}

	@Override
	public CheckBox getCommentField() 
	{
		return printPriceButton;
	}

	@Override
	public JLabel getCreditLabel() 
	{
		return discountLabel;
	}

	/**
	 * Hands the client straight to the client selector in the top row.
	 */
	@Override
	public void setClient(Cliente client) 
	{
		customerField.setClient(client);
	}

	/**
	 * Returns the 110-pixel cash combo box in the right panel's control row.
	 */
	@Override
	public ComboBox getCreditField() 
	{
		return cashField;
	}

	@Override
	public ComboBox getTaxField()
	{
		return secondaryField;
	}

	@Override
	public ComboBox getDiscountField() 
	{
		return extraAmountField;
	}

	@Override
	public ComboBox getPaymentField() 
	{
		return amountField;
	}

	@Override
	public JLabel getAmountLabel() 
	{
		return hitchLabel;
	}

	/**
	 * Adds the detail to the item editor; any AppException it throws reaches the caller unchanged.
	 */
	@Override
	public void addDetail(com.fenvolio.bspos.sale.ui.detail.PaymentListener detail) throws AppException 
	{
		ticketItems.addDetail(detail);
	}

	/**
	 * Returns the first action toolbar button, the outstanding-balance button that initialize
	 * colours with Colors.highlight.
	 */
	@Override
	public ActionButton2 getAmountField() 
	{
		return balanceButton;
	}

	/**
	 * Not part of either interface; it asks the item editor to reload its items.
	 */
	public void reloadItems()
	{
		this.ticketItems.reloadItems();
	}

	/**
	 * Returns the price combo box whose size is fixed at 120 by 26 in initialize.
	 */
	@Override
	public ComboBox getChangeField() 
	{
		return priceField;
	}

	@Override
	public JLabel getChangeLabel() 
	{
		return cfdiUseLabel;
	}

	@Override
	public com.fenvolio.bspos.clientselect.ClientPanel getInfoPanel()
	{
		return customerField;
	}

	/**
	 * Returns the compact inventory lookup placed above the items table.
	 */
	@Override
	public com.fenvolio.bspos.m.productsearch.InventoryLookup getClientSelector()
	{
		return inventoryLookup;
	}

	/**
	 * Returns the action toolbar button labelled cancel.
	 */
	@Override
	public ActionButton2 getTotalField()
	{
		return cancelButton;
	}

	/**
	 * Returns the first button on the observation toolbar.
	 */
	@Override
	public ActionButton2 getSubtotalField() {
		return observationButton;
	}

	/**
	 * Returns the row-observation button, placed after the separator on the observation toolbar.
	 */
	@Override
	public ActionButton2 getCashField() {
		return rowObservationButton;
	}

	@Override
	public JTextField getSearchField() 
	{
		return searchField;
	}

	/**
	 * Returns the footer panel that holds the total and tax labels.
	 */
	@Override
	public JPanel getSearchPanel() {
		return footerPanel;
	}

	/**
	 * This layout has no component for this role and returns null, so callers must check for null
	 * before using the result; the same holds for the next two getters.
	 */
	@Override
	public JLabel getTaxLabel() {
		return null;
	}

	@Override
	public JLabel getDiscountLabel() {
		return null;
	}

	@Override
	public JLabel getPaymentLabel() {
		return null;
	}

	/**
	 * Returns the label whose initial text is expires.
	 */
	@Override
	public JLabel getStatusLabel() {
		return expiresLabel;
	}

	@Override
	public DateField getDateField() {
		return hitchField;
	}

	@Override
	public com.fenvolio.bspos.sale.ui.detail.PaymentHandler getSaleDetailsEditor() {
		return ticketItems;
	}

	/**
	 * Passes the refresh to the item editor; nothing else on the panel is redrawn here.
	 */
	@Override
	public void refresh() 
	{
		ticketItems.refresh();
	}

	/**
	 * Returns the action toolbar button labelled print.
	 */
	@Override
	public ActionButton2 getNoteField() {
		return printButton;
	}
}
