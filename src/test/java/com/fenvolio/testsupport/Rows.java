package com.fenvolio.testsupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.context.AppContext;

/** Small helpers for finder tests: entity ids, decimal comparison and dates. */
public final class Rows {

    private Rows() {
    }

    /** The id of the entity (null for null). */
    public static Object id(Object entity) {
        // The id comes from the JPA persistence unit, whatever the entity's id attribute is named.
        return entity == null ? null : AppContext.persistence.getFactory().getPersistenceUnitUtil().getIdentifier(entity);
    }

    /** The ids of the entities, in order. */
    public static List<Object> ids(Collection<?> entities) {
        List<Object> ids = new ArrayList<>();
        entities.forEach(e -> ids.add(id(e)));
        return ids;
    }

    /** The amount as plain text without trailing zeros ("12.5"), for comparing sums. */
    public static String amount(BigDecimal value) {
        // stripTrailingZeros makes 12.50 and 12.5 equal; toPlainString keeps 10 from printing as
        // "1E+1".
        return value == null ? null : value.stripTrailingZeros().toPlainString();
    }

    /** A date (and time) of 2026: month 1-12. */
    public static Date date(int month, int day, int hour, int minute) {
        // The old Date constructor counts years from 1900 (126 is 2026) and months from 0; the
        // time is local.
        return new Date(126, month - 1, day, hour, minute);
    }

    public static Date date(int month, int day) {
        return date(month, day, 0, 0);
    }
}
