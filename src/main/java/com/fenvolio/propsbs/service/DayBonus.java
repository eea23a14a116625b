package com.fenvolio.propsbs.service;

import java.math.BigDecimal;

/** Bono de un puesto por trabajar un dia de la semana (1 lunes .. 7 domingo). */
public class DayBonus {

    /**
     * Day of the week, 1 Monday through 7 Sunday. The constructor and setters take any value, null
     * included.
     */
    private Short day;
    private BigDecimal amount;

    public DayBonus() {
    }

    public DayBonus(Short day, BigDecimal amount) {
        this.day = day;
        this.amount = amount;
    }

    public Short getDay() {
        return day;
    }

    public void setDay(Short day) {
        this.day = day;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
