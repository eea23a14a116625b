package com.fenvolio.bspos.main;

/**
 * Tarea ejecutable que puede lanzar excepciones
 */
public interface Executable {
    /**
     * Implementations may throw any exception; callers must handle or propagate it.
     */
    void exucute() throws Exception;
}
