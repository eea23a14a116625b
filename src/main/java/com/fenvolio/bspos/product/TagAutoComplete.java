/*
 * Suggests existing tags by name as the user types, attaches the chosen tag to the product
 * currently in the given ProductPanel, and then reloads the panel's tag list.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Etiqueta;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.service.TagService;
import com.fenvolio.propsui.autocomplete.AutoComplete;
import com.fenvolio.propsui.text.ExMessage;

import java.util.List;

import javax.swing.text.JTextComponent;

public class TagAutoComplete extends AutoComplete {

    private ProductPanel panel;

    public TagAutoComplete(JTextComponent field, ProductPanel panel) {
        super(field);
        this.panel = panel;
    }

    @Override
    protected boolean updateSuggestions() {
        try {
            String key = textField.getText();
            // Fewer than three characters, or a failed lookup, leaves the suggestions as they were
            // and reports no update; "ab" returns false, while "abc" searches.
            if (key.length() < 3) {
                return false;
            }
            List<Etiqueta> tags = Etiqueta.findByName(key);
            suggestionList.setListData(tags.toArray());
            return true;
        } catch (AppException ex) {
            return false;
        }
    }

    @Override
    protected void onSelected(Object value) {
        try {
            if (value == null) {
                return;
            }
            TagService.addTag((Etiqueta) value, (Producto) panel.getProduct());
            panel.loadTags();
        } catch (AppException ex) {
            // Errors while attaching are shown in a dialog over the panel, and the tag list is not
            // reloaded.
            ExMessage.show(panel, ex);
        }
    }

}
