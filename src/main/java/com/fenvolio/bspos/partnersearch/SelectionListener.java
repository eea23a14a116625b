/*
 * Callback that SocioField invokes after each refresh of its selected Socio.
 */
package com.fenvolio.bspos.partnersearch;

public interface SelectionListener {
    void onSelectionChanged();
}
