/*
 * Saves a work post with all of its schedule, pay and bonus fields, and replaces its per-day
 * bonuses, all in one persistence call. A null post creates and persists a new one. Otherwise the
 * given post is merged and every field is overwritten from the arguments, so a null argument
 * clears that field.
 */
package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsbs.persist.PuestoBonoDia;

/** Alta y cambio de los puestos de trabajo, con sus bonos por dia de la semana. */
public final class PuestoManager {

    private PuestoManager() {
    }

    /**
     * Guarda un puesto: uno nuevo si {@code post} es null, o los cambios del existente. Los bonos por dia
     * guardados se reemplazan por {@code bonuses}.
     *
     * @param salaryType unidad del salario: "hour", "day", "week" o "month"
     */
    public static Puesto save(BigDecimal productivityBonus, boolean payRest, String name, String salaryType,
            boolean active, BigDecimal salary, BigDecimal punctualityBonus, Integer laborHours, Integer laborDays,
            BigDecimal salaryExtraHour, BigDecimal salaryExtraDay, boolean sundayBonus, Integer tolerance,
            BigDecimal mealHours, boolean secondEntry, LocalTime inHour, LocalTime outHour, LocalTime secondInHour,
            LocalTime secondOutHour, List<DayBonus> bonuses, Puesto post) throws AppException {
        Puesto[] saved = new Puesto[1];
        AppContext.persistence.execute(em -> {
            // merge returns a managed copy, so the setters below must act on target, not on post,
            // for the changes to be saved.
            Puesto target = post == null ? new Puesto() : em.merge(post);
            target.setName(name.trim());
            target.setSalaryType(salaryType);
            target.setActive(active);
            target.setSalary(salary);
            target.setPunctualityBonus(punctualityBonus);
            target.setProductivityBonus(productivityBonus);
            target.setPayRest(payRest);
            target.setLaborHours(laborHours);
            target.setLaborDays(laborDays);
            target.setSalaryExtraHour(salaryExtraHour);
            target.setSalaryExtraDay(salaryExtraDay);
            target.setSundayBonus(sundayBonus);
            target.setTolerance(tolerance);
            target.setMealHours(mealHours);
            target.setSecondEntry(secondEntry);
            target.setInHour(inHour);
            target.setOutHour(outHour);
            target.setSecondInHour(secondInHour);
            target.setSecondOutHour(secondOutHour);
            if (post == null) {
                em.persist(target);
            } else {
                // The stored day bonuses are removed and the collection is cleared, so the new
                // list fully replaces them. A null or empty bonuses list leaves the post with no
                // day bonuses.
                for (PuestoBonoDia old : target.getDayBonuses()) {
                    em.remove(old);
                }
                target.getDayBonuses().clear();
            }
            if (bonuses != null) {
                for (DayBonus bonus : bonuses) {
                    PuestoBonoDia day = new PuestoBonoDia();
                    day.setPost(target);
                    day.setDay(bonus.getDay());
                    // The bonus is stored as text. A null amount becomes "0", and toPlainString
                    // writes 1.5E+2 as "150".
                    day.setBonus(bonus.getAmount() == null ? "0" : bonus.getAmount().toPlainString());
                    target.getDayBonuses().add(day);
                    em.persist(day);
                }
            }
            saved[0] = target;
        });
        // The one-element array carries the managed post out of the lambda so it can be returned
        // once execute finishes.
        return saved[0];
    }
}
