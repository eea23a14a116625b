/*
 * Lists the month choices for a global invoice: codes 01 to 12 are single months and 13 to 18 are
 * two-month pairs, in calendar order. getCode() supplies the code, while toString() shows only the
 * name translated through the shared bundle, so a list displays localized names without their
 * codes.
 */
package com.fenvolio.propsbs.billing.global;

import com.fenvolio.propsui.text.Inside;

/** Mes (o bimestre, 13 a 18) de la factura global (catalogo c_Meses del SAT). */
public enum BillMonth {

    JANUARY("01", "january"), FEBRUARY("02", "february"), MARCH("03", "march"), APRIL("04", "april"),
    MAY("05", "may"), JUNE("06", "june"), JULY("07", "july"), AUGUST("08", "august"),
    SEPTEMBER("09", "september"), OCTOBER("10", "october"), NOVEMBER("11", "november"), DECEMBER("12", "december"),
    JANUARY_FEBRUARY("13", "january-february"), MARCH_APRIL("14", "march-april"), MAY_JUNE("15", "may-june"),
    JULY_AUGUST("16", "july-august"), SEPTEMBER_OCTOBER("17", "september-october"), NOVEMBER_DECEMBER("18", "november-december");

    private final String code;
    private final String name;

    BillMonth(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return Inside.bundle.translate(name);
    }
}
