package com.fenvolio.propsbs.billing.global;

import com.fenvolio.propsui.text.Inside;

/** Periodicidad de la factura global (catalogo c_Periodicidad del SAT). */
public enum BillPeriod {

    DAILY("01", "daily"),
    WEEKLY("02", "weekly"),
    FORTNIGHTLY("03", "fortnightly"),
    MONTHLY("04", "monthly"),
    BIMONTHLY("05", "bimonthly");

    private final String code;
    private final String name;

    BillPeriod(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Shown to the user through the translation bundle; the CFDI needs getCode(), never this
        // text.
        return Inside.bundle.translate(name);
    }
}
