/*
 * Callbacks a ProductEntryPanel fires when a product is chosen, when its quantity is confirmed, or
 * when an id code is entered.
 */
package com.fenvolio.bspos.product2;

public interface ProductEntryListener {
	public void onProductChanged();
	public void onProductConfirmed();
	public void onIdEntered(Integer id);
	/** Alias de onIdEntered (purchase3.PurchaseFrame). */
	default void onProductSelected(Integer id) { onIdEntered(id); }
}
