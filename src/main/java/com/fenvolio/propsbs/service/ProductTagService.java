package com.fenvolio.propsbs.service;

import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoEtiqueta;

/** Cambia las etiquetas de un producto desde sus botones de etiqueta. */
public final class ProductTagService {

    private ProductTagService() {
    }

    /**
     * Alterna la etiqueta del producto: se la quita si la tiene asignada y se la asigna si no.
     *
     * @throws BusinessException si el producto aun no se guarda
     */
    public static void updateTag(Etiqueta tag, Producto product) throws AppException {
        if (tag == null) {
            return;
        }
        if (product == null || product.getId() == null) {
            throw new BusinessException("save the product first");
        }
        // Single-element array so the lambda can report whether anything was removed.
        boolean[] removed = new boolean[1];
        AppContext.persistence.execute(em -> {
            List<ProductoEtiqueta> assignments = TagService.findAssignments(em, tag, product);
            for (ProductoEtiqueta assignment : assignments) {
                em.remove(assignment);
            }
            // Every assignment of the tag is removed, duplicates included. The tag is added only
            // when there was none.
            removed[0] = !assignments.isEmpty();
        });
        if (!removed[0]) {
            // Runs only after the removal step has finished.
            TagService.addTag(tag, product);
        }
    }
}
