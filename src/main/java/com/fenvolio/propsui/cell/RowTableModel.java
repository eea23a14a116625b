package com.fenvolio.propsui.cell;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo de las tablas de los dialogos de busqueda: cada renglon es un {@code Object[]} cuyo primer
 * elemento es la clave del renglon (el objeto de la lista, o el id leido de la base de datos) y los
 * siguientes los valores de las columnas visibles.
 */
public class RowTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] titles;
    private final Class<?>[] classes;
    private final List<Object[]> rows = new ArrayList<>();

    public RowTableModel(String[] titles, Class<?>[] classes) {
        // Both arrays are cloned, so later changes to the caller's arrays do not alter headers or
        // column classes. A null array gives zero columns.
        this.titles = titles == null ? new String[0] : titles.clone();
        this.classes = classes == null ? new Class<?>[0] : classes.clone();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public String getColumnName(int column) {
        return column >= 0 && column < titles.length ? titles[column] : "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column >= 0 && column < classes.length && classes[column] != null) {
            return classes[column];
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        Object[] values = rows.get(row);
        // Element 0 of a row holds its key, so view column N reads element N+1. For the row {key,
        // "A", 5}, column 0 is "A", column 1 is 5, and column 2 is null.
        return column + 1 < values.length ? values[column + 1] : null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /** Clave del renglon: el objeto de la lista, o el id leido de la base de datos. */
    public Object getKey(int row) {
        // Out-of-range rows give null instead of throwing, as in getValueAt.
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        Object[] values = rows.get(row);
        return values.length > 0 ? values[0] : null;
    }

    /** El renglon completo (clave y valores). */
    public Object[] getRow(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public void clear() {
        int size = rows.size();
        rows.clear();
        if (size > 0) {
            // The event fires only when rows existed, because an empty list would give the range
            // 0..-1.
            fireTableRowsDeleted(0, size - 1);
        }
    }

    /** Agrega un renglon: clave primero, despues los valores de las columnas. */
    public void addRow(Object[] row) {
        // A null row is stored as an empty array, so getKey and getValueAt return null for it
        // instead of failing.
        rows.add(row == null ? new Object[0] : row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void setRows(List<Object[]> newRows) {
        rows.clear();
        if (newRows != null) {
            // Only the list is replaced. The row arrays are the caller's own objects.
            rows.addAll(newRows);
        }
        fireTableDataChanged();
    }

    public void refresh() {
        fireTableDataChanged();
    }
}
