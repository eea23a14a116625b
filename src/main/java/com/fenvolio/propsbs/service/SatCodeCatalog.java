package com.fenvolio.propsbs.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.CatSatProducto;

/**
 * El catalogo SAT de productos y servicios ({@code cat_sat_producto}) en memoria, para filtrarlo en la
 * busqueda de claves SAT sin ir a la base de datos en cada tecla. Se carga una vez con {@link #run()}
 * (se puede correr en otro hilo) y se guarda en {@code AppContext.satCodeCatalog}.
 */
public class SatCodeCatalog implements Runnable {

    /**
     * The field is volatile so that a list published by run() on another thread is seen by
     * getItems(). The list is replaced whole and never changed.
     */
    private volatile List<SatCodeSelection> items;

    /** Lee el catalogo de la base de datos; si falla, lo anota en la bitacora y queda sin cargar. */
    @Override
    public void run() {
        try {
            List<SatCodeSelection> loaded = new ArrayList<>();
            for (CatSatProducto code : CatSatProducto.findAll()) {
                loaded.add(new SatCodeSelection(code.getCode(), code.getDescription()));
            }
            items = Collections.unmodifiableList(loaded);
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, "cat_sat_producto", ex);
        }
    }

    /** Las claves del catalogo, por clave; si aun no se carga (o la carga fallo) lo carga ahora. */
    public List<SatCodeSelection> getItems() {
        if (items == null) {
            // This load runs on the caller's thread and can overlap one running elsewhere. Each
            // builds its own list, and the last to finish wins.
            run();
        }
        return items == null ? Collections.emptyList() : items;
    }
}
