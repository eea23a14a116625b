/*
 * Moves one ballot to another storage location by writing the location's id straight into its
 * boleta row with a native update, leaving the held Boleta object as it was.
 */
package com.fenvolio.propsbs.process.ballot;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Boleta;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.session.Session;

/** Cambia la ubicacion (almacen de prendas) de una boleta. */
public class LocationChange {

    private final Boleta ballot;

    public LocationChange(Boleta ballot, Session session) {
        this.ballot = ballot;
    }

    public void apply(Ubicacion location) throws AppException {
        // Runs inside AppContext.persistence; only the two ids are read, so both the location and
        // the ballot must already carry one.
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE boleta SET ubicacion_id = ?1 WHERE id = ?2")
                .setParameter(1, location.getId()).setParameter(2, ballot.getId()).executeUpdate());
    }
}
