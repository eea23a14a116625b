package com.fenvolio.propsbs.service;

import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoEtiqueta;

import jakarta.persistence.EntityManager;

/** Asignacion de etiquetas a los productos (tabla {@code producto_etiqueta}). */
public final class TagService {

    private TagService() {
    }

    /**
     * Asigna la etiqueta al producto; si ya la tiene no hace nada. El producto debe estar guardado.
     *
     * @throws BusinessException si el producto aun no se guarda
     */
    public static void addTag(Etiqueta tag, Producto product) throws AppException {
        // A missing tag is ignored rather than reported.
        if (tag == null) {
            return;
        }
        // The product must already be stored, since the assignment refers to it by id.
        if (product == null || product.getId() == null) {
            throw new BusinessException("save the product first");
        }
        AppContext.persistence.execute(em -> {
            // This is checked in the same transaction as the insert, so calling addTag twice
            // leaves one assignment.
            if (!findAssignments(em, tag, product).isEmpty()) {
                return;
            }
            ProductoEtiqueta assignment = new ProductoEtiqueta();
            assignment.setProduct(em.find(Producto.class, product.getId()));
            assignment.setTag(em.find(Etiqueta.class, tag.getId()));
            em.persist(assignment);
        });
    }

    /** Las asignaciones de la etiqueta al producto, leidas en la transaccion. */
    static List<ProductoEtiqueta> findAssignments(EntityManager em, Etiqueta tag, Producto product) {
        // Matching is by ids, so detached copies of the product and tag work.
        return em.createQuery("SELECT pe FROM ProductoEtiqueta pe WHERE pe.producto.id = ?1 AND pe.etiqueta.id = ?2",
                ProductoEtiqueta.class)
                .setParameter(1, product.getId())
                .setParameter(2, tag.getId())
                .getResultList();
    }
}
