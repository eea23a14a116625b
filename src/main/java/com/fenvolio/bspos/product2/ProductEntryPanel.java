/*
 * Abstract panel that captures one product by code, optionally with a quantity, and reports to a
 * single ProductEntryListener. Enter in the code field runs onCodeEntered. It tries the subclass's
 * findProduct first; when that finds nothing and search is enabled, it tries a weight barcode, an
 * id-prefixed code, or a lookup dialog from createSearchDialog. A chosen product passes through
 * showSelectedProduct and afterProductSelected, which focus quantity and fire onProductChanged.
 * Enter in the quantity field runs confirm, which validates and fires onProductConfirmed. The
 * listener must be set before any product is chosen or confirmed, because these calls use it
 * without a null check.
 */
package com.fenvolio.bspos.product2;

import com.fenvolio.bspos.product.ProductPanel2;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.service.WeightBarcode;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DecimalField;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.document.CodeDocument;
import com.fenvolio.propsui.lookup.LookupDialog;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

public abstract class ProductEntryPanel extends JPanel {
	protected ListaDePrecio priceList;
	/**
	 * The product currently shown. Code entry, search, catalog pick and selectProduct set it;
	 * showSelectedProduct clears it for an inactive product and clear clears it, while clearFields
	 * and reset keep it.
	 */
	protected Producto selectedProduct;
	
	/**
	 * Only one listener is kept; every setter and alias replaces the previous one.
	 */
	private ProductEntryListener listener;
	/**
	 * Mirror the visibility of the add button and the quantity widgets; quantityVisible also
	 * decides whether confirm does anything.
	 */
	private boolean addButtonVisible; 
	private boolean quantityVisible;
	/**
	 * When true, a successful confirm empties the code and quantity fields for the next entry.
	 */
	private boolean clearAfterConfirm = true;
	/**
	 * When false, an unknown code skips the weight barcode, id and search handling and falls to
	 * the else branch. That branch empties the code and description, focuses quantity and fires
	 * onProductChanged with no product selected.
	 */
	private boolean searchEnabled = true;

	// Prefix of an entered code that carries an id instead of a product code
	private static final String ID_PREFIX = "#V#:";
	private ActionButton2 addButton;
	protected TextField codeField;
	protected InfoLabel descriptionLabel;
	protected DecimalField quantityField;
	private CaptionLabel2 quantityLabel;

	public ProductEntryPanel() {
		initialize();
	}

	private void initialize() {
		//$hide>>$
		createComponents();
		//$hide<<$
		codeField.setName("NOT ENTER ACTION");
		quantityField.setName("NOT ENTER ACTION");
		
		// Hidden at start to match addButtonVisible and quantityVisible, which both default to
		// false.
		addButton.setVisible(false);
		quantityLabel.setVisible(false);
		quantityField.setVisible(false);
		
		codeField.setDocument(new CodeDocument());
		
		// Alt+A works anywhere in the focused window, but pickProduct returns at once unless the
		// add button is visible.
		registerKeyboardAction(event -> pickProduct(), KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK), WHEN_IN_FOCUSED_WINDOW);
		
