package com.fenvolio.propsui.search;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.cell.RowTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * Seleccion de un elemento de una lista de claves del catalogo (codigo y descripcion): un campo de
 * codigo ({@link #codeField}, primera columna) y uno de descripcion ({@link #descriptionField}, segunda
 * columna). La subclase llena {@link #resultModel} en {@link #applyFilter()} con renglones
 * {@code {objeto, codigo, descripcion}} y termina llamando a {@code super.applyFilter()}.
 * {@link #getColumnNames()} son los encabezados.
 */
public class FilterDialog extends CellInfo {

    private static final long serialVersionUID = 1L;

    protected List<Object> items;
    protected RowTableModel resultModel;
    protected JTextField codeField;
    protected JTextField descriptionField;

    public FilterDialog(List list) {
        super();
        // A copy of the list is kept, so later changes to the caller's list are not seen here. A
        // null list gives an empty list, so subclasses never need a null check.
        items = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
        String[] titles = getColumnNames();
        // At most two filter fields are made, from the first two headers. With null headers no
        // fields are made.
        String[] shown = new String[titles == null ? 0 : Math.min(2, titles.length)];
        if (titles != null) {
            System.arraycopy(titles, 0, shown, 0, shown.length);
        }
        JTextField[] fields = installColumnFilters(shown, this::applyFilter);
        codeField = spareField(fields, 0);
        descriptionField = spareField(fields, 1);
        // The model is created after the filter fields, and applyFilter is already their callback
        // by then.
        resultModel = installRowModel(getColumnNames(), getColumnClasses(), getColumnWidths());
        applyFilter();
    }

    /** Vuelve a llenar la tabla segun los campos; la subclase agrega los renglones. */
    public void applyFilter() {
        // A call made before the constructor assigns resultModel finds it null, so this check is
        // needed.
        if (resultModel != null) {
            resultModel.refresh();
        }
        selectFirstRow();
    }

    /**
     * Overrides the CellInfo hook so any search text only refilters the list in memory.
     */
    @Override
    protected void search(String text) {
        applyFilter();
    }
}
