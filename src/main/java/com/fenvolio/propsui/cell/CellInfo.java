package com.fenvolio.propsui.cell;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.lookup.LookupDialog;
import com.fenvolio.propsui.lookup.columns.NumberCell;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumnModel;

/**
 * Dialogo modal de busqueda y seleccion: un campo de busqueda, una tabla de resultados y los botones
 * aceptar y cancelar. Al cerrarse, {@link #getSelection()} (alias {@link #getSelected()},
 * {@link #getSelectedItem()}) da el objeto elegido, o {@code null} si se cancelo.
 * <p>
 * Es el supertipo comun de las busquedas de la biblioteca: las definiciones de busqueda (subclases
 * directas, que solo describen la consulta con los ganchos de abajo), {@code SearchDialog},
 * {@code ListSearchDialog} y {@code FilterDialog} (que filtran una lista en memoria),
 * {@code TableSearchDialog} y {@link com.fenvolio.propsui.entity.EntityListBase} (los catalogos).
 * <p>
 * Ganchos de una definicion de busqueda (todos opcionales salvo origen y columnas):
 * <ul>
 * <li>{@link #getSource()}: tabla o subconsulta con alias ({@code "(select ...) A"}) de la que se lee;
 * debe tener la columna {@code id}.</li>
 * <li>{@link #getColumnTitles()}, {@link #getColumnNames()}, {@link #getColumnClasses()},
 * {@link #getColumnWidths()}: encabezados, columnas SQL, tipos y anchos de las columnas visibles.</li>
 * <li>{@link #getColumnCount()}: cuantas de las primeras columnas se ofrecen para buscar.</li>
 * <li>{@link #getSearchColumn()}: columna (o columnas separadas por comas) en que se busca el texto;
 * a falta de ella, la columna numero {@link #getDefaultColumn()} (contando desde 1).</li>
 * <li>{@link #getLabelField()}: columna que nombra al renglon elegido.</li>
 * <li>{@link #getSortColumn()}: orden de los resultados.</li>
 * <li>{@link #getFindByIdQuery()}: consulta con nombre ({@code X.findById}, parametro {@code :id}) que
 * convierte el id del renglon elegido en la entidad que se devuelve.</li>
 * <li>{@link #getSearchTitle()}: titulo del dialogo.</li>
 * <li>{@link #getFilterClause()}, {@link #getWarehouseFilter()}: condiciones que siempre se aplican;
 * {@link #getStockFilter()}: condicion que se aplica cuando {@link #getExtraFilter()} no esta vacio;
 * {@link #getSearchMode()}: 1 empieza con, 2 contiene, 3 contiene cada palabra.</li>
 * </ul>
 */
public class CellInfo extends BaseDialog implements LookupDialog {

    private static final long serialVersionUID = 1L;

    /** Maximo de renglones que trae una busqueda. */
    protected static final int MAX_ROWS = 500;

    /**
     * Values of getSearchMode. buildQuery treats any value other than STARTS_WITH and ALL_WORDS
     * like CONTAINS.
     */
    public static final int STARTS_WITH = 1;
    public static final int CONTAINS = 2;
    public static final int ALL_WORDS = 3;

    /** Campo del texto a buscar. */
    protected JTextField searchField;
    /** Columna en que se busca. */
    protected JComboBox<Object> searchColumnCombo;
    /** Tabla de resultados. */
    protected JTable table;
    /** Panel superior (campos de busqueda); las variantes lo llenan a su manera. */
    protected JPanel searchPanel;
    /** Panel inferior de botones. */
    protected JPanel buttonPanel;
    protected ActionButton acceptButton;
    protected ActionButton cancelButton;

    /**
     * Null until bindTable or installRowModel runs. While null, search does nothing.
     */
    private RowTableModel lookupModel;
    /**
     * The SQL column expression for each combo item, in the same order. currentSearchColumn relies
     * on that order.
     */
    private List<String> searchColumns = new ArrayList<>();
    /**
     * Cleared on each opening and on cancel. It is set only by a row that resolves to a non-null
     * value, or by setSelection.
     */
    private Object selection;
    /**
     * The constructor calls initialize, and subclasses may call it again. This flag makes later
     * calls do nothing.
     */
    private boolean initialized;
    /**
     * Set by any search attempt, even one that returns early, and by installRowModel. The first
     * opening searches only while this is still false.
     */
    private boolean searched;

