package com.fenvolio.propsbs.session;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ListaDePrecio;

/** Las listas de precios de la sesion ({@code Session.priceLists}). */
public class PriceListSelection {

    /** La lista con que vende la sesion: la de menudeo o, si no existe, la primera activa. */
    public ListaDePrecio getCurrent() throws AppException {
        // This class keeps no state, so each call asks ListaDePrecio again.
        return ListaDePrecio.getDefault();
    }
}
