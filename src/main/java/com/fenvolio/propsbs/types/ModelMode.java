package com.fenvolio.propsbs.types;

/** Modo en que se abre el modelo de un documento. */
public enum ModelMode {
    /**
     * DEFAULT is the only constant, so a switch over this type only ever meets DEFAULT.
     */
    DEFAULT
}
