/*
 * Callback that ClientPanel invokes at the end of each refresh of its displayed client.
 */
package com.fenvolio.bspos.clientselect;

public interface ClientChangeListener {
    void notifyChanged();
}
