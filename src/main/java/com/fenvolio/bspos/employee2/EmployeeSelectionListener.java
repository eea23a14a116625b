package com.fenvolio.bspos.employee2;

/** Escucha del selector de empleados: se avisa cada vez que cambia el empleado elegido. */
public interface EmployeeSelectionListener {

    /** Cambio el empleado elegido (puede ser null). */
    void onEmployeeChanged();
}
