/*
 * Product search list that first tries the typed text as an exact product code. If no product has
 * that code, it falls back to the base search, configured with the query name and parameter given
 * here. Rows use ProductListTableModel, and ProductPanel2 is the editor class.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.entity.EntityListBase;
import com.fenvolio.propsui.cell.CellInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;

public class ProductSearchPanel extends EntityListBase {

    @Override
    protected String getQueryName() {
        return "Producto.findByNombreLike";
    }

    @Override
    protected String getQueryParameter() {
        return "nombre";
    }

    @Override
    protected EntityForm createTableModel() {
        return new ProductListTableModel();
    }

    @Override
    protected Class getEditorClass() {
        return ProductPanel2.class;
    }

    // An exact code match shows only that product; otherwise the regular search runs
    @Override
    protected void search(String text) {
        try {
            Producto product = Producto.findByCode(text);
            if (product != null) {
                // The table is cleared and told it changed so that only the matched product
                // remains, and then that row is selected.
                tableModel.clear();
                tableModel.addRow(product);
                table.tableChanged(new TableModelEvent(tableModel));
                selectFirstRow();
            } else {
                super.search(text);
            }
        } catch (AppException ex) {
            // On a lookup error, only a log entry is written and neither search runs.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Focus returns to the search field with its text selected, so the next typing
            // replaces it; this happens on success and on failure.
            searchField.requestFocusInWindow();
            searchField.selectAll();
        }
    }

    @Override
    protected CellInfo createFinder() {
        return new com.fenvolio.bspos.search.products.ProductFinder("");
    }

}
