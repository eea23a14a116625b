/*
 * Exposes the sale window's widgets to the code that drives them. These include labels and combo
 * boxes for credit, tax, discount, payment and change; action buttons for price, total, amount,
 * subtotal, cash and note; the details table, search field, search panel and date field; the
 * client controls; and the detail editor. Besides the getters, setClient takes a Cliente and
 * addDetail registers a PaymentListener and may throw AppException. The default methods are second
 * names that forward to these members and return the very same objects, so an implementation
 * supplies only the abstract ones.
 */
package com.fenvolio.bspos.sale;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.sale.ui.detail.PaymentHandler;
import com.fenvolio.bspos.sale.ui.detail.PaymentListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.RadioButton;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public interface SaleDialogView {
	public JLabel getClientLabel();
	public void setClient( Cliente cliente );
	public RadioButton getClientNameField();
	public RadioButton getClientAddressField();
	public ClientPanel getInfoPanel();
	public InventoryLookup getClientSelector();
	public JTable getDetailsTable();
	public JLabel getCodeLabel();
	public JLabel getProductLabel();
	public JLabel getQuantityLabel();
	public JLabel getUnitLabel();
	public ActionButton2 getPriceField();
	public ActionButton2 getTotalField();
	public CheckBox getCommentField();
	public JLabel getCreditLabel();
	public ComboBox getCreditField();
	public JLabel getTaxLabel();
	public ComboBox getTaxField();
	public JLabel getDiscountLabel();
	public ComboBox getDiscountField();
	public JLabel getPaymentLabel();
	public ComboBox getPaymentField();
	public JLabel getAmountLabel();
	public ActionButton2 getAmountField();
	public JLabel getChangeLabel();
	public ComboBox getChangeField();
	/**
	 * setPaymentListener forwards here, so both names register the listener the same way and raise
	 * the same AppException.
	 */
	public void addDetail( PaymentListener paymentListener ) throws AppException;
	public ActionButton2 getSubtotalField();
	public ActionButton2 getCashField();
	public JTextField getSearchField();
	public JPanel getSearchPanel();
	public JLabel getStatusLabel();
	public DateField getDateField();
	public PaymentHandler getSaleDetailsEditor();
	public ActionButton2 getNoteField();

	/** Alias de getClientSelector(): el buscador de productos. */
	default InventoryLookup getSearcher() { return getClientSelector(); }
	/** Alias de getPriceField(): el boton de pagar. */
	default ActionButton2 getPayButton() { return getPriceField(); }
	/** Alias de getCashField(): el boton de la observacion del renglon. */
	default ActionButton2 getRowObservationButton() { return getCashField(); }
	/** Alias de getInfoPanel(): el panel del cliente. */
	default ClientPanel getOptionsPanel() { return getInfoPanel(); }
	/** Alias de addDetail(PaymentListener). */
	default void setPaymentListener( PaymentListener paymentListener ) throws AppException { addDetail( paymentListener ); }
}
