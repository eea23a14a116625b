package com.fenvolio.propsui.filter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Una condicion de filtro: campo, operador ({@code =, !=, <, >, like, between}) y sus valores: uno, dos
 * en {@code between}, o varios agregados con {@link #addValue(ComboItem)} (con {@code =} la condicion es
 * {@code in (...)}, con {@code !=} es {@code not in (...)}).
 * <p>
 * Las condiciones que da la pantalla (fechas, sucursal...) son temporales: el dialogo de filtros las
 * vuelve a pedir cada vez, con los valores del momento. Las que agrega el usuario no lo son
 * ({@code new FilterCondition(false, field, operator, value)}).
 */
public class FilterCondition {

    private final boolean temporary;
    private final FilterField field;
    private final String operator;
    private final List<ComboItem> values = new ArrayList<>();

    public FilterCondition(boolean temporary, FilterField field, String operator, ComboItem value) {
        // Only this constructor and the five-argument one can make a non-temporary condition; all
        // the others pass true.
        this(temporary, field, operator, value, null);
    }

    public FilterCondition(FilterField field, String operator, ComboItem value) {
        this(true, field, operator, value, null);
    }

    /** Condicion sin valores todavia: se agregan con {@link #addValue(ComboItem)}. */
    public FilterCondition(FilterField field, String operator) {
        this(true, field, operator, null, null);
    }

    /** Condicion {@code between}: desde {@code from} hasta {@code to}. */
    public FilterCondition(FilterField field, String operator, ComboItem from, ComboItem to) {
        this(true, field, operator, from, to);
    }

    public FilterCondition(boolean temporary, FilterField field, String operator, ComboItem from, ComboItem to) {
        this.temporary = temporary;
        this.field = field;
        // A null operator means "="; trimming makes " like " compare equal to "like".
        this.operator = operator == null ? "=" : operator.trim();
        // Null items are skipped. A between with a null end keeps one value, so toSql throws.
        if (from != null) {
            values.add(from);
        }
        if (to != null) {
            values.add(to);
        }
    }

    /** Agrega un valor posible de la condicion. */
    public void addValue(ComboItem item) {
        if (item != null) {
            values.add(item);
        }
    }

    public void addOption(ComboItem item) {
        addValue(item);
    }

    public List<ComboItem> getValues() {
        // A copy, so callers cannot change the condition's values.
        return new ArrayList<>(values);
    }

    public boolean isTemporary() {
        return temporary;
    }

    public FilterField getField() {
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public ComboItem getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Segundo valor (el final en {@code between}). */
    public ComboItem getValue2() {
        return values.size() < 2 ? null : values.get(1);
    }

    /** La condicion como SQL: {@code A.sucursal_id = 3}, {@code A.fecha between '...' and '...'}. */
    public String toSql() throws FilterException {
        if (field == null || field.getColumn() == null) {
            throw new FilterException("filter without field");
        }
        if (values.isEmpty()) {
            throw new FilterException("filter without value");
        }
        String column = field.getColumn();
        if ("between".equalsIgnoreCase(operator)) {
            // Only the first two values are used; any later ones are ignored.
            if (values.size() < 2) {
                throw new FilterException("filter without value");
            }
            return column + " between " + sqlValue(getValue().getValue()) + " and " + sqlValue(getValue2().getValue());
        }
        // Two or more values always give an in list: "!=" or "<>" gives not in, and every other
        // operator gives in.
        if (values.size() > 1) {
            List<Object> list = new ArrayList<>();
            for (ComboItem item : values) {
                list.add(item.getValue());
            }
            return inList(column, list);
        }
        Object v = getValue().getValue();
        // A single null value gives "is null" with "=" and "is not null" with "!=" or "<>". Any
        // other operator throws.
        if (v == null) {
            if ("=".equals(operator)) {
                return column + " is null";
            }
            if ("!=".equals(operator) || "<>".equals(operator)) {
                return column + " is not null";
            }
            throw new FilterException("filter without value");
        }
        // A value that is itself a collection also becomes a list: [1, 2] on A.x gives "A.x in (1,
        // 2)".
        if (v instanceof Collection) {
            return inList(column, (Collection<?>) v);
        }
        if ("like".equalsIgnoreCase(operator)) {
            // Comparison ignores case. No wildcards are added, so any % must already be in the
            // value.
            return "upper(" + column + ") like upper(" + sqlValue(v) + ")";
        }
        return column + " " + operator + " " + sqlValue(v);
    }

    private String inList(String column, Collection<?> list) throws FilterException {
        StringBuilder sql = new StringBuilder();
        for (Iterator<?> it = list.iterator(); it.hasNext();) {
            sql.append(sqlValue(it.next()));
            if (it.hasNext()) {
                sql.append(", ");
            }
        }
        String not = "!=".equals(operator) || "<>".equals(operator) ? " not" : "";
        return column + not + " in (" + sql + ")";
    }

    /** La condicion como texto para el usuario: {@code Sucursal = Centro}. */
    public String toText() {
        String label = field == null ? "" : field.getLabel();
        if ("between".equalsIgnoreCase(operator)) {
            // The ends print through ComboItem.toString, so a missing end shows as "null".
            return label + " " + operator + " " + getValue() + " - " + getValue2();
        }
        StringBuilder text = new StringBuilder();
        for (ComboItem item : values) {
            if (text.length() > 0) {
                text.append(" / ");
            }
            text.append(item);
        }
        return label + " " + operator + " " + text;
    }

    /** Escribe un valor como literal SQL segun su tipo. */
    static String sqlValue(Object v) throws FilterException {
        if (v == null) {
            return "null";
        }
        if (v instanceof ComboItem) {
            return sqlValue(((ComboItem) v).getValue());
        }
        // Numbers and booleans go unquoted: 3 gives 3, true gives true.
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        if (v instanceof Date) {
            // A new SimpleDateFormat each call, because one instance is not safe to share between
            // threads. It formats in the default time zone.
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        if (v instanceof java.time.temporal.TemporalAccessor) {
            // java.time values go quoted in their toString form.
            return "'" + v + "'";
        }
        // Single quotes are doubled: it's becomes 'it''s'.
        return "'" + v.toString().replace("'", "''") + "'";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilterCondition)) {
            return false;
        }
        FilterCondition other = (FilterCondition) obj;
        // temporary is ignored, so FilterSet treats a screen condition and a user condition with
        // the same field, operator and values as duplicates. The order of the values matters.
        return Objects.equals(field, other.field) && Objects.equals(operator, other.operator)
                && Objects.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, operator, values);
    }

    @Override
    public String toString() {
        return toText();
    }
}
