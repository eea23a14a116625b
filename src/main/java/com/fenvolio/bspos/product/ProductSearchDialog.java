/*
 * Filter dialog over a list of SatCodeSelection entries that shows the code and description of the
 * entries matching the code and description fields.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.service.SatCodeSelection;
import com.fenvolio.propsui.search.FilterDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.List;

public class ProductSearchDialog extends FilterDialog {

    public ProductSearchDialog(List object) {
        super(object);
    }

    @Override
    public void applyFilter() {
        resultModel.clear();
        // An entry is kept only if it passes every non-empty field: its code must equal the typed
        // code, ignoring case, and its description must contain the typed text, ignoring case. For
        // example, code "ab1" keeps an entry coded "AB1", and description "tor" keeps "MOTOR".
        for (SatCodeSelection option : (List<SatCodeSelection>) (List) items) {
            if (!codeField.getText().isEmpty()) {
                String text = codeField.getText().toUpperCase();
                if (!option.getCode().toUpperCase().equals(text)) {
                    continue;
                }
            }
            if (!descriptionField.getText().isEmpty()) {
                String text = descriptionField.getText().toUpperCase();
                if (!option.getDescription().toUpperCase().contains(text)) {
                    continue;
                }
            }
            // Each row carries the option object itself, ahead of its code and description.
            resultModel.addRow(new Object[]{option, option.getCode(), option.getDescription()});
        }
        super.applyFilter();
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{Basic.labels.translate("code"), Basic.labels.translate("description")};
    }

    @Override
    public Class[] getColumnClasses() {
        return new Class[]{Integer.class, String.class};
    }

    @Override
    public Integer[] getColumnWidths() {
        return new Integer[]{40, 200};
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    protected String getDialogTitle() {
        return Basic.labels.translate("search product");
    }

}
