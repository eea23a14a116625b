package com.fenvolio.propsui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import com.fenvolio.common.error.AppException;

/**
 * Modelo de tabla sobre una lista de renglones (objetos de la pantalla: entidades, filas de reporte...).
 * <p>
 * Se construye con sus columnas ({@link TableColumn}: encabezado y ancho). Las subclases dan
 * {@code getValueAt} y {@code getColumnClass}; el modelo guarda los renglones y ofrece el API de renglones
 * con los nombres que usan las pantallas ({@code getRow/getItem/...}, {@code setRows/setItems/...},
 * {@code addRow/addItem/...}). Al enlazarse a una tabla ({@code attach} y sus alias) pone el modelo, los
 * encabezados y anchos, oculta las columnas de {@link #getHiddenColumns()}, alinea a la derecha las de
 * {@link #getNumericColumns()} y ordena los renglones al pulsar el encabezado de una columna ordenable
 * ({@link #getSortColumns()}) con el comparador de {@link #createComparator()}.
 * <p>
 * El orden se aplica a la lista misma, asi que el indice de renglon de la tabla es el del modelo.
 */
public abstract class BaseTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** Renglones del modelo. */
    protected List<Object> rows = new ArrayList<>();

    /** Columnas del modelo (encabezado y ancho). */
    protected final TableColumn[] tableColumns;

    /** Tabla a la que se enlazo el modelo, o null. */
    protected JTable table;

    /** Columna por la que estan ordenados los renglones (-1: sin orden). */
    protected int sortColumn = -1;
    /** La misma columna de orden, con el nombre que usan algunos comparadores. */
    protected int columns = -1;
    /** Orden ascendente; {@code ascending} y {@code sortOrder} guardan el mismo valor. */
    protected boolean sortAscending = true;
    /**
     * These two mirror sortAscending, and columns mirrors sortColumn. sortBy and applyColumnModel
     * set all of them together, so any new code that changes the order must do the same.
     */
    protected boolean ascending = true;
    protected boolean sortOrder = true;

    /**
     * This is kept so attach can take the listener off a previous header. It is transient, so it
     * is not serialized and is null after deserializing.
     */
    private transient MouseAdapter headerListener;

    public BaseTableModel(TableColumn... columns) {
        // The array is cloned, so the caller cannot change the columns afterwards. A null array
        // gives a model with no columns.
        this.tableColumns = columns != null ? columns.clone() : new TableColumn[0];
    }

    public BaseTableModel(List<? extends TableColumn> columns) {
        // A null list throws NullPointerException.
        this(columns.toArray(new TableColumn[0]));
    }

    // ------------------------------------------------------------------ TableModel

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return tableColumns.length;
    }

    @Override
    public String getColumnName(int column) {
        // An out-of-range index falls back to the AbstractTableModel letter names.
        if (column < 0 || column >= tableColumns.length) {
            return super.getColumnName(column);
        }
        String header = tableColumns[column].getHeader();
        return header != null ? header : "";
    }

    /** Ancho preferido de una columna. */
    public int getColumnWidth(int column) {
        // There is no bounds check, so an out-of-range column throws
        // ArrayIndexOutOfBoundsException.
        return tableColumns[column].getWidth();
    }

    /** Las columnas con que se construyo el modelo. */
    public TableColumn[] getColumns() {
        // This is a shallow copy. Replacing entries does not affect the model, but the TableColumn
        // objects are shared.
        return tableColumns.clone();
    }

    // ------------------------------------------------------------------ leer renglones

    /** El renglon en la posicion dada, o null si la posicion esta fuera de la lista. */
    @SuppressWarnings("unchecked")
    public <E> E getRow(int row) {
        // Out of range returns null instead of throwing. A null stored in the list also returns
        // null.
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        // The cast is unchecked. A wrong E fails with ClassCastException where the caller assigns
        // the result.
        return (E) rows.get(row);
    }

    public <E> E getItem(int row) {
        return getRow(row);
    }

    public <E> E getRowObject(int row) {
        return getRow(row);
    }

    public <E> E getElementAt(int row) {
        return getRow(row);
    }

    public <E> E getEntityAt(int row) {
        return getRow(row);
    }

    public <E> E getEntity(int row) {
        return getRow(row);
    }

    public <E> E getRowAt(int row) {
        return getRow(row);
    }

    /** Copia de la lista de renglones, en el orden en que se ven. */
    @SuppressWarnings("unchecked")
    public <E> List<E> getRows() {
        // This is a new list. Adding to it or removing from it does not change the model.
        return new ArrayList<>((List<E>) (List<?>) rows);
    }

    public <E> List<E> getItems() {
        return getRows();
    }

    public <E> E rowAt(int row) {
        return getRow(row);
    }

    public <E> E getPayment(int row) {
        return getRow(row);
    }

    public <E> E getDetail(int row) {
        return getRow(row);
    }

    public <E> List<E> getAllRows() {
        return getRows();
    }

    public <E> List<E> getEntities() {
        return getRows();
    }

    public <E> List<E> getDetails() {
        return getRows();
    }

    public <E> List<E> getPayments() {
        return getRows();
    }

    /** El renglon seleccionado en la tabla enlazada ({@link #attach}), o null. */
    public <E> E getSelectedItem() {
        if (table == null) {
            return null;
        }
        int view = table.getSelectedRow();
        if (view < 0) {
            return null;
        }
        // Convert the index only when the table has a RowSorter. Without one, view and model
        // indexes match, because this model sorts its own list.
        return getRow(table.getRowSorter() != null ? table.convertRowIndexToModel(view) : view);
    }

    /** Numero de renglones. */
    public int getItemCount() {
        return rows.size();
    }

    public int getRecordCount() {
        return rows.size();
    }

    public int getCount() {
        return rows.size();
    }

    public int itemCount() {
        return rows.size();
    }

    /** Posicion de un renglon, o -1. */
    public int indexOf(Object row) {
        return rows.indexOf(row);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    // ------------------------------------------------------------------ poner renglones

    /** Reemplaza todos los renglones (null deja el modelo vacio) y vuelve a aplicar el orden vigente. */
    public void setRows(Collection<?> newRows) {
        // Rows are cleared, filled and re-sorted before a single event, so the table redraws once.
        rows.clear();
        if (newRows != null) {
            rows.addAll(newRows);
        }
        // The column the user sorted by is kept when the data is reloaded.
        if (sortColumn >= 0) {
            sortRows();
        }
        fireTableDataChanged();
    }

    public void setRows(Object[] newRows) {
        // The array's elements are copied by addAll. The array itself is not kept.
        setRows(newRows != null ? Arrays.asList(newRows) : null);
    }

    public void setItems(Collection<?> newRows) {
        setRows(newRows);
    }

    public void setItems(Object[] newRows) {
        setRows(newRows);
    }

    public void setEntities(Collection<?> newRows) {
        setRows(newRows);
    }

    public void setDetails(Collection<?> newRows) {
        setRows(newRows);
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    public void clearRows() {
        clear();
    }

    /** Agrega un renglon al final. */
    public void addRow(Object row) {
        // The new row is not placed by the current sort. It stays at the end until the next sortBy
        // or setRows.
        rows.add(row);
        int index = rows.size() - 1;
        fireTableRowsInserted(index, index);
    }

    /** Inserta un renglon en la posicion dada. */
    public void addRow(int index, Object row) {
        // An index outside 0..size throws IndexOutOfBoundsException before any event is fired.
        rows.add(index, row);
        fireTableRowsInserted(index, index);
    }

    public void addItem(Object row) {
        addRow(row);
    }

    public void addElement(Object row) {
        addRow(row);
    }

    /** Alias de {@link #put(Object)}. */
    public void putRow(Object row) {
        put(row);
    }

    public void add(Object row) {
        addRow(row);
    }

    /** Agrega varios renglones al final. */
    public void addRows(Collection<?> more) {
        // Null or empty adds nothing and fires no event. An insert event needs a non-empty range.
        if (more == null || more.isEmpty()) {
            return;
        }
        // For example, 3 rows plus 2 more fires an insert of rows 3 to 4.
        int first = rows.size();
        rows.addAll(more);
        fireTableRowsInserted(first, rows.size() - 1);
    }

    /** Alias de {@link #addRows(Collection)}. */
    public void addAll(Collection<?> more) {
        addRows(more);
    }

    public void addItems(Collection<?> more) {
        addRows(more);
    }

    /** Alias de {@link #addRow(Object)} con el nombre de las tablas de pagos. */
    public void addPayment(Object payment) {
        addRow(payment);
    }

    /** Alias de {@link #addRows(Collection)} con el nombre de las tablas de pagos. */
    public void addPayments(Collection<?> payments) {
        addRows(payments);
    }

    /** Alias de {@link #removeRow(Object)} con el nombre de las tablas de pagos. */
    public boolean removePayment(Object payment) {
        return removeRow(payment);
    }

    /** Pone un renglon: si ya esta en la lista (equals) lo reemplaza, si no lo agrega al final. */
    public void put(Object row) {
        // The first row that is equal by equals gets replaced, and it keeps its position.
        int index = rows.indexOf(row);
        if (index >= 0) {
            rows.set(index, row);
            fireTableRowsUpdated(index, index);
        } else {
            addRow(row);
        }
    }

    /** Alias de {@link #put(Object)}: reemplaza el renglon igual (equals) o lo agrega. */
    public void replaceItem(Object row) {
        put(row);
    }

    /** Quita el renglon de la posicion dada y lo devuelve. */
    @SuppressWarnings("unchecked")
    public <E> E removeRow(int row) {
        // Out of range returns null and fires no event.
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        Object removed = rows.remove(row);
        fireTableRowsDeleted(row, row);
        return (E) removed;
    }

    /** Quita un renglon; devuelve falso si no estaba. */
    public boolean removeRow(Object row) {
        // An Integer argument reaches this overload, not removeRow(int). It is looked up by
        // equals, not used as a position.
        int index = rows.indexOf(row);
        if (index < 0) {
            return false;
        }
        removeRow(index);
        return true;
    }

    public boolean remove(Object row) {
        return removeRow(row);
    }

    public <E> E removeRowAt(int row) {
        return removeRow(row);
    }

    public <E> E removeItem(int row) {
        return removeRow(row);
    }

    public boolean removeItem(Object row) {
        return removeRow(row);
    }

    /** Avisa a la tabla que el renglon de la posicion dada cambio. */
    public void updateRow(int row) {
        // Out-of-range positions are ignored silently.
        if (row >= 0 && row < rows.size()) {
            fireTableRowsUpdated(row, row);
        }
    }

    /** Avisa que un renglon cambio (se busca en la lista): el renglon igual (equals) queda con el objeto dado. */
    public void updateRow(Object row) {
        // A row that is not found gives -1, which updateRow ignores. Unlike put, it is not added.
        updateRow(rows.indexOf(row), row);
    }

    /** Reemplaza el renglon de la posicion dada. */
    public void updateRow(int row, Object value) {
        if (row >= 0 && row < rows.size()) {
            rows.set(row, value);
            fireTableRowsUpdated(row, row);
        }
    }

    public void updateItem(int row) {
        updateRow(row);
    }

    public void updateItem(Object row) {
        updateRow(row);
    }

    public void updateItem(int row, Object value) {
        updateRow(row, value);
    }

    public void refreshRow(int row) {
        updateRow(row);
    }

    public void updateEntity(Object row) {
        updateRow(row);
    }

    public void rowUpdated(Object row) {
        updateRow(row);
    }

    /** Redibuja el renglon; los modelos cuyos renglones vienen de la base lo sobrescriben para leerlo de nuevo. */
    public void reloadRow(int row) throws AppException {
        // The base version never throws. AppException is declared for overriding models.
        updateRow(row);
    }

    public void reloadRow(Object row) {
        updateRow(row);
    }

    // ------------------------------------------------------------------ ganchos de orden y columnas

    /**
     * Comparador de renglones para la columna {@link #sortColumn} en el sentido {@link #sortAscending}.
     * Los nombres siguientes son alias que delegan uno en otro; null ordena por el valor de la celda.
     */
    @SuppressWarnings("rawtypes")
    protected Comparator createComparator() {
        // Overriding any method in this chain hides every one below it. For example, overriding
        // getComparator makes createRowComparator unused.
        return getComparator();
    }

    @SuppressWarnings("rawtypes")
    protected Comparator getComparator() {
        return getSortComparator();
    }

    @SuppressWarnings("rawtypes")
    protected Comparator getSortComparator() {
        return getRowComparator();
    }

    @SuppressWarnings("rawtypes")
    protected Comparator getRowComparator() {
        return createSortComparator();
    }

    @SuppressWarnings("rawtypes")
    protected Comparator createSortComparator() {
        return createRowComparator();
    }

    @SuppressWarnings("rawtypes")
    protected Comparator createRowComparator() {
        return null;
    }

    /** Columnas que se ordenan al pulsar su encabezado; vacia: todas. */
    protected List<Integer> getSortColumns() {
        return getSortableColumns();
    }

    /**
     * An empty list here means every column can be sorted, as isSortable shows.
     */
    protected List<Integer> getSortableColumns() {
        return Collections.emptyList();
    }

    /** Columnas numericas: se alinean a la derecha y se ordenan por valor. */
    protected List<Integer> getNumericColumns() {
        return Collections.emptyList();
    }

    /** Columnas que no se muestran en la tabla (siguen en el modelo). */
    protected List<Integer> getHiddenColumns() {
        return Collections.emptyList();
    }

    // ------------------------------------------------------------------ orden

    /** Ordena los renglones por una columna; pulsar de nuevo la misma columna invierte el sentido. */
    public void sortBy(int column) {
        // Out-of-range and non-sortable columns are ignored.
        if (column < 0 || column >= getColumnCount() || !isSortable(column)) {
            return;
        }
        // The first click on a new column sorts ascending. Another click on the same column flips
        // the direction.
        boolean asc = column == sortColumn ? !sortAscending : true;
        sortBy(column, asc);
    }

    /** Ordena los renglones por una columna en el sentido dado. */
    public void sortBy(int column, boolean asc) {
        sortColumn = column;
        columns = column;
        sortAscending = asc;
        ascending = asc;
        sortOrder = asc;
        sortRows();
        fireTableDataChanged();
    }

    public boolean isSortable(int column) {
        List<Integer> sortable = getSortColumns();
        // A null or empty list makes every column sortable.
        return sortable == null || sortable.isEmpty() || sortable.contains(column);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sortRows() {
        // Fewer than two rows leave nothing to order. A sortColumn set out of range through the
        // field is ignored.
        if (sortColumn < 0 || sortColumn >= getColumnCount() || rows.size() < 2) {
            return;
        }
        Comparator comparator = createComparator();
        if (comparator != null) {
            // los comparadores de las pantallas ya toman en cuenta el sentido
            rows.sort(comparator);
            return;
        }
        // por omision: el valor de la celda de la columna de orden
        final Map<Object, Object> keys = new IdentityHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            keys.put(rows.get(i), getValueAt(i, sortColumn));
        }
        final boolean numeric = getNumericColumns().contains(sortColumn);
        // List.sort is stable, so rows with equal keys keep their previous order.
        Comparator<Object> byValue = (a, b) -> compareValues(keys.get(a), keys.get(b), numeric);
        // When descending, nulls and empty strings move to the end.
        rows.sort(sortAscending ? byValue : byValue.reversed());
    }

    private static final Collator TEXT_ORDER = Collator.getInstance(new Locale("es", "MX"));

    static {
        // Case is ignored, so "abc" equals "ABC". An accent still separates otherwise equal words.
        TEXT_ORDER.setStrength(Collator.SECONDARY);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b, boolean numeric) {
        if (a == b) {
            return 0;
        }
        // Nulls and empty strings count as equal to each other. They sort before every other value
        // when ascending.
        if (a == null || "".equals(a)) {
            return (b == null || "".equals(b)) ? 0 : -1;
        }
        if (b == null || "".equals(b)) {
            return 1;
        }
        // Values are compared as double, so longs above 2^53 can compare equal.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Text in a numeric column is stripped of commas and "$", so "$1,250.50" compares as
        // 1250.5. If either value fails to parse, the comparison falls through to text.
        if (numeric) {
            try {
                return Double.compare(Double.parseDouble(a.toString().replace(",", "").replace("$", "")),
                        Double.parseDouble(b.toString().replace(",", "").replace("$", "")));
            } catch (NumberFormatException ex) {
                // se compara como texto
            }
        }
        if (a instanceof String && b instanceof String) {
            // orden de diccionario: sin distinguir mayusculas, la letra acentuada con su letra ("Árbol", "Banana")
            return TEXT_ORDER.compare(a, b);
        }
        // a is compared with b only when b is an instance of a's class, such as two dates.
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        // As a last resort, toString values are compared ignoring case.
        return a.toString().compareToIgnoreCase(b.toString());
    }

    // ------------------------------------------------------------------ enlace con la tabla

    /**
     * Enlaza el modelo con una tabla: le pone este modelo, los encabezados y anchos de las columnas,
     * oculta las columnas de {@link #getHiddenColumns()}, alinea a la derecha las numericas y ordena al
     * pulsar los encabezados.
     */
    public void attach(JTable target) {
        if (target == null) {
            return;
        }
        // The previous table's header stops sorting this model once it is replaced.
        if (table != null && table != target && headerListener != null && table.getTableHeader() != null) {
            table.getTableHeader().removeMouseListener(headerListener);
        }
        table = target;
        // The model is set only when it differs. Otherwise the columns are rebuilt only if the
        // count no longer matches, so an existing column order is kept.
        if (target.getModel() != this) {
            target.setModel(this);
        } else if (target.getAutoCreateColumnsFromModel()
                && target.getColumnModel().getColumnCount() != getColumnCount()) {
            target.createDefaultColumnsFromModel();
        }
        applyColumnLayout(target);
        installSorter(target);
    }

    private void applyColumnLayout(JTable target) {
        TableColumnModel columnModel = target.getColumnModel();
        List<Integer> hidden = getHiddenColumns();
        List<Integer> numeric = getNumericColumns();
        for (int view = 0; view < columnModel.getColumnCount(); view++) {
            javax.swing.table.TableColumn column = columnModel.getColumn(view);
            int model = column.getModelIndex();
            // Columns whose model index is not in this model are left untouched.
            if (model < 0 || model >= tableColumns.length) {
                continue;
            }
            column.setHeaderValue(getColumnName(model));
            if (hidden != null && hidden.contains(model)) {
                // The minimum goes to 0 first, because a maximum below the current minimum is
                // raised to the minimum. The column stays in the model for getValueAt.
                column.setMinWidth(0);
                column.setMaxWidth(0);
                column.setPreferredWidth(0);
                column.setResizable(false);
                continue;
            }
            int width = tableColumns[model].getWidth();
            // A width of 0 or less keeps the table's default width.
            if (width > 0) {
                column.setPreferredWidth(width);
            }
            // A renderer is added only when none is set. JTable already right-aligns numbers and
            // draws booleans as check boxes.
            if (numeric != null && numeric.contains(model) && column.getCellRenderer() == null) {
                Class<?> type = getColumnClass(model);
                if (!Number.class.isAssignableFrom(type) && type != Boolean.class) {
                    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
                    renderer.setHorizontalAlignment(SwingConstants.RIGHT);
                    column.setCellRenderer(renderer);
                }
            }
        }
        // The repaint shows the new header values.
        if (target.getTableHeader() != null) {
            target.getTableHeader().repaint();
        }
    }

    private void installSorter(final JTable target) {
        final JTableHeader header = target.getTableHeader();
        if (header == null) {
            return;
        }
        // This avoids duplicates when the same table is attached again. Two listeners would call
        // sortBy twice per click and flip the direction back.
        if (headerListener != null) {
            header.removeMouseListener(headerListener);
        }
        headerListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only single left clicks sort. A double click still sorts once, on its first
                // click.
                if (e.getClickCount() != 1 || e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                int view = header.columnAtPoint(e.getPoint());
                if (view < 0) {
                    return;
                }
                // sortBy takes model indexes, and the view may be reordered.
                int model = target.convertColumnIndexToModel(view);
                // The edit is committed to the row being edited before the rows move.
                if (target.isEditing() && target.getCellEditor() != null) {
                    target.getCellEditor().stopCellEditing();
                }
                sortBy(model);
            }
        };
        header.addMouseListener(headerListener);
    }

    public void configureColumns(JTable target) {
        attach(target);
    }

    public void configure(JTable target) {
        attach(target);
    }

    public void applyColumns(JTable target) {
        attach(target);
    }

    public void bindTable(JTable target) {
        attach(target);
    }

    public void install(JTable target) {
        attach(target);
    }

    public void attachTo(JTable target) {
        attach(target);
    }

    public void bind(JTable target) {
        attach(target);
    }

    public void setTable(JTable target) {
        attach(target);
    }

    public void applyTo(JTable target) {
        attach(target);
    }

    public void setupTable(JTable target) {
        attach(target);
    }

    public void configureTable(JTable target) {
        attach(target);
    }

    public void setupColumns(JTable target) {
        attach(target);
    }

    public void applyColumnWidths(JTable target) {
        attach(target);
    }

    public void bindTo(JTable target) {
        attach(target);
    }

    /**
     * Ordena los renglones por la columna dada (ascendente) y pone en un modelo de columnas los
     * encabezados y anchos de este modelo; sirve para las tablas cuyas columnas se arman al vuelo.
     */
    public void applyColumnModel(int sortBy, TableColumnModel columnModel) {
        // An out-of-range value, such as -1, skips the sort but still applies the headers. The
        // sort is always ascending.
        if (sortBy >= 0 && sortBy < getColumnCount()) {
            sortColumn = sortBy;
            columns = sortBy;
            sortAscending = true;
            ascending = true;
            sortOrder = true;
            sortRows();
            fireTableDataChanged();
        }
        for (int view = 0; view < columnModel.getColumnCount(); view++) {
            javax.swing.table.TableColumn column = columnModel.getColumn(view);
            int model = column.getModelIndex();
            if (model >= 0 && model < tableColumns.length) {
                column.setHeaderValue(getColumnName(model));
                if (tableColumns[model].getWidth() > 0) {
                    column.setPreferredWidth(tableColumns[model].getWidth());
                }
            }
        }
    }

    /** La tabla a la que se enlazo el modelo. */
    public JTable getTable() {
        return table;
    }
}
