package com.fenvolio.propsbs.context;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.propsbs.persist.Producto;

import jakarta.persistence.EntityManager;

/**
 * Busqueda rapida de productos por nombre para el autocompletado del formulario de productos
 * ({@code AppContext.products}): los primeros productos cuyo nombre o codigo contiene el texto.
 */
public class ProductCatalog {

    /** Cuantas sugerencias se devuelven como maximo. */
    public static final int MAX_RESULTS = 20;

    /**
     * Los productos (activos o no, sin los del sistema) cuyo nombre o codigo contiene el texto, por nombre;
     * si la consulta falla lo anota en la bitacora y devuelve la lista vacia.
     */
    @SuppressWarnings("unchecked")
    public List<Producto> search(String text) {
        String key = text == null ? "" : text.trim();
        // Blank text returns nothing rather than every product.
        if (key.isEmpty()) {
            return new ArrayList<>();
        }
        // Spaces become wildcards, so the words must appear in order, with anything between them.
        // For example, "coca cola" becomes "%COCA%COLA%".
        String pattern = "%" + key.toUpperCase().replace(' ', '%') + "%";
        EntityManager em = null;
        try {
            // Each search opens its own EntityManager, which the finally block always closes.
            em = AppContext.persistence.getFactory().createEntityManager();
            return em.createNativeQuery("SELECT p.* FROM producto p WHERE p.de_sistema = false"
                    + " AND (UPPER(p.nombre) LIKE ?1 OR UPPER(p.clave) LIKE ?1) ORDER BY p.nombre", Producto.class)
                    .setParameter(1, pattern)
                    .setMaxResults(MAX_RESULTS)
                    .getResultList();
        } catch (RuntimeException ex) {
            // Query failures are not passed on to the caller, so an error and "no matches" both
            // show an empty list.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            return new ArrayList<>();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }
}
