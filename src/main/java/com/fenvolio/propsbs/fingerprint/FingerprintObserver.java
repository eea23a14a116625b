package com.fenvolio.propsbs.fingerprint;

import com.fenvolio.propsbs.persist.Empleado;

/** Quien espera las lecturas del lector de huellas ({@link FingerprintReader}). */
public interface FingerprintObserver {

    /** Se leyo la huella de un empleado activo; se llama en el hilo de eventos de Swing. */
    void onEmployeeIdentified(Empleado employee);
}
