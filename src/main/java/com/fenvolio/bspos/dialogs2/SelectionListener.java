/*
 * Callbacks the virtual keyboard makes into the selection dialog that owns it.
 */
package com.fenvolio.bspos.dialogs2;

public interface SelectionListener {
	public void onTextChanged(String text);
	public void onEnter();
	public void dispose();
}
