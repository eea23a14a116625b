package com.fenvolio.propsbs.processservice.domain;

/** Como se cobra un proceso: por pieza, por peso (la cantidad del articulo) o una vez por articulo. */
public enum ChargeType {
    /**
     * Stored by name in tipo_cobro, so renaming a constant stops saved rows from loading. The key
     * only picks display text.
     */
    PER_UNIT("per unit"), PER_WEIGHT("per weight"), PER_SERVICE("per service");

    private final String key;

    ChargeType(String key) {
        this.key = key;
    }

    /** La clave del texto que se muestra. */
    public String getKey() {
        return key;
    }
}
