package com.fenvolio.propsui.search;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.cell.RowTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Dialogo de busqueda. Construido sin lista busca en la base de datos como cualquier {@link CellInfo}
 * ({@link TableSearchDialog}); construido con una lista la filtra en memoria: dos campos, uno de
 * coincidencia exacta ({@link #exactSearchField}, primera columna) y otro de coincidencia parcial
 * ({@link #matchSearchField}, segunda columna). La subclase llena {@link #tableModel} en
 * {@link #filterRows()} con renglones {@code {objeto, columna1, columna2...}} y termina llamando a
 * {@code super.filterRows()}.
 * <p>
 * En las busquedas de lista, {@link #getColumnNames()} son los encabezados de las columnas y
 * {@link #getSearchLabel()} el titulo.
 */
public class SearchDialog extends CellInfo {

    private static final long serialVersionUID = 1L;

    /** Lista que se filtra (busqueda en memoria). */
    protected List<Object> items;
    /** Renglones mostrados (busqueda en memoria). */
    protected RowTableModel tableModel;
    protected JTextField exactSearchField;
    protected JTextField matchSearchField;

    /**
     * Without a list, items stays null. search() reads that as a database search.
     */
    public SearchDialog() {
        super();
    }

    public SearchDialog(List list) {
        super();
        // A null list still gives an empty list, so the dialog stays in memory mode with no rows.
        items = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
        JTextField[] fields = installColumnFilters(firstTitles(2), this::filterRows);
        exactSearchField = spareField(fields, 0);
        matchSearchField = spareField(fields, 1);
        tableModel = installRowModel(getColumnNames(), getColumnClasses(), getColumnWidths());
        filterRows();
    }

    /**
     * Returns up to count headers. For example, three headers and count 2 give the first two. Null
     * headers give an empty array.
     */
    private String[] firstTitles(int count) {
        String[] titles = getColumnNames();
        if (titles == null) {
            return new String[0];
        }
        String[] first = new String[Math.min(count, titles.length)];
        System.arraycopy(titles, 0, first, 0, first.length);
        return first;
    }

    /** Vuelve a llenar la tabla segun los campos de busqueda; la subclase agrega los renglones. */
    public void filterRows() {
        // The fields call filterRows before tableModel is assigned, so it can be null during
        // construction.
        if (tableModel != null) {
            tableModel.refresh();
        }
        selectFirstRow();
    }

    @Override
    protected void search(String text) {
        // items is non-null only when the dialog was built with a list.
        if (items != null) {
            filterRows();
        } else {
            super.search(text);
        }
    }

    /** Titulo de las busquedas de lista. */
    protected String getSearchLabel() {
        return null;
    }

    @Override
    protected String getSearchTitle() {
        // By default the title is null unless getSearchLabel is overridden.
        return getSearchLabel();
    }
}
