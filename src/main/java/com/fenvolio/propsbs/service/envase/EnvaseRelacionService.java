package com.fenvolio.propsbs.service.envase;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.persist.Producto;

/** Alta, cambio y baja de las relaciones producto - envase (envase_relacion). */
public final class EnvaseRelacionService {

    private EnvaseRelacionService() {
    }

    /**
     * Guarda una relacion: una nueva si {@code relation} es null, o los cambios de la existente.
     *
     * @param product producto que se vende
     * @param container producto que sirve de envase
     * @param ask preguntar por el envase al vender
     * @param automatic agregar el envase automaticamente al vender
     * @param tare peso del envase (null: cero)
     * @param countedByBox la venta pide el numero de cajas
     * @return la relacion guardada
     */
    public static EnvaseRelacion save(Producto product, Producto container, boolean ask, boolean automatic,
            BigDecimal tare, boolean countedByBox, EnvaseRelacion relation) throws AppException {
        EnvaseRelacion[] saved = new EnvaseRelacion[1];
        AppContext.persistence.execute(em -> {
            // An existing relation is merged; the changes go on the managed copy, which is the one
            // returned.
            EnvaseRelacion target = relation == null ? new EnvaseRelacion() : em.merge(relation);
            // Product and container are read again by id, so only their ids are used.
            target.setProducto(em.find(Producto.class, product.getId()));
            target.setEnvase(em.find(Producto.class, container.getId()));
            target.setPreguntar(ask);
            target.setAutomatico(automatic);
            target.setTara(tare == null ? BigDecimal.ZERO : tare);
            target.setCountedByBox(countedByBox);
            // Only a new relation is persisted; a merged one is already managed.
            if (relation == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** Borra una relacion; si ya no existe no hace nada. */
    public static void delete(EnvaseRelacion relation) throws AppException {
        AppContext.persistence.execute(em -> {
            // Read by id in the transaction, so a relation already deleted is simply skipped.
            EnvaseRelacion found = em.find(EnvaseRelacion.class, relation.getId());
            if (found != null) {
                em.remove(found);
            }
        });
    }
}
