package com.fenvolio.propsbs.kind;

/** Como se captura un producto al venderlo: por cantidad o pieza por pieza con su numero de serie. */
public enum ProductKind {
    STANDARD,
    SERIALIZED
}
