package com.fenvolio.propsui.entity;

import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;

import java.util.List;

/**
 * Modelo de la tabla de un catalogo ({@link EntityListBase}): un renglon por entidad. Las subclases dan
 * las columnas al construirse y {@code getValueAt}/{@code getColumnClass} (y {@code setValueAt} cuando la
 * tabla se edita en linea; la lista guarda entonces la entidad modificada).
 */
public abstract class EntityForm extends BaseTableModel {

    private static final long serialVersionUID = 1L;

    public EntityForm(TableColumn... columns) {
        super(columns);
    }

    public EntityForm(List<? extends TableColumn> columns) {
        super(columns);
    }

    /** Quita todos los renglones. */
    public void clearRows() {
        // Same as clear(); kept under this name so lists and subclasses can empty the table
        // without knowing the base model's method.
        clear();
    }
}
