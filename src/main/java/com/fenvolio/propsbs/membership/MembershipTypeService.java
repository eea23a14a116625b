package com.fenvolio.propsbs.membership;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.MembresiaTipo;

/** Alta y cambio de los tipos de membresia. */
public final class MembershipTypeService {

    private MembershipTypeService() {
    }

    /**
     * Guarda un tipo de membresia: uno nuevo si {@code membership} es null, o los cambios del existente.
     *
     * @param type clave del tipo: "monthly", "weekly", "daily", "annual" o "by visit"
     * @param visits visitas que incluye (tipo "by visit")
     * @param days dias de vigencia (tipo "by visit")
     * @return el tipo de membresia guardado
     */
    public static MembresiaTipo save(String name, boolean active, String type, BigDecimal price, Integer visits,
            Integer days, MembresiaTipo membership) throws AppException {
        // Only the name is checked; the price, visits and days are stored as given, nulls
        // included.
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessException("need fill required fields");
        }
        MembresiaTipo[] saved = new MembresiaTipo[1];
        AppContext.persistence.execute(em -> {
            // With no type a new entity is persisted. Otherwise merge returns the managed copy,
            // which receives the changes.
            MembresiaTipo target = membership == null ? new MembresiaTipo() : em.merge(membership);
            target.setNombre(name.trim());
            target.setActivo(active);
            target.setTipo(type);
            target.setPrecio(price);
            target.setVisitas(visits);
            target.setDiasVigencia(days);
            if (membership == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }
}
