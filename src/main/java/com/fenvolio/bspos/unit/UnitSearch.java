/*
 * Search dialog over the in-memory sat unit catalog entries. filterRows rebuilds the table from
 * items. It keeps the entries whose code equals the exact field and whose description contains the
 * match field, ignoring case, and then calls SearchDialog's filterRows. Each row holds the
 * CatalogEntry itself first, then its code and description.
 */
package com.fenvolio.bspos.unit;

import com.fenvolio.propsbs.service.CatalogEntry;
import com.fenvolio.propsui.search.SearchDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.List;
import java.util.regex.Pattern;

public class UnitSearch extends SearchDialog {

    public UnitSearch(List list) {
        super(list);
    }

    @Override
    public void filterRows() {
        // Clearing first makes every call rebuild from the full items list, so the filters can
        // widen as well as narrow.
        tableModel.clear();
        for (CatalogEntry key : (List<CatalogEntry>) (List) items) {
            // An empty search field skips its test. Typing "kgm" keeps only the entries whose code
            // in upper case equals "KGM".
            if (!exactSearchField.getText().isEmpty()) {
                String buscarLikeText = exactSearchField.getText().toUpperCase();
                if (!key.getCode().toUpperCase().equals(buscarLikeText)) {
                    continue;
                }
            }
            if (!matchSearchField.getText().isEmpty()) {
                String buscarMatchText = matchSearchField.getText().toUpperCase();
                // Pattern.quote makes the typed text literal, so "KG." matches descriptions
                // containing "KG." but not "KGX". Both sides are upper-cased, so case does not
                // matter.
                if (!key.getDescription().toUpperCase().matches(".*" + Pattern.quote(buscarMatchText) + ".*")) {
                    continue;
                }
            }
            tableModel.addRow(new Object[]{
                key, key.getCode(), key.getDescription()
            });
        }
        super.filterRows();
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{Basic.instance.translate("code"), Basic.instance.translate("description")};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{25, 200};
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    protected String getSearchLabel() {
        return Basic.instance.translate("search sat um");
    }

}
