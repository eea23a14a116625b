/*
 * Edits one product's prices on one price list in a dialog. A combo box offers the price lists,
 * and six numeric fields show the amount, percentage and fixed price, plus the discount's from,
 * amount and percentage, taken from the product's ListaDePrecioDet for the chosen list. Selecting
 * a list reloads the fields through refreshFields. Deselecting a list first writes the current
 * field values to the list being left, so switching lists saves edits through
 * ProductPriceService.savePrices. The accept button writes the fields to the selected list and
 * hides the dialog with accepted set. Both write paths check pricesLoaded, which becomes true only
 * after a detail lookup completes without an exception.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.ProductPriceService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.LayoutStyle.ComponentPlacement;

public class ProductPriceDialog extends BaseDialog {

	/**
	 * Built from the shared AppContext instance; both write paths, deselection and accept, go
	 * through its savePrices.
	 */
	private final ProductPriceService calculator;
	/**
	 * When this is null, refreshFields returns at once, leaving the title, the placeholder texts
	 * and pricesLoaded untouched, so with the initial false flag nothing can ever be saved.
	 */
	private Producto product;
	/**
	 * True only while the fields hold the outcome of a ListaDePrecioDet.find that did not throw
	 * for the selected list; a failed lookup leaves it false so the blanked fields are never
	 * written over that list's stored prices.
	 */
	private boolean pricesLoaded = false;

	/**
	 * The order is required: setUp must fill the combo model before priceList can be selected. The
	 * selection is made last so its item events reach onPriceListChanged with every field built.
	 * If priceList differs from the list setUp selected, the deselect event writes the just-loaded
	 * values back to that first list, then the select event reloads the fields for priceList.
	 */
	public ProductPriceDialog(Producto product, ListaDePrecio priceList) {
		this.product = product;
		calculator = new ProductPriceService(AppContext.instance);
		setUp();
		priceListCombo.setSelectedItem(priceList);
	}

	/**
	 * Components are built and styled before any data is loaded, because refreshFields writes into
	 * them. After the lists are fetched, refreshFields loads the detail for whichever list the new
	 * model has selected; a DefaultComboBoxModel built from a non-empty array starts with its
	 * first element selected.
	 */
	private void setUp() {
		buildComponents();
		Basic.applyStyle(this.getComponents());
		setLocationRelativeTo(null);
		initDialog();
		pack();

		try {
			// The permission result is passed unchanged to findAll, which decides which lists the
			// combo offers.
			boolean requiresAuthorization = AppContext.instance.permissions
					.isGranted("price list, list that requires authorization");
			priceListCombo.setModel(new DefaultComboBoxModel(
					ListaDePrecio.findAll(requiresAuthorization)
							.toArray()));
		} catch (AppException ex) {
			// On failure the combo keeps the model it was built with, and refreshFields below
			// still runs with that model's current selection.
			ExMessage.show(rootPane, ex);
		}
		refreshFields();
	}

	/**
	 * Every component is created first, because the listeners and both GroupLayout definitions
	 * below refer to these fields.
	 */
	private void buildComponents() {
		priceListCombo = new ComboBox();
		amountLabel = new CaptionLabel2();
		percentageLabel = new CaptionLabel2();
		fixedPriceLabel = new CaptionLabel2();
		amountField = new NumericField();
		percentageField = new NumericField();
		fixedPriceField = new NumericField();
		discountPanel = new JPanel();
		discountAmountField = new NumericField();
		discountFromField = new NumericField();
		discountPercentageField = new NumericField();
		discountAmountLabel = new CaptionLabel2();
		fromLabel = new CaptionLabel2();
		discountPercentageLabel = new CaptionLabel2();
		toolBar = new JToolBar();
		acceptButton = new ActionButton();

		// 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing with the window button disposes the
		// dialog without calling save.
		setDefaultCloseOperation(2);

		// JComboBox fires DESELECTED for the old item before SELECTED for the new one, and
		// onPriceListChanged depends on that order to save the old list before the fields are
		// reloaded.
		priceListCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onPriceListChanged(evt);
			}
		});

		amountLabel.setText("amount:");

		percentageLabel.setText("percentage:");

		fixedPriceLabel.setText("fixed price:");

		// These placeholder texts only show while product is null; otherwise refreshFields clears
		// or fills every field.
		amountField.setText("numericFieldT1");

		percentageField.setText("numericFieldT2");

		fixedPriceField.setText("numericFieldT1");

		discountPanel.setBorder(BorderFactory.createTitledBorder("discount"));

		discountAmountField.setText("numericFieldT3");

		discountFromField.setText("numericFieldT2");

		discountPercentageField.setText("numericFieldT3");

		discountAmountLabel.setText("amount:");

		fromLabel.setText("from:");

		discountPercentageLabel.setText("percentage:");

		// Discount panel: a right-aligned label column, then a column of fields held at 143 pixels
		// wide, with one baseline-aligned row each for from, amount and percentage.
		GroupLayout discountPanelLayout = new GroupLayout(discountPanel);
		discountPanel.setLayout(discountPanelLayout);
		discountPanelLayout
				.setHorizontalGroup(discountPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								discountPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												discountPanelLayout
														.createParallelGroup(
																Alignment.TRAILING)
														.addComponent(
																fromLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountAmountLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountPercentageLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addGroup(
												discountPanelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																discountFromField,
																GroupLayout.PREFERRED_SIZE,
																143,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountAmountField,
																GroupLayout.PREFERRED_SIZE,
																143,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountPercentageField,
																GroupLayout.PREFERRED_SIZE,
																143,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
		discountPanelLayout
				.setVerticalGroup(discountPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								discountPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												discountPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																fromLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountFromField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addGroup(
												discountPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																discountAmountLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountAmountField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addGroup(
												discountPanelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																discountPercentageField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																discountPercentageLabel,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		toolBar.setRollover(true);

		acceptButton.setFocusable(false);
		// 0 is SwingConstants.CENTER and 3 is SwingConstants.BOTTOM, so the text is centred and
		// placed below any icon.
		acceptButton.setHorizontalTextPosition(0);
		acceptButton.setText("accept");
		acceptButton.setVerticalTextPosition(3);
		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAcceptClicked(evt);
			}
		});
		toolBar.add(acceptButton);

		// Main layout, top to bottom: the toolbar, pushed right by a stretchable gap and given 35
		// pixels of height; the combo at full width; three label and field rows indented by 12
		// pixels; then the discount panel.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												Alignment.LEADING)
												.addComponent(priceListCombo,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addGap(0, 0,
																		Short.MAX_VALUE)
																.addComponent(
																		toolBar,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addGroup(
																						layout.createSequentialGroup()
																								.addGap(12,
																										12,
																										12)
																								.addGroup(
																										layout.createParallelGroup(
																												Alignment.LEADING)
																												.addComponent(
																														amountLabel,
																														GroupLayout.Alignment.TRAILING,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE)
																												.addComponent(
																														percentageLabel,
																														GroupLayout.Alignment.TRAILING,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE)
																												.addComponent(
																														fixedPriceLabel,
																														GroupLayout.Alignment.TRAILING,
																														GroupLayout.PREFERRED_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.PREFERRED_SIZE))
																								.addPreferredGap(
																										ComponentPlacement.RELATED)
																								.addGroup(
																										layout.createParallelGroup(
																												Alignment.TRAILING,
																												false)
																												.addComponent(
																														percentageField,
																														GroupLayout.Alignment.LEADING,
																														GroupLayout.DEFAULT_SIZE,
																														153,
																														Short.MAX_VALUE)
																												.addComponent(
																														fixedPriceField,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														Short.MAX_VALUE)
																												.addComponent(
																														amountField,
																														GroupLayout.Alignment.LEADING,
																														GroupLayout.DEFAULT_SIZE,
																														GroupLayout.DEFAULT_SIZE,
																														Short.MAX_VALUE)))
																				.addComponent(
																						discountPanel,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE))
																.addGap(0, 0,
																		Short.MAX_VALUE)))
								.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(toolBar,
										GroupLayout.PREFERRED_SIZE, 35,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(priceListCombo,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(amountField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(amountLabel,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(
														percentageField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														percentageLabel,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(
														fixedPriceField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														fixedPriceLabel,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(discountPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		pack();
	}

	/**
	 * On SELECTED the fields are reloaded for the new list. On DESELECTED the fields still hold
	 * the old list's values, so they are written to evt.getItem(), the list losing the selection,
	 * before the SELECTED event replaces them.
	 */
	private void onPriceListChanged(ItemEvent evt) {

		if (evt.getStateChange() == ItemEvent.SELECTED) {
			refreshFields();
		} else {
			// store the edited values on the list being deselected
			if (!pricesLoaded) {
				// Skips the write when the last lookup failed or never ran, so blank fields cannot
				// replace that list's stored prices.
				return;
			}
			try {
				ListaDePrecio itemAt = (ListaDePrecio) evt.getItem();

				calculator.savePrices(amountField.getNumber(),
						percentageField.getNumber(), fixedPriceField.getNumber(),
						discountFromField.getNumber(), discountAmountField.getNumber(),
						discountPercentageField.getNumber(), product, itemAt);
			} catch (AppException ex) {
				// A failed save is only reported: the selection change still proceeds, and the
				// SELECTED event that follows reloads the fields, dropping the unsaved edits.
				ExMessage.show(rootPane, ex);
			}
		}
	}

	private void onAcceptClicked(ActionEvent evt) {
		save();
	}

	@Override
	protected String getDialogTitle() {
		// refreshFields calls setTitle with the product's description whenever a product is set.
		return Basic.i18n.translate("product price");
	}

	private ComboBox priceListCombo;
	private CaptionLabel2 amountLabel;
	private NumericField amountField;
	private CaptionLabel2 percentageLabel;
	private NumericField percentageField;
	private CaptionLabel2 fixedPriceLabel;
	private NumericField fixedPriceField;
	private JPanel discountPanel;
	private CaptionLabel2 fromLabel;
	private NumericField discountFromField;
	private CaptionLabel2 discountAmountLabel;
	private NumericField discountAmountField;
	private CaptionLabel2 discountPercentageLabel;
	private NumericField discountPercentageField;
	private ActionButton acceptButton;
	private JToolBar toolBar;

	/**
	 * Writes the six field values to the list now selected in the combo, then sets accepted and
	 * hides the dialog. An AppException from the service leaves the dialog open and accepted
	 * untouched, so the values can be corrected and accepted again.
	 */
	protected void save() {

		if (!pricesLoaded) {
			// While the last lookup failed, accept does nothing and the dialog stays open.
			return;
		}
		try {
			ListaDePrecio priceList = (ListaDePrecio) priceListCombo
					.getSelectedItem();

			calculator.savePrices(amountField.getNumber(),
					percentageField.getNumber(), fixedPriceField.getNumber(),
					discountFromField.getNumber(), discountAmountField.getNumber(),
					discountPercentageField.getNumber(), product, priceList);

			// Reached only after savePrices returns without throwing; setVisible(false) hides the
			// dialog without disposing it.
			accepted = true;
			setVisible(false);
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}
	}

	/**
	 * Looks up the ListaDePrecioDet for product and the selected list and copies its six values
	 * into the fields, or blanks all six when there is no detail or the lookup throws.
	 */
	private void refreshFields() {

		if (product == null) {
			return;
		}

		setTitle(product.getDescription());
		ListaDePrecioDet priceDet = null;
		// Reset before the lookup so that a failure leaves it false. It becomes true even when
		// find returns null, so a list with no detail row still accepts saves from the blank
		// fields.
		pricesLoaded = false;
		try {
			ListaDePrecio selectedItem = (ListaDePrecio) priceListCombo
					.getSelectedItem();
			priceDet = ListaDePrecioDet.find(product, selectedItem);
			pricesLoaded = true;
		} catch (AppException ex) {
			ExMessage.show(rootPane, ex);
		}

		// Null covers both a missing detail and a failed lookup; both cases blank every field with
		// empty text.
		if (priceDet == null) {
			amountField.setText("");
			percentageField.setText("");
			fixedPriceField.setText("");
			discountFromField.setText("");
			discountAmountField.setText("");
			discountPercentageField.setText("");
		} else {
			amountField.setNumber(priceDet.getAmount());
			percentageField.setNumber(priceDet.getPercentage());
			fixedPriceField.setNumber(priceDet.getFixedPrice());
			discountFromField.setNumber(priceDet.getDiscountFrom());
			discountAmountField.setNumber(priceDet.getDiscountAmount());
			discountPercentageField.setNumber(priceDet.getDiscountPercentage());
		}
	}

}
