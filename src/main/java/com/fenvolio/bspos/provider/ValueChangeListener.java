/*
 * ProviderField calls onValueChanged, with no arguments, after every refreshDisplay.
 */
package com.fenvolio.bspos.provider;

public interface ValueChangeListener
{
    public void onValueChanged();
}
