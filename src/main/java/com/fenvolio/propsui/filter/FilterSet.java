package com.fenvolio.propsui.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Las condiciones de filtro activas de una consulta, y su conversion a SQL ({@link #buildFilter()}) y a
 * texto ({@link #buildFilterText()}). Una condicion igual a otra ya presente no se agrega dos veces.
 */
public class FilterSet {

    /** Filtro que no restringe nada: se devuelve cuando no hay condiciones. */
    public static final String NO_FILTER = "1 = 1";

    private final List<FilterCondition> filters = new ArrayList<>();

    public void add(FilterCondition filter) {
        // Duplicates are judged by FilterCondition.equals; null is ignored.
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void remove(FilterCondition filter) {
        // Removes the first equal condition, not necessarily the same instance.
        filters.remove(filter);
    }

    public void clear() {
        filters.clear();
    }

    public List<FilterCondition> getFilters() {
        return new ArrayList<>(filters);
    }

    /** Todas las condiciones unidas con {@code and}. */
    public String buildFilter() throws FilterException {
        return join(filters);
    }

    public String build() throws FilterException {
        return buildFilter();
    }

    /** Las condiciones como texto para el usuario, separadas por comas. */
    public String buildFilterText() throws FilterException {
        StringBuilder text = new StringBuilder();
        for (FilterCondition f : filters) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(f.toText());
        }
        return text.toString();
    }

    /** Solo las condiciones sobre la columna dada ({@code filterWith("v.fecha")}), unidas con {@code and}. */
    public String filterWith(String column) throws FilterException {
        List<FilterCondition> selected = new ArrayList<>();
        for (FilterCondition f : filters) {
            // Matching is on the trimmed text, so "V.fecha" does not match "v.fecha".
            if (f.getField() != null && column != null && column.trim().equals(f.getField().getColumn().trim())) {
                selected.add(f);
            }
        }
        return join(selected);
    }

    private static String join(List<FilterCondition> list) throws FilterException {
        if (list.isEmpty()) {
            // "1 = 1" lets callers always append the filter after a where, even with no
            // conditions.
            return NO_FILTER;
        }
        // las condiciones "=" sobre una misma columna son opciones de ella: se unen con or
        java.util.Map<String, List<String>> groups = new java.util.LinkedHashMap<>();
        for (FilterCondition f : list) {
            // Every condition is converted before anything is joined, so one bad condition throws
            // and no partial filter is returned.
            String sql = f.toSql();
            // "=" conditions share a key per column and end up joined with or. Any other condition
            // gets its own "#n" key, which is unique because the map only grows. Example: sucursal
            // 1, sucursal 2 and a date range give "(A.sucursal_id = 1 or A.sucursal_id = 2) and
            // A.fecha between ...".
            String key = "=".equals(f.getOperator()) ? f.getField().getColumn().trim() : "#" + groups.size();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(sql);
        }
        StringBuilder sql = new StringBuilder();
        // The LinkedHashMap keeps the groups in the order their columns first appeared.
        for (List<String> group : groups.values()) {
            if (sql.length() > 0) {
                sql.append(" and ");
            }
            sql.append(group.size() == 1 ? group.get(0) : "(" + String.join(" or ", group) + ")");
        }
        return sql.toString();
    }
}