		// F3 opens the search dialog with empty text, and only while the code field has focus.
		KeyStroke keyStroke = KeyStroke.getKeyStroke("F3");
		AbstractAction searchAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					searchProduct("", priceList);
				} catch (BusinessException ex) {
					ExMessage.show(ProductEntryPanel.this, ex);
				}
			}
		};
		String actionKey = "search";
		codeField.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, actionKey);
		codeField.getActionMap().put(actionKey, searchAction);
	
		codeField.addFocusListener(new FocusAdapter() {
			// Selecting on focus lets a newly typed code replace the previous one.
			public void focusGained(FocusEvent e) {
				codeField.selectAll();
			}
		});
		
		codeField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					onCodeEntered();
				}
			}
		});
		
		// Enter in the quantity field confirms, which does nothing unless quantity is visible.
		quantityField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					confirm();
				}
			}
		});
	}

	//$hide>>$
	/**This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void createComponents() {

		codeField = new TextField();
		addButton = new ActionButton2();
		quantityLabel = new CaptionLabel2();
		descriptionLabel = new InfoLabel();
		quantityField = new DecimalField();

		addButton.setText("+");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAddClicked(evt);
			}
		});

		quantityLabel.setText("quantity:");

		descriptionLabel.setText("...");

		quantityField.setText("decimalNumericFieldC1");

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(addButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(codeField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(quantityField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(descriptionLabel, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(codeField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(addButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				.addComponent(quantityField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
		);
	}
	//$hide<<$
	private void onAddClicked(ActionEvent evt) {
		pickProduct();
	}
	
	protected void onCodeEntered() {
		try {
			String text = codeField.getText();
			// The subclass lookup is tried first, so a code it finds is never treated as a weight
			// barcode or an id code.
			selectedProduct = findProduct(text);
			if ((selectedProduct == null) && (searchEnabled)) {
				// Weight barcode handling runs only when the setting is on and the text is
				// recognized as one; otherwise the id prefix and then the search dialog are tried.
				if (!AppContext.current.settings.isWeightBarcodeEnabled() || !DataService.isWeightBarcode(text)) {
					if (text.startsWith(ID_PREFIX)) {
						// The fields are cleared before the listener gets the id, and the method
						// returns without setting a product.
						clearFields();
						// The prefix ends in a colon, so for "#V#:15" split gives "#V#" and "15"
						// and the id is 15. A non-numeric tail throws NumberFormatException, which
						// is not an AppException, so the catch below does not handle it.
						Integer id = Integer.parseInt(text.split(":")[1]);
						listener.onIdEntered(id);
						return;

					} else {
						searchProduct(text, priceList);
					}
				} else {
					WeightBarcode wobl = DataService.parseWeightBarcode(text);
					// The product is looked up by the code carried inside the barcode, and the
					// barcode's quantity fills the quantity field.
					selectedProduct = findProduct(wobl.code);
					if (selectedProduct == null) {
						JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("code does not exist"));
						return;
					}
					quantityField.setText(wobl.quantity.toString());
					showSelectedProduct();
					// This path confirms straight away without afterProductSelected, so
					// onProductChanged is not fired. If quantity is hidden, confirm returns at
					// once and the product just stays shown.
					confirm();
					return;
				}
			} else {
				// Reached for a found product, and also when search is disabled and nothing was
				// found.
				showSelectedProduct();
				afterProductSelected();
			}				

		} catch (AppException ex) {
			ExMessage.show(this, ex);
		}
	}	
	
	/**
	 * The checks run in order. A missing product sends focus to the code field; an empty quantity,
	 * or a decimal point for a non-divisible product, sends focus to the quantity field. Only when
	 * all pass is the listener told.
	 */
	protected final void confirm() {
		if (!quantityVisible) return;
		
		if (selectedProduct == null)	{
			JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("select product"));
			focusCode();
			return;
		}
		if (quantityField.isEmpty()) {
			JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("entry quantity"));
			focusQuantity();
			return;
		}
		// The check is on the typed text, so for a non-divisible product "2" passes while "2.5"
		// and even "2.0" are refused.
		if (!selectedProduct.isDivisible() && quantityField.getText().contains(".")) {
			JOptionPane.showMessageDialog(null, Message.INSTANCE.translate("this product cannot be divided"));
			focusQuantity();
			return;
		}
		listener.onProductConfirmed();
		// clearFields keeps selectedProduct, so the listener can still read the product during and
		// after onProductConfirmed.
		if (clearAfterConfirm)
			clearFields();
	}
	
	public Producto getSelectedProduct() {
		return selectedProduct;
	}

	/** Alias de {@link #getSelectedProduct()}. */
	public Producto getProduct() {
		return selectedProduct;
	}

	/** Limpia la captura para el siguiente producto; el producto elegido se conserva. */
	public void reset() {
		clearFields();
	}

	/** Alias de {@link #getSelectedProduct()}. */
	public Producto getSelected() {
		return selectedProduct;
	}

	/** Suelta el producto elegido y limpia la captura para el siguiente producto. */
	public void clear() {
		selectedProduct = null;
		descriptionLabel.setText("");
		descriptionLabel.setToolTipText(null);
		clearFields();
	}

	/** Deja el panel listo para capturar otro producto (como {@link #clear()}). */
	public void refresh() {
		clear();
	}
	
	public BigDecimal getQuantity()	{
		return quantityField.getValue();
	}
	
	public void focusCode() {
		// Selecting before focusing lets the next typed code replace the old one.
		codeField.selectAll();
		codeField.requestFocusInWindow();
	}		

	public void focusQuantity() {
		quantityField.requestFocusInWindow();
	}
	
	public void setListener(ProductEntryListener lsn) {
		listener = lsn;
	}

	/** Alias de {@link #setListener(ProductEntryListener)}. */
	public void addListener(ProductEntryListener lsn) {
		// Replaces the listener rather than adding another one.
		setListener(lsn);
	}

	/** Alias de {@link #setListener(ProductEntryListener)}. */
	public void setEntryListener(ProductEntryListener lsn) {
		setListener(lsn);
	}

	/** Alias de {@link #setListener(ProductEntryListener)}. */
	public void setProductListener(ProductEntryListener lsn) {
		setListener(lsn);
	}

	/** Alias de {@link #setListener(ProductEntryListener)}. */
	public void addProductListener(ProductEntryListener lsn) {
		// Replaces the listener rather than adding another one.
		setListener(lsn);
	}

	/** Alias de {@link #setPriceList(ListaDePrecio)}. */
	public void setProductSource(ListaDePrecio ld) {
		setPriceList(ld);
	}

	/** El id del producto elegido, o null. */
	public Integer getProductId() {
		return selectedProduct == null ? null : selectedProduct.getId();
	}

	/** Alias de {@link #focusCode()}. */
	public void focusInput() {
		focusCode();
	}

	/** Alias de {@link #reset()}: limpia la captura para el siguiente producto. */
	public void resetInput() {
		reset();
	}
	
	protected abstract LookupDialog createSearchDialog(String text, ListaDePrecio priceList);
	
	protected void searchProduct(String text, ListaDePrecio priceList) throws BusinessException {
		// Reading the selection right after setVisible relies on the dialog blocking until it is
		// closed. Closing it without a choice leaves selectedProduct and the fields unchanged.
		LookupDialog dialog = createSearchDialog(text, priceList);
		dialog.setVisible(true);
		if (dialog.getSelectedItem() != null) {
			selectedProduct = (Producto)dialog.getSelectedItem();
			showSelectedProduct();
			afterProductSelected();
		}
	}
	
	public void clearFields()	{
		// Only the text fields are emptied; selectedProduct and the description stay, which is how
		// reset differs from clear.
		codeField.setText("");
		quantityField.setText("");
		focusCode();
	}

	public boolean isAddButtonVisible() {
		return addButtonVisible;
	}

	public void setAddButtonVisible(boolean addButtonVisible) {
		// The flag and the component are set together; pickProduct checks the component, while
		// isAddButtonVisible returns the flag.
		addButton.setVisible(addButtonVisible);
		this.addButtonVisible = addButtonVisible;
	}

	public boolean isQuantityVisible() {
		return quantityVisible;
	}

	public void setQuantityVisible(boolean quantityVisible) {
		// confirm checks this flag, so hiding the fields also stops confirmation on every path,
		// weight barcodes included.
		quantityLabel.setVisible(quantityVisible);
		quantityField.setVisible(quantityVisible);
		this.quantityVisible = quantityVisible;
	}

	/** Alias de {@link #setQuantityVisible(boolean)}: con la cantidad, el producto se agrega al confirmarla. */
	public void setQuantityEnabled(boolean quantityEnabled) {
		setQuantityVisible(quantityEnabled);
	}

	protected void showSelectedProduct() throws BusinessException {
		if (selectedProduct != null) {
			// An inactive product is dropped before the exception, so a failed display never
			// leaves it selected.
			if (!selectedProduct.isActive()) {
				selectedProduct = null;
				throw new BusinessException("this code is not active");
			}
			codeField.setText(selectedProduct.getCode());
			selectedProduct.getName();
			String productName;
			
			// The extended-name setting chooses which name is shown. The tooltip repeats the code
			// and name in an HTML paragraph 400 wide, so long names wrap.
			if (AppContext.current.settings.isExtendedNameEnabled()) {
				productName = selectedProduct.getExtendedName(AppContext.current.settings);
			} else {
				productName = selectedProduct.getName();
			}
			descriptionLabel.setText(productName);
			descriptionLabel.setToolTipText("<html><p width=\"400\">"
					+ selectedProduct.getCode() + " " + productName + "</p></html>");
		} else {
			// With no product, the code field and description are emptied, but the tooltip keeps
			// its last text.
			codeField.setText("");
			descriptionLabel.setText("");
		}
	}

	protected void afterProductSelected() {
		// Focus moves to quantity before the listener runs, so a listener that moves focus itself
		// has the last word.
		focusQuantity();
		listener.onProductChanged();
	}

	protected abstract Producto findProduct(String text) throws AppException;
	
	public TextField getCodeField() {
		return codeField;
	}

	public NumericField getQuantityField() {
		return quantityField;
	}
	
	private void pickProduct() {
		// Also guards the Alt+A shortcut, which does not go through the button.
		if (!addButton.isVisible()) return;
		ProductPanel2 catalog = new ProductPanel2();
        catalog.setVisible(true);
		// Read after setVisible returns, so the catalog must block until closed; a null choice
		// leaves the current product in place.
		Object selectedObject = catalog.getSelectedObject();
		if (selectedObject != null) {
			try {
				selectProduct((Producto)selectedObject);
			} catch (BusinessException ex) {
				ExMessage.show(this, ex);
			}
		}
	}
	
	public void selectProduct(Producto product) throws BusinessException {
		// Runs the same display and notify steps as code entry; an inactive product throws and
		// leaves nothing selected.
		selectedProduct = product;
		showSelectedProduct();
		afterProductSelected();
	}

	public boolean isClearAfterConfirm() {
		return clearAfterConfirm;
	}
	
	public void setClearAfterConfirm(boolean flag) {
		this.clearAfterConfirm = flag;
	}

	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	public void setSearchEnabled(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}

	public void setPriceList(ListaDePrecio ld)	{
		// Used only when the search dialog opens, from Enter on an unknown code or from F3.
		priceList = ld;
	}

	/** Alias de {@link #setListener(ProductEntryListener)}. */
	public void setProductEntryListener(ProductEntryListener lsn) {
		setListener(lsn);
	}

	/** Alias de {@link #setQuantityVisible(boolean)}: el Enter de la cantidad confirma el producto. */
	public void setConfirmOnEnter(boolean confirmOnEnter) {
		setQuantityVisible(confirmOnEnter);
	}

	/** Alias de {@link #setQuantityVisible(boolean)}: la opcion de captura de las ventanas de venta. */
	public void setOption(boolean option) {
		setQuantityVisible(option);
    }

	/** Alias de {@link #setQuantityVisible(boolean)}: la opcion de captura de las ventanas de venta ("search option"). */
	public void setSearchOption(boolean option) {
		setQuantityVisible(option);
	}

	/** Alias de {@link #setSearchOption(boolean)}. */
	public void setSearchFields(boolean option) {
		setSearchOption(option);
	}

	/** La existencia que muestra la busqueda es la de la sucursal de la sesion, la del almacen dado. */
	public void setWarehouse(Almacen warehouse) {
	}

	public void setSearchVisible(boolean searchVisible) {
		// Sets searchEnabled only; no component is hidden or shown.
		setSearchEnabled(searchVisible);
	}

	/** Alias de {@link #getCodeField()}. */
	public TextField getCodeComponent() {
		return codeField;
	}

	/** Alias de {@link #getQuantityField()}. */
	public NumericField getQuantityComponent() {
		return quantityField;
	}

	/** Alias de {@link #focusCode()}. */
	public void activate() {
		focusCode();
	}

	/** Alias de {@link #setQuantityVisible(boolean)}. */
	public void setShowQuantity(boolean showQuantity) {
		setQuantityVisible(showQuantity);
	}

	/** Alias de {@link #getCodeField()}. */
	public TextField getProductField() {
		return getCodeField();
	}

	/** Alias de {@link #getCodeField()}. */
	public TextField getInputField() {
		return getCodeField();
	}

	/** Alias de {@link #setQuantityVisible(boolean)}: sin detalles, solo el producto. */
	public void setShowDetails(boolean showDetails) {
		setQuantityVisible(showDetails);
	}

	/** Alias de {@link #selectProduct(Producto)}. */
	public void setProduct(Producto product) throws BusinessException {
		selectProduct(product);
	}

	/** Captura de renglones de una orden: con cantidad, que se confirma con Enter. */
	public void setOrderMode(boolean orderMode) {
		setQuantityVisible(orderMode);
	}
}
