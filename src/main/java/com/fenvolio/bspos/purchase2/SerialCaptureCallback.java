package com.fenvolio.bspos.purchase2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.NumeroSerie;

/** Revisa cada numero de serie que se captura al recibir mercancia: no debe estar registrado ya. */
public class SerialCaptureCallback {

    /** @throws BusinessException "the serial already exists" si ya hay una pieza con ese numero */
    public void check(String serial) throws AppException {
        // Checks stored records only. Repeats within a single capture are caught by
        // SerialCaptureDialog.
        if (NumeroSerie.findByNumber(serial) != null) {
            throw new BusinessException("the serial already exists");
        }
    }
}
