package com.fenvolio.propsbs.serial;

/** Sentido del movimiento de kardex de un numero de serie: entrada o salida del almacen. */
public enum SerialMovement {
    /**
     * The movement has only these two directions. Code that branches on it has no third case to
     * handle.
     */
    ENTRY,
    EXIT
}
