/*
 * Callback that LookupPanel fires after each display refresh.
 */
package com.fenvolio.bspos.currency2;

public interface LookupListener {
	public void onChanged(); 
}
