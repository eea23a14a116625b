package com.fenvolio.propsbs.membership;

import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.DataException;
import com.fenvolio.propsbs.persist.MembresiaTipo;
import com.fenvolio.propsbs.persist.MembresiaTipoRecinto;
import com.fenvolio.propsbs.persist.Recinto;
import com.fenvolio.propsbs.session.Session;

/** Recintos a los que da acceso un tipo de membresia: agregar y quitar la relacion. */
public final class MembershipVenueService {

    private MembershipVenueService() {
    }

    /**
     * Da acceso al recinto con el tipo de membresia (si ya lo daba, deja la relacion existente).
     *
     * @param session la sesion que hace el cambio (la relacion no guarda quien la hizo)
     * @return el recinto con su relacion guardada
     */
    public static VenueItem add(MembresiaTipo membership, VenueItem venue, Session session) throws AppException {
        // An unsaved type fails before any query is run.
        if (membership == null || membership.getId() == null) {
            throw new DataException("membership type not saved");
        }
        MembresiaTipoRecinto[] saved = new MembresiaTipoRecinto[1];
        AppContext.persistence.execute(em -> {
            // Looking up by both ids keeps a second relation for the same pair from being created;
            // the first match is returned.
            List<MembresiaTipoRecinto> existing = em.createQuery(
                    "SELECT r FROM MembresiaTipoRecinto r WHERE r.membresiaTipo.id = ?1 AND r.recinto.id = ?2",
                    MembresiaTipoRecinto.class)
                    .setParameter(1, membership.getId())
                    .setParameter(2, venue.getVenue().getId())
                    .getResultList();
            if (!existing.isEmpty()) {
                saved[0] = existing.get(0);
                return;
            }
            MembresiaTipoRecinto relation = new MembresiaTipoRecinto();
            // Both ends are found again by id so the relation points at managed instances.
            relation.setMembresiaTipo(em.find(MembresiaTipo.class, membership.getId()));
            relation.setRecinto(em.find(Recinto.class, venue.getVenue().getId()));
            em.persist(relation);
            saved[0] = relation;
        });
        // A new item is returned; the given venue item is left unchanged.
        return new VenueItem(venue.getVenue(), saved[0]);
    }

    /** Quita el acceso al recinto: borra su relacion con el tipo de membresia, si la tiene. */
    public static void remove(VenueItem venue) throws AppException {
        MembresiaTipoRecinto relation = venue.getRelation();
        // Nothing to delete when the venue is not linked or the relation was never saved.
        if (relation == null || relation.getId() == null) {
            return;
        }
        AppContext.persistence.execute(em -> {
            MembresiaTipoRecinto stored = em.find(MembresiaTipoRecinto.class, relation.getId());
            // A relation already deleted elsewhere is skipped rather than failing.
            if (stored != null) {
                em.remove(stored);
            }
        });
    }
}
