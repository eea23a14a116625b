/*
 * Maps the link table that records which venues (Recinto rows) a membership type grants access to,
 * one row per pair. Besides its two many-to-one references, it offers listVenues. That method
 * joins the active venues with these rows in memory and builds one VenueItem per active venue,
 * paired with its link row or with null.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.membership.VenueItem;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Recinto al que da acceso un tipo de membresia. */
@Entity
@Table(name = "membresia_tipo_recinto")
public class MembresiaTipoRecinto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "membresia_tipo_id")
    private MembresiaTipo membresiaTipo;

    @ManyToOne
    @JoinColumn(name = "recinto_id")
    private Recinto recinto;

    public Integer getId() {
        return id;
    }

    public void setMembresiaTipo(MembresiaTipo membresiaTipo) {
        this.membresiaTipo = membresiaTipo;
    }

    public void setRecinto(Recinto recinto) {
        this.recinto = recinto;
    }

    /**
     * Los recintos activos, cada uno con su relacion con el tipo de membresia (null si la
     * membresia no da acceso a el); para un tipo aun sin guardar, todos sin relacion.
     */
    public static List<VenueItem> listVenues(MembresiaTipo membership) throws AppException {
        // Keyed by venue id, so each active venue finds its link row in one lookup. If two rows
        // pointed at the same venue, the one the query returned later would replace the earlier
        // one.
        Map<Integer, MembresiaTipoRecinto> related = new HashMap<>();
        // A type that is not saved has no id to query by, so the map stays empty and every venue
        // is paired with null.
        if (membership != null && membership.getId() != null) {
            for (MembresiaTipoRecinto r : EntityQueries.list(MembresiaTipoRecinto.class,
                    "SELECT r FROM MembresiaTipoRecinto r WHERE r.membresiaTipo.id = ?1", membership.getId())) {
                related.put(r.recinto.getId(), r);
            }
        }
        List<VenueItem> venues = new ArrayList<>();
        // Only active venues appear, by name, so a link row whose venue is inactive is left out.
        // Example: links to venues 5 and 8 with active venues 3 and 5 give (3, null) and (5, its
        // link).
        for (Recinto venue : EntityQueries.list(Recinto.class, "SELECT r FROM Recinto r WHERE r.activo = true ORDER BY r.nombre")) {
            venues.add(new VenueItem(venue, related.get(venue.getId())));
        }
        return venues;
    }


    @Override
    public boolean equals(Object other) {
        return other instanceof MembresiaTipoRecinto && id != null && id.equals(((MembresiaTipoRecinto) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
