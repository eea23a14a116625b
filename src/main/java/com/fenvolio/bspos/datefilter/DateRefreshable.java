package com.fenvolio.bspos.datefilter;

/** Pantalla que vuelve a cargar sus datos cuando cambia la fecha de su {@link DateSelector}. */
public interface DateRefreshable {

    /**
     * Called every time the DateSelector's date field changes.
     */
    void refresh();
}
