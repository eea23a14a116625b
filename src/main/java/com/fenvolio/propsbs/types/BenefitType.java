package com.fenvolio.propsbs.types;

/** Tipos de prestacion de los empleados; la clave es la que se guarda en empleado_prestacion.tipo. */
public enum BenefitType {

    /** Aguinaldo: 15 dias de salario por año trabajado, proporcional al tiempo trabajado en el año. */
    CHRISTMAS_BONUS("christmas bonus");

    /**
     * The key is what gets stored and what toString returns. Changing it stops matching rows
     * already saved.
     */
    private final String key;

    BenefitType(String key) {
        this.key = key;
    }

    /** La clave del tipo (empleado_prestacion.tipo), traducible con los textos Inside. */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
