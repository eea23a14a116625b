/*
 * Shows products in eight columns: code, description, unit, type, category, store location and
 * status. Callers can load, replace, add and remove product rows. Adding and updating both go
 * through put in the base form. Sorting on description, unit, type and category passes the column
 * number straight to ProductComparator, because those columns share its numbering.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.entity.EntityForm;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ProductListTableModel extends EntityForm {

    public ProductListTableModel() {
        super(new TableColumn[]{
            new TableColumn(Basic.labels.translate("code"), 120),
            new TableColumn(Basic.labels.translate("description"), 350),
            new TableColumn(Basic.labels.translate("um"), 60),
            new TableColumn(Basic.labels.translate("type"), 100),
            new TableColumn(Basic.labels.translate("category"), 80),
            new TableColumn(Basic.labels.translate("location"), 80),
            new TableColumn(Basic.labels.translate("sat code"), 120),
            new TableColumn(Basic.labels.translate("status"), 50)});
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Status, the last column, is the only Boolean one; every other index reports String.
        switch (columnIndex) {
            case 7:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return "";
        }
        Producto product = (Producto) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return product.getCode();
            case 1:
                return product.getDescription();
            case 2:
                return product.getUnit();
            case 3:
                // Type is displayed translated, but sorting on column 3 compares the untranslated
                // value.
                return Inside.terms.translate(product.getType());
            case 4:
                return product.getCategory();
            case 5:
                // Location is looked up for the store of the current session.
                return product.getLocation(AppContext.session.store);
            case 6:
                return product.getSatCode();
            case 7:
                return product.getStatus();
        }
        return null;
    }

    /** Muestra los productos. */
    public void setProducts(List<Producto> products) {
        setRows(products);
    }

    /**
     * The row at that index must be a Producto, or the cast fails.
     */
    public Producto getProduct(int row) {
        return (Producto) getRow(row);
    }

    /** Agrega el producto, o reemplaza su renglon si ya esta en la tabla. */
    public void addProduct(Object product) {
        put(product);
    }

    /** Reemplaza el renglon del producto con su version guardada (o lo agrega si no estaba). */
    public void updateProduct(Object product) {
        put(product);
    }

    public void removeProduct(Producto product) {
        removeRow(product);
    }

    @Override
    protected Comparator createComparator() {
        return new ProductComparator(sortColumn, ascending);
    }

    @Override
    protected List<Integer> getSortableColumns() {
        return Arrays.asList(1, 2, 3, 4);
    }

}
