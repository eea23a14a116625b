package com.fenvolio.propsui.search;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.cell.RowTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Busqueda en una lista en memoria con un campo de filtro por columna. La subclase llena
 * {@link #tableModel} en {@link #applyFilter()} con renglones {@code {objeto, columna1, columna2...}},
 * leyendo los campos de filtro, y termina llamando a {@code super.applyFilter()}.
 * <p>
 * Los campos de filtro estan en {@link #filterFields} (uno por columna, en orden) y con los nombres que
 * usan las busquedas: {@link #idFilter}, {@link #nameFilter}, {@link #largeNameFilter},
 * {@link #streetFilter} (columnas 1 a 4 de la busqueda de clientes) y {@link #codeFilterField},
 * {@link #nameFilterField} (columnas 1 y 2 de la de productos). {@link #getColumnNames()} son los
 * encabezados; {@link #getKeyColumn()} la columna (desde 1) cuyo filtro recibe el foco.
 */
public class ListSearchDialog extends CellInfo {

    private static final long serialVersionUID = 1L;

    /** La lista que se filtra ({@link #data} es la misma). */
    protected List<Object> entities;
    protected List<Object> data;
    protected RowTableModel tableModel;

    protected JTextField[] filterFields;
    protected JTextField idFilter;
    protected JTextField nameFilter;
    protected JTextField largeNameFilter;
    protected JTextField streetFilter;
    protected JTextField codeFilterField;
    protected JTextField nameFilterField;

    public ListSearchDialog(List list) {
        super();
        // A null list gives an empty list. Otherwise a copy is taken, so changes to the caller's
        // list are not seen.
        entities = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
        // data and entities are the same object, so a change through either one shows in both.
        data = entities;
        filterFields = installColumnFilters(getColumnNames(), this::applyFilter);
        idFilter = spareField(filterFields, 0);
        nameFilter = spareField(filterFields, 1);
        largeNameFilter = spareField(filterFields, 2);
        streetFilter = spareField(filterFields, 3);
        // These are the same text fields as idFilter and nameFilter, under the names the product
        // searches use.
        codeFilterField = idFilter;
        nameFilterField = nameFilter;
        int key = getKeyColumn();
        // key starts at 1. A value of 0, a negative value or one past the last filter leaves
        // searchField unchanged.
        if (key > 0 && key <= filterFields.length) {
            searchField = filterFields[key - 1];
        }
        tableModel = installRowModel(getColumnNames(), getColumnClasses(), getColumnWidths());
        applyFilter();
    }

    /** Vuelve a llenar la tabla segun los filtros; la subclase agrega los renglones. */
    public void applyFilter() {
        // The filter fields call applyFilter before tableModel is assigned, so it can still be
        // null here.
        if (tableModel != null) {
            tableModel.refresh();
        }
        selectFirstRow();
    }

    /** Columna (desde 1) cuyo filtro recibe el foco al abrir. */
    public int getKeyColumn() {
        // By default the first column's filter gets the focus.
        return 1;
    }

    @Override
    protected void search(String text) {
        applyFilter();
    }
}
