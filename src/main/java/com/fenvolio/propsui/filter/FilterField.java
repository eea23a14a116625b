package com.fenvolio.propsui.filter;

import java.util.Objects;

/**
 * Un campo por el que se puede filtrar una consulta: su tipo (Integer, BigDecimal, String, Date...),
 * la expresion SQL de la columna ({@code "A.sucursal_id"}, {@code "date_trunc('day', A.fecha)"}) y el
 * texto que ve el usuario. Los campos no removibles ({@code removable == false}) forman condiciones que el
 * usuario no puede quitar en el dialogo de filtros.
 */
public class FilterField {

    private final boolean removable;
    private final Class<?> type;
    private final String column;
    private final String label;

    public FilterField(Class<?> type, String column, String label) {
        this(true, type, column, label);
    }

    /**
     * removable is only a flag read by the dialog; it takes no part in equality.
     */
    public FilterField(boolean removable, Class<?> type, String column, String label) {
        this.removable = removable;
        this.type = type;
        this.column = column;
        this.label = label;
    }

    public boolean isRemovable() {
        return removable;
    }

    public Class<?> getType() {
        return type;
    }

    /** Expresion SQL de la columna. */
    public String getColumn() {
        return column;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilterField)) {
            return false;
        }
        FilterField other = (FilterField) obj;
        // Only the column and type count; label and removable are ignored. Two fields on the same
        // column and type with different labels are equal.
        return Objects.equals(column, other.column) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(column, type);
    }

    @Override
    public String toString() {
        // May be null when no label was given.
        return label;
    }
}
