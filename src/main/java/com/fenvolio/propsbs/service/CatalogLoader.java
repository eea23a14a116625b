package com.fenvolio.propsbs.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.CatSatUm;

/**
 * El catalogo SAT de unidades de medida ({@code cat_sat_um}) en memoria, para buscar en el sin ir a la
 * base de datos en cada tecla. Se carga una vez con {@link #run()} (se puede correr en otro hilo) y se
 * guarda en {@code AppContext.satUnitCatalog}.
 */
public class CatalogLoader implements Runnable {

    /**
     * The field is volatile so a list assigned on a loader thread is seen by the thread that reads
     * it.
     */
    private volatile List<CatalogEntry> entries;

    /** Lee el catalogo de la base de datos; si falla, lo anota en la bitacora y queda sin cargar. */
    @Override
    public void run() {
        try {
            List<CatalogEntry> loaded = new ArrayList<>();
            for (CatSatUm unit : CatSatUm.findAll()) {
                loaded.add(new CatalogEntry(unit.getCode(), unit.getDescription()));
            }
            // The list is unmodifiable because the same instance is shared with every caller.
            entries = Collections.unmodifiableList(loaded);
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, "cat_sat_um", ex);
        }
    }

    /** Las claves del catalogo, por clave; si aun no se carga (o la carga fallo) lo carga ahora. */
    public List<CatalogEntry> getEntries() {
        // The load may run here on the calling thread, for example before a background run has
        // finished.
        if (entries == null) {
            run();
        }
        return entries == null ? Collections.emptyList() : entries;
    }
}
