/*
 * Builds a stock matrix for the current branch: one row per product, with a code column, a name
 * column, a branch stock column, one column per route and a total column. Pressing Enter in the
 * product field, or applying the query, runs onApply. onApply rebuilds the table model from the
 * current route list and loads inventory stock into quantity 0. It then loads each route's kardex
 * stock into the following quantities. StockTableModel merges entries that share an item id into
 * one StockRow, whose last, computed quantity is the total. getFields, getValues and
 * getOptionPanel describe the user-selectable filter fields by index. getFilters adds a fixed
 * product-name condition built from the text field.
 */
package com.fenvolio.bspos.stock.matrix;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.productsearch.ProductSearchPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.KardexRuta;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.stock.StockItem;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.StatusLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.TableModelEvent;

public class StockMatrixPanel extends FormFrame implements FilterDataSource {

    /**
     * Replaced by a new model on every onApply, so old rows never carry over.
     */
    StockTableModel tableModel;
    private StatusLabel conditionLabel;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private CaptionLabel2 productLabel;
    private TextField productField;
    private QueryPanel dateRange;

    public StockMatrixPanel() {
        init();
    }

    private void init() {
        buildLayout();
        dateRange.attach(this);
        Basic.applyStyle(getComponents());
        pack();
        // The Enter key listener is attached after layout and styling, once productField exists.
        productField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pK) {
                if (pK.getKeyCode() == KeyEvent.VK_ENTER) {
                    onApply();
                }
            }
        });
    }

    private void buildLayout() {

        productField = new TextField();
        dateRange = new QueryPanel();
        productLabel = new CaptionLabel2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        conditionLabel = new StatusLabel();

        // The date inputs of the QueryPanel are hidden, unlike in the kardex forms, which read the
        // from and to dates.
        dateRange.setHideDates(Boolean.TRUE);
        productLabel.setText("product:");
        scrollPane.setViewportView(table);

        conditionLabel.setText("condition");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the caption, a 150 pixel product field, an 18 pixel gap and the query
        // panel. The table's scroll pane fills the width below, and a 500 pixel status label sits
        // under it.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 707, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(11, 11, 11)
                                                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                                .addComponent(productField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)))
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(conditionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        pack();
    }

    /**
     * Column counts follow the route list. With 2 routes the array holds 3 + 2 + 1 = 6 columns,
     * and index 5 is the total. StockTableModel maps table column c to quantity c - 2. So "branch"
     * is quantity 0, each route is quantities 1 and 2, and the total asks for quantity 3, which is
     * past the list and therefore computed.
     */
    private void buildTableModel() throws AppException {

        int fixColumnCount = 3;
        List<Ruta> columns = (List<Ruta>) (List) Ruta.findAll();
        // code, product, branch, one column per route, total
        TableColumn[] tableColumns = new TableColumn[fixColumnCount + columns.size() + 1];
        tableColumns[0] = new TableColumn(Basic.bundle.text("code"), 60);
        tableColumns[1] = new TableColumn(Basic.bundle.text("product"), 200);
        tableColumns[2] = new TableColumn(Basic.bundle.text("branch"), 80);
        for (int x = 0; x < columns.size(); x++) {
            tableColumns[x + fixColumnCount] = new TableColumn(columns.get(x).getName(), 80);
        }
        tableColumns[columns.size() + fixColumnCount] = new TableColumn(Basic.bundle.text("total"), 80);
        tableModel = new StockTableModel(tableColumns);
        table.setModel(tableModel);
        tableModel.install(table);
        // Firing a change event for the whole new model makes the table refresh its structure and
        // rows.
        table.tableChanged(new TableModelEvent(tableModel));
    }

    @Override
    public void onApply() {
        try {
            // The model is rebuilt before loading, so earlier results disappear and the route
            // columns match the current routes.
            buildTableModel();
            // Routes are read again here. Their columns line up only if findAll returns them in
            // the same order as in buildTableModel.
            List<Ruta> routes = (List<Ruta>) (List) Ruta.findAll();
            // Collects the ids of the current branch's Almacen records; the LinkedHashSet drops
            // duplicates and keeps their order.
            Set<Integer> branchIds = ((List<Almacen>) (List) Almacen.findByBranch(AppContext.current.branch)).stream().map(Almacen::getId).collect(Collectors.toCollection(LinkedHashSet::new));
            // Counts quantity slots, not table columns: 0 is inventory stock, then 1 per route in
            // route order.
            int columnIndex = 0;
            for (StockItem item : (List<StockItem>) (List) Inventario.findStock(dateRange.buildFilter(), branchIds)) {
                // Each candidate row has routes.size() + 1 quantity slots, all starting at zero.
                // The model keeps it only if no row with the same item id exists yet.
                tableModel.addQuantity(columnIndex, item, new StockRow(routes.size() + 1, item));
            }
            columnIndex++;
            for (Ruta route : routes) {
                // The filter is built again for each route. Each route's stock lands in its own
                // slot, and products missing from inventory still get a row with zero there.
                for (StockItem item : (List<StockItem>) (List) KardexRuta.findStock(dateRange.buildFilter(), route, AppContext.current.branch)) {
                    tableModel.addQuantity(columnIndex, item, new StockRow(routes.size() + 1, item));
                }
                columnIndex++;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Field indexes matter: 0 product, 1 category, 2 brand, 3 location, 4 existence. getValues and
     * getOptionPanel switch on the same numbers.
     */
    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        fields.add(new FilterField(Integer.class, "B.id", Basic.bundle.text("product")));
        fields.add(new FilterField(Integer.class, "B.categoria_id", Basic.bundle.text("category")));
        fields.add(new FilterField(Integer.class, "B.marca_id", Basic.bundle.text("brand")));
        fields.add(new FilterField(Integer.class, "B.ubicacion_id", Basic.bundle.text("location")));
        fields.add(new FilterField(BigDecimal.class, "A.cantidad", Basic.bundle.text("existence")));

        return fields;
    }

    /**
     * Only indexes 1 to 3 have pick lists. Locations are limited to the current branch. Any other
     * index, or a failed lookup, gives an empty list.
     */
    @Override
    public List<ComboItem> getValues(int pField) {
        try {
            switch (pField) {
                case 1:
                    List<ComboItem> list = new ArrayList<>();
                    for (Categoria item : (List<Categoria>) (List) Categoria.findAll()) {
                        list.add(new ComboItem(item.getId(), item.getName()));
                    }
                    return list;
                case 2:
                    list = new ArrayList<>();
                    for (Marca item : (List<Marca>) (List) Marca.listAll()) {
                        list.add(new ComboItem(item.getId(), item.getName()));
                    }
                    return list;
                case 3:
                    list = new ArrayList<>();
                    for (Ubicacion item : (List<Ubicacion>) (List) Ubicacion.findByBranch(AppContext.current.branch)) {
                        list.add(new ComboItem(item.getId(), item.getName()));
                    }
                    return list;

                default:
                    return new ArrayList<>();
            }

        } catch (AppException ex) {
            return new ArrayList<>();
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        // Spaces become wildcards and the text is uppercased to match upper(B.nombre). For
        // example, "red wine" becomes %RED%WINE%, while the label shows the text as typed. An
        // empty field yields %%, which matches any non-null name.
        List<FilterCondition> conds = new ArrayList<>();
        conds.add(new FilterCondition(
                new FilterField(false, String.class, "upper(B.nombre)", Basic.bundle.text("product name")),
                "like",
                new ComboItem("%" + productField.getText().replace(" ", "%").toUpperCase() + "%", productField.getText())
        ));
        return conds;
    }

    @Override
    public CellInfo getOptionPanel(int pField) {
        // Index 0, the product field, gets a search panel as its value editor; other fields get
        // none.
        switch (pField) {
            case 0:
                return new ProductSearchPanel("");
            default:
                return null;
        }
    }

    @Override
    public StatusLabel getLabel() {
        // Unlike the kardex forms, this panel hands back its own status label below the table.
        return conditionLabel;
    }
}
