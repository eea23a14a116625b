/*
 * Contract through which a screen feeds the custom filter dialog and its query panel. It supplies
 * the fields, and per-field values and option pickers addressed by the field's list index. It also
 * supplies its preset conditions, a label for the readable filter text, and a callback run when
 * the user applies the filter.
 */
package com.fenvolio.bspos.filter;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;

import java.util.List;

public interface FilterDataSource {
    /**
     * Called by QueryPanel.accept, both from the panel's search button and from the dialog's
     * accept button.
     */
    void onApply();

    List<FilterField> getFields();

    List<ComboItem> getValues(int ofField);

    List<FilterCondition> getFilters();

    CellInfo getOptionPanel(int ofField);

    InfoLabel getLabel();

    /** Alias de {@link #getValues(int)}. */
    default List<ComboItem> getOptions(int ofField) {
        return getValues(ofField);
    }

    /** Alias de {@link #getFilters()}. */
    default List<FilterCondition> getConditions() {
        return getFilters();
    }

    /** Alias de {@link #getOptionPanel(int)}. */
    default CellInfo getExtraPanel(int ofField) {
        return getOptionPanel(ofField);
    }
}