    public CellInfo() {
        super();
        // Runs during construction, before subclass fields are assigned, so the hooks it calls
        // must not depend on subclass state.
        initialize();
    }

    /** Arma el dialogo (una sola vez). */
    protected void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        searchPanel = new JPanel(new BorderLayout(6, 6));
        buildSearchPanel(searchPanel);
        content.add(searchPanel, BorderLayout.NORTH);

        table = createTable();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        // Columns declared as NumberCell.class are drawn by this renderer.
        table.setDefaultRenderer(NumberCell.class, new NumberCell());
        table.getTableHeader().setReorderingAllowed(false);
        bindTable(table);
        JScrollPane scroll = new JScrollPane(table);
        // At least 450 px wide, otherwise the sum of the declared column widths plus 30.
        scroll.setPreferredSize(new Dimension(Math.max(450, preferredTableWidth() + 30), 320));
        content.add(scroll, BorderLayout.CENTER);

        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        acceptButton.addActionListener(e -> chooseSelectedRow());
        cancelButton.addActionListener(e -> cancel());
        buildButtonPanel(buttonPanel);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                    chooseSelectedRow();
                }
            }
        });
        // Enter is bound both when the table has focus and when a child of it has focus. This
        // replaces the table's own Enter action, so Enter chooses the row.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cellInfo.choose");
        table.getInputMap(JComponent.WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cellInfo.choose");
        table.getActionMap().put("cellInfo.choose", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                chooseSelectedRow();
            }
        });
        // Called last, once the content pane and key bindings exist.
        completeSetup();
    }

    /** La tabla de resultados; las variantes pueden dar una propia. */
    protected JTable createTable() {
        return new JTable();
    }

    /** Llena el panel de busqueda: texto, columna en que se busca y boton buscar. */
    protected void buildSearchPanel(JPanel panel) {
        searchField = new JTextField(25);
        searchColumnCombo = new JComboBox<>();
        // Filled before the search row is built, because whether the combo is shown depends on its
        // item count.
        loadSearchColumns();
        ActionButton searchButton = new ActionButton(Basic.bundle.translate("search"));
        searchButton.addActionListener(e -> search());
        searchField.addActionListener(e -> search());
        installTableNavigation(searchField);

        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        row.add(searchField, c);
        c.weightx = 0;
        // With a single searchable column the combo stays hidden, but it still decides the column.
        if (searchColumnCombo.getItemCount() > 1) {
            row.add(searchColumnCombo, c);
        }
        row.add(searchButton, c);
        panel.add(row, BorderLayout.CENTER);
    }

    /** Pone los botones aceptar y cancelar. */
    protected void buildButtonPanel(JPanel panel) {
        panel.add(acceptButton);
        panel.add(cancelButton);
    }

    /** Flecha abajo en un campo de busqueda pasa a la tabla de resultados; Enter elige si no hay que buscar. */
    protected void installTableNavigation(JTextField field) {
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN && table != null && table.getRowCount() > 0) {
                    table.requestFocusInWindow();
                    // Keeps the current selection, or takes row 0 when none is selected. The event
                    // is consumed so the field does not also act on the arrow.
                    int row = Math.min(Math.max(table.getSelectedRow(), 0), table.getRowCount() - 1);
                    table.setRowSelectionInterval(row, row);
                    e.consume();
                }
            }
        });
    }

    /** Pone en la tabla el modelo de los resultados. */
    protected void bindTable(JTable target) {
        String[] titles = getColumnTitles();
        if (titles == null) {
            titles = getColumnNames();
        }
        lookupModel = new RowTableModel(titles, getColumnClasses());
        target.setModel(lookupModel);
        applyWidths(target, getColumnWidths());
    }

    /** Anchos preferidos de las columnas de la tabla. */
    protected static void applyWidths(JTable target, Integer[] widths) {
        if (widths == null) {
            return;
        }
        TableColumnModel columns = target.getColumnModel();
        // Widths or columns beyond the shorter of the two are ignored. Null or non-positive
        // entries keep the default width.
        for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
            if (widths[i] != null && widths[i] > 0) {
                columns.getColumn(i).setPreferredWidth(widths[i]);
            }
        }
    }

    private int preferredTableWidth() {
        Integer[] widths = getColumnWidths();
        int total = 0;
        if (widths != null) {
            for (Integer w : widths) {
                total += w == null ? 0 : w;
            }
        }
        return total;
    }

    private void loadSearchColumns() {
        searchColumns = new ArrayList<>();
        searchColumnCombo.removeAllItems();
        String[] names = getColumnNames();
        String[] titles = getColumnTitles();
        if (names == null) {
            return;
        }
        // Clamped to 0..names.length: a negative count offers no column, and a larger one offers
        // all of them.
        int count = Math.min(Math.max(getColumnCount(), 0), names.length);
        String preferred = getSearchColumn();
        if (preferred != null && !preferred.trim().isEmpty()) {
            int index = indexOf(names, preferred.trim());
            // A search column that matches a shown name is not added twice. Only an unshown one
            // goes in front.
            if (index < 0) {
                // columna (o columnas) de busqueda que no se muestra: va primero, con el titulo de su primera columna
                int first = indexOf(names, preferred.split(",")[0].trim());
                searchColumns.add(preferred.trim());
                searchColumnCombo.addItem(first >= 0 && titles != null && first < titles.length ? titles[first] : preferred);
            }
        }
        for (int i = 0; i < count; i++) {
            searchColumns.add(names[i]);
            searchColumnCombo.addItem(titles != null && i < titles.length ? titles[i] : names[i]);
        }
        // Precedence for the initial column: search column, then label field, then default column
        // number, then first String column, else item 0.
        int selected = 0;
        String label = getLabelField();
        Class[] classes = getColumnClasses();
        if (preferred != null && !preferred.trim().isEmpty()) {
            // The max turns -1 into item 0 when the preferred column is not found in the list.
            selected = Math.max(0, searchColumns.indexOf(preferred.trim()));
        } else if (label != null && searchColumns.indexOf(label.trim()) >= 0) {
            selected = searchColumns.indexOf(label.trim());
        } else if (getDefaultColumn() > 0 && getDefaultColumn() <= searchColumns.size()) {
            // getDefaultColumn counts from 1, so a value of 2 selects item 1.
            selected = getDefaultColumn() - 1;
        } else if (classes != null) {
            // a falta de otra indicacion, la primera columna de texto
            for (int i = 0; i < classes.length && i < searchColumns.size(); i++) {
                // No extra column was put first on this path, so class i matches combo item i.
                if (classes[i] == String.class) {
                    selected = i;
                    break;
                }
            }
        }
        // setSelectedIndex throws on an empty combo.
        if (searchColumnCombo.getItemCount() > 0) {
            searchColumnCombo.setSelectedIndex(selected);
        }
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            // Matching ignores case and surrounding blanks, and null names are skipped. The caller
            // passes name already trimmed.
            if (names[i] != null && names[i].trim().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ ganchos de la definicion

    /** Tabla, o subconsulta con alias, de la que se busca. */
    protected String getSource() {
        return null;
    }

    /** Encabezados de las columnas visibles. */
    protected String[] getColumnTitles() {
        return null;
    }

    /** Columnas SQL de las columnas visibles. */
    protected String[] getColumnNames() {
        return null;
    }

    /** Tipos de las columnas visibles ({@code NumberCell.class} para cantidades). */
    protected Class[] getColumnClasses() {
        return null;
    }

    /** Anchos de las columnas visibles. */
    protected Integer[] getColumnWidths() {
        return null;
    }

    /** Cuantas de las primeras columnas se ofrecen para buscar (todas, si no se dice). */
    protected int getColumnCount() {
        String[] names = getColumnNames();
        return names == null ? 0 : names.length;
    }

    /** Columna (o columnas separadas por comas) en que se busca el texto. */
    protected String getSearchColumn() {
        return null;
    }

    /**
     * Numero (desde 1) de la columna en que se busca si no se dan {@link #getSearchColumn()} ni
     * {@link #getLabelField()}; 0: la primera columna de texto.
     */
    protected int getDefaultColumn() {
        return 0;
    }

    /** Columna que nombra al renglon (se busca en ella si no se da {@link #getSearchColumn()}). */
    protected String getLabelField() {
        return null;
    }

    /** Orden de los resultados. */
    protected String getSortColumn() {
        return null;
    }

    /** Consulta con nombre {@code X.findById} (parametro {@code :id}) que da la entidad elegida. */
    protected String getFindByIdQuery() {
        return null;
    }

    /** Titulo del dialogo. */
    protected String getSearchTitle() {
        return null;
    }

    /** Condicion que siempre se aplica. */
    protected String getFilterClause() {
        return null;
    }

    /** Condicion de almacen o sucursal, que siempre se aplica. */
    protected String getWarehouseFilter() {
        return null;
    }

    /** Si no esta vacio, se aplica ademas {@link #getStockFilter()}. */
    protected String getExtraFilter() {
        return null;
    }

    /** Condicion de existencias, que se aplica cuando {@link #getExtraFilter()} no esta vacio. */
    protected String getStockFilter() {
        return null;
    }

    /** Forma de comparar el texto: {@link #STARTS_WITH}, {@link #CONTAINS} o {@link #ALL_WORDS}. */
    protected Integer getSearchMode() {
        return CONTAINS;
    }

    @Override
    protected String defaultTitle() {
        return getSearchTitle();
    }

    // ------------------------------------------------------------------ busqueda

    /** Busca con el texto del campo de busqueda. */
    public void search() {
        // A dialog without a search field searches with empty text.
        search(searchField == null ? "" : searchField.getText());
    }

    public void runSearch() {
        search();
    }

    /** Busca el texto en la base de datos segun la definicion y muestra los resultados. */
    protected void search(String text) {
        // Marked before any check, so a definition that cannot be queried is not retried on every
        // opening.
        searched = true;
        if (lookupModel == null || getSource() == null || getColumnNames() == null) {
            return;
        }
        List<Object> parameters = new ArrayList<>();
        String sql = buildQuery(text == null ? "" : text.trim(), parameters);
        EntityManager em = null;
        try {
            em = AppContext.persistence.getFactory().createEntityManager();
            Query query = em.createNativeQuery(sql);
            for (int i = 0; i < parameters.size(); i++) {
                // Positional parameters count from 1 and match the ?n numbers written by
                // buildQuery.
                query.setParameter(i + 1, parameters.get(i));
            }
            query.setMaxResults(MAX_ROWS);
            List<Object[]> rows = new ArrayList<>();
            for (Object row : query.getResultList()) {
                // A single-column result, which happens when only id is selected, comes back as
                // the bare value. Wrapping it keeps every row an Object[].
                rows.add(row instanceof Object[] ? (Object[]) row : new Object[] {row});
            }
            lookupModel.setRows(rows);
            selectFirstRow();
        } catch (RuntimeException ex) {
            Logger.getGlobal().log(Level.SEVERE, sql, ex);
            ExMessage.show(this, new AppException("database error", ex));
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /** La consulta SQL de la busqueda; agrega a {@code parameters} los valores de sus parametros. */
    protected String buildQuery(String text, List<Object> parameters) {
        String[] names = getColumnNames();
        // id is always the first value of each row, ahead of the visible columns.
        StringBuilder sql = new StringBuilder("select id");
        for (String name : names) {
            sql.append(", ").append(name);
        }
        String source = getSource().trim();
        sql.append(" from ").append(source);
        // A plain table name gets alias A: "product" becomes "from product A". A source that
        // starts with "(" or contains a space must carry its own alias.
        if (!source.startsWith("(") && !source.contains(" ")) {
            sql.append(" A");
        }
        List<String> conditions = new ArrayList<>();
        String column = currentSearchColumn();
        if (!text.isEmpty() && column != null) {
            // concat_ws joins comma-separated columns with spaces and skips nulls, so one pattern
            // can match any of them. Upper-casing both sides makes the match ignore case.
            String expression = "upper(concat_ws(' ', " + column + "))";
            int mode = getSearchMode() == null ? CONTAINS : getSearchMode();
            if (mode == ALL_WORDS) {
                // One condition per word, all joined with and, so "red shirt" needs both words in
                // any order. The text is already trimmed and non-empty, so no word is empty.
                for (String word : text.split("\\s+")) {
                    parameters.add("%" + word.toUpperCase() + "%");
                    // ?n takes the number of the parameter just added, so parameter i+1 always
                    // matches.
                    conditions.add(expression + " like ?" + parameters.size());
                }
            } else {
                // STARTS_WITH gives "ABC%", and the other modes give "%ABC%". A % or _ typed by
                // the user acts as a wildcard.
                parameters.add((mode == STARTS_WITH ? "" : "%") + text.toUpperCase() + "%");
                conditions.add(expression + " like ?" + parameters.size());
            }
        }
        // Each condition is wrapped in parentheses so an or inside it stays within the and.
        addCondition(conditions, getFilterClause());
        addCondition(conditions, getWarehouseFilter());
        String extra = getExtraFilter();
        // The extra filter only switches the stock filter on; its own text is not added to the
        // query.
        if (extra != null && !extra.trim().isEmpty()) {
            addCondition(conditions, getStockFilter());
        }
        if (!conditions.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", conditions));
        }
        String sort = getSortColumn();
        if (sort == null || sort.trim().isEmpty()) {
            // Without a sort column, results are ordered by the search column, unless it lists
            // several columns.
            sort = column != null && !column.contains(",") ? column : null;
        }
        if (sort != null) {
            sql.append(" order by ").append(sort);
        }
        return sql.toString();
    }

    private static void addCondition(List<String> conditions, String condition) {
        if (condition != null && !condition.trim().isEmpty()) {
            conditions.add("(" + condition.trim() + ")");
        }
    }

    /** La columna elegida para buscar. */
    protected String currentSearchColumn() {
        if (searchColumnCombo != null && searchColumnCombo.getSelectedIndex() >= 0
                && searchColumnCombo.getSelectedIndex() < searchColumns.size()) {
            return searchColumns.get(searchColumnCombo.getSelectedIndex());
        }
        // Before the combo exists, or with nothing selected, this falls back to the first search
        // column, or to getSearchColumn when there is none.
        return searchColumns.isEmpty() ? getSearchColumn() : searchColumns.get(0);
    }

    /** Selecciona el primer renglon de la tabla, si hay. */
    protected void selectFirstRow() {
        if (table != null && table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
            table.scrollRectToVisible(table.getCellRect(0, 0, true));
        }
    }

    // ------------------------------------------------------------------ seleccion

    /** La clave (objeto de la lista, o id) del renglon de la tabla (indice del modelo). */
    protected Object getRowObject(int row) {
        return lookupModel == null ? null : lookupModel.getKey(row);
    }

    /** Convierte la clave del renglon elegido en lo que se devuelve: la entidad, via {@link #getFindByIdQuery()}. */
    protected Object resolveSelection(Object key) throws AppException {
        String queryName = getFindByIdQuery();
        if (key == null || queryName == null) {
            return key;
        }
        EntityManager em = null;
        try {
            em = AppContext.persistence.getFactory().createEntityManager();
            Query query = em.createNamedQuery(queryName);
            // Numeric keys of another type up to Integer.MAX_VALUE are passed as Integer. Larger
            // values and non-numeric keys are passed as they are.
            Object id = key instanceof Number && !(key instanceof Integer) && ((Number) key).longValue() <= Integer.MAX_VALUE
                    ? Integer.valueOf(((Number) key).intValue()) : key;
            query.setParameter("id", id);
            return query.getSingleResult();
        } catch (NoResultException ex) {
            // No matching entity gives null, and chooseSelectedRow then keeps the dialog open.
            return null;
        } catch (RuntimeException ex) {
            throw new AppException("database error", ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /** Elige el renglon seleccionado (o el primero) y cierra el dialogo. */
    protected void chooseSelectedRow() {
        if (table == null) {
            return;
        }
        int row = table.getSelectedRow();
        // With nothing selected, the first row is taken.
        if (row < 0 && table.getRowCount() > 0) {
            row = 0;
        }
        if (row < 0) {
            return;
        }
        try {
            // The view index is converted to a model index because the table may be sorted or
            // filtered.
            Object chosen = resolveSelection(getRowObject(table.convertRowIndexToModel(row)));
            // A key that resolves to nothing leaves the dialog open and the previous selection
            // unchanged.
            if (chosen == null) {
                return;
            }
            selection = chosen;
        } catch (AppException ex) {
            ExMessage.show(this, ex);
            return;
        }
        accept();
    }

    /** Fija el objeto elegido (las variantes que eligen de otra forma). */
    protected void setSelection(Object value) {
        selection = value;
    }

    /** El objeto elegido, o {@code null} si se cancelo. */
    public Object getSelection() {
        return selection;
    }

    /**
     * Aliases of getSelection for the different callers.
     */
    public Object getSelected() {
        return selection;
    }

    public Object getSelectedValue() {
        return selection;
    }

    @Override
    public Object getSelectedItem() {
        return selection;
    }

    @Override
    public Object getSelectedProduct() {
        return selection;
    }

    @Override
    protected void cancel() {
        // Cleared before closing so getSelection gives null after a cancel.
        selection = null;
        super.cancel();
    }

    @Override
    public void setVisible(boolean visible) {
        // Only when going from hidden to shown. This runs before super.setVisible, which for this
        // modal dialog blocks until it closes.
        if (visible && !isVisible()) {
            selection = null;
            if (!searched) {
                search();
            }
        }
        super.setVisible(visible);
    }

    /** Al abrirse, el foco va al campo de busqueda. */
    @Override
    protected void afterShown() {
        if (searchField != null) {
            searchField.requestFocusInWindow();
        }
    }

    /** Une un escucha de cambios de texto a un campo (filtros de las variantes en memoria). */
    protected static void onTextChange(JTextField field, Runnable action) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                action.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                action.run();
            }

            // Attribute changes do not alter the text, so they do not trigger the filter.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /**
     * Cambia el panel de busqueda por un campo de filtro por cada titulo (variantes que filtran una lista
     * en memoria) y devuelve los campos; cada cambio de texto llama a {@code onChange}.
     */
    protected JTextField[] installColumnFilters(String[] titles, Runnable onChange) {
        searchPanel.removeAll();
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        int count = titles == null ? 0 : titles.length;
        JTextField[] result = new JTextField[count];
        for (int i = 0; i < count; i++) {
            c.gridx = 0;
            c.gridy = i;
            c.weightx = 0;
            fields.add(new JLabel(titles[i] + ":"), c);
            result[i] = new JTextField(20);
            c.gridx = 1;
            c.weightx = 1;
            fields.add(result[i], c);
            onTextChange(result[i], onChange);
            installTableNavigation(result[i]);
            // Enter in a filter field chooses the selected row, since filtering already follows
            // each keystroke.
            result[i].addActionListener(e -> chooseSelectedRow());
        }
        searchPanel.add(fields, BorderLayout.CENTER);
        if (count > 0) {
            // searchField points at the first filter so focus on opening lands there.
            searchField = result[0];
        }
        searchPanel.revalidate();
        // Packs and recentres because the search panel's size changed.
        pack();
        setLocationRelativeTo(getOwner());
        return result;
    }

    /** Pone en la tabla un modelo de renglones {@code Object[]} (clave primero) y lo devuelve. */
    protected RowTableModel installRowModel(String[] titles, Class[] classes, Integer[] widths) {
        lookupModel = new RowTableModel(titles, classes);
        table.setModel(lookupModel);
        applyWidths(table, widths);
        // Marks the dialog as searched so opening it does not run the database search over this
        // model.
        searched = true;
        return lookupModel;
    }

    /** Campo de texto fuera de la pantalla, para los nombres de filtro que la variante no muestra. */
    protected static JTextField spareField(JTextField[] fields, int index) {
        // An index past the array gives a new, unshown, empty field, so callers can read any
        // filter index without checks.
        return index < fields.length ? fields[index] : new JTextField();
    }
}
