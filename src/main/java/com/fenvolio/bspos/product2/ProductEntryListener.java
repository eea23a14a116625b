package com.fenvolio.bspos.product2;

public interface ProductEntryListener {
	public void onProductChanged();
	public void onProductConfirmed();
	public void onIdEntered(Integer id);
}
