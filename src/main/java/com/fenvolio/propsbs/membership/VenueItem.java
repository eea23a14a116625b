package com.fenvolio.propsbs.membership;

import com.fenvolio.propsbs.persist.MembresiaTipoRecinto;
import com.fenvolio.propsbs.persist.Recinto;

/** Un recinto con su relacion con un tipo de membresia (null si la membresia no da acceso a el). */
public class VenueItem {

    private final Recinto venue;
    /**
     * Mutable, so the caller can record the result of add or remove; null means the membership
     * gives no access.
     */
    private MembresiaTipoRecinto relation;

    public VenueItem(Recinto venue, MembresiaTipoRecinto relation) {
        this.venue = venue;
        this.relation = relation;
    }

    public Recinto getVenue() {
        return venue;
    }

    /**
     * The venue must not be null.
     */
    public String getName() {
        return venue.getName();
    }

    public MembresiaTipoRecinto getRelation() {
        return relation;
    }

    public void setRelation(MembresiaTipoRecinto relation) {
        this.relation = relation;
    }
}
