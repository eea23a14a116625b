package com.fenvolio.propsbs.billing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Rfcs;

/**
 * El RFC emisor fijo de la terminal (ajuste {@code billing rfc}: el id del RFC); sin el, cada factura pide
 * el RFC con {@code RfcPicker}.
 */
public class RfcSettings {

    public static final String SETTING = "billing rfc";

    /** El RFC emisor configurado, o null si no hay (o ya no existe). */
    public Rfcs getRfc() throws AppException {
        // Stored as the RFC id; an id whose RFC no longer exists yields null, the same as no
        // setting.
        Integer id = AppContext.settings.getInteger(SETTING);
        if (id == null) {
            return null;
        }
        for (Rfcs r : Rfcs.findAll()) {
            if (id.equals(r.getId())) {
                return r;
            }
        }
        return null;
    }

    public void setRfc(Rfcs rfc) {
        // Null clears the setting.
        AppContext.settings.setInteger(SETTING, rfc == null ? null : rfc.getId());
    }
}
