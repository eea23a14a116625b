/*
 * A Swing form for browsing and editing the entries of one price list for the current branch,
 * spread over four tabbed tables. init builds the widgets, creates four table models that share
 * one PriceCalculator, and links them: the price model and the discounts model listen to each
 * other, and the discount-products and fixed-price models report to the price model and get the
 * discounts model as their detail model. loadPrices fills the price and discounts tables with the
 * same rows, chosen by the product, category or purchase filter, while the last two tabs load
 * their own rows each time they are opened. Double-clicks on headers fill one column on every row
 * from a dialog, and double-clicks on price cells open lot, date or price-log dialogs. Row
 * selection is mirrored between the price and discounts tables.
 */
package com.fenvolio.bspos.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.purchase.PurchaseOrderDialog;
import com.fenvolio.bspos.price.PriceListFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.catalog.form.DepartmentFormDialog;
import com.fenvolio.bspos.purchase2.BatchEntryDialog;
import com.fenvolio.bspos.purchase2.ElaborationDateDialog;
import com.fenvolio.bspos.purchase2.ExpirationDateDialog;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.logic.UnitFilter;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.lots.LotService;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceListItem;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Registers itself with the product search widget through ProductEntryListener, so that entering a
 * product there reloads the tables in product mode.
 */
public class PriceListPanel extends FormFrame implements ProductEntryListener {

    /**
     * One calculator is passed to all four table models, so they all price rows with the same
     * object and the same context.
     */
    private final PriceCalculator pc = new PriceCalculator(true, AppContext.current);
    /**
     * Backs productsTable on the "price" tab and receives the rows from loadPrices.
     */
    private PriceListDetailTableModel dataModel;
    /**
     * Backs discountsTable and is given the same row list as dataModel, so row i in both tables is
     * the same entry.
     */
    private PriceTableModel tm2;
    /**
     * Backs discountProductsTable and is refilled from findPromotional each time tab 2 is opened.
     */
    private ProductPriceTableModel tm3;
    /**
     * Backs fixPriceTable and is refilled from findFixedPrices each time tab 3 is opened.
     */
    private BatchPriceTableModel tm4;

    /**
     * Creates the price list form.
     *
     * @throws com.fenvolio.common.error.AppException
     */
    public PriceListPanel() throws AppException {
        super();
        // init catches AppException itself and shows it in a dialog, so a failed lookup still
        // leaves a constructed, partly filled form.
        init();

    }

    /**
     * The order of steps matters. initComponents must run first because every widget used below is
     * created there. The models must exist before the price-list combo is filled, because
     * selecting an item there can fire onPriceListChanged, which uses all four models.
     */
    private void init() {
        try {
            initComponents();
            // loadPrices casts the selected item to UnitFilter, so this combo must hold only these
            // values. The first added value, ALL, becomes the selection by default.
            productTypeCombo.addItem(UnitFilter.ALL);
            productTypeCombo.addItem(UnitFilter.PRODUCTS);
            productTypeCombo.addItem(UnitFilter.SERVICES);
            // Fixing preferred, minimum and maximum to the same size stops the filter panel's
            // GroupLayout from stretching or squeezing the search widget.
            this.productSelector.setPreferredSize(new Dimension(350, 32));
            this.productSelector.setMinimumSize(new Dimension(350, 32));
            this.productSelector.setMaximumSize(new Dimension(350, 32));
            // From here on, a product entered in the selector calls onProductChanged on this form.
            productSelector.setListener(this);
            // The two permission results decide both what the price model shows (seePrices is
            // passed to it) and whether columns 6 and 7 are narrowed further down.
            boolean seePrices = AppContext.current.permissions.isAllowed("price, see cost price");
            boolean seeCosts = AppContext.current.permissions.isAllowed("price, see cost base");
            dataModel = new PriceListDetailTableModel(seePrices, pc);
            this.productsTable.setModel(dataModel);
            // Column widths and renderers below address columns by index. Those columns exist only
            // after setModel has let the table build its column model.
            dataModel.configureColumns(productsTable);
            // Rows are made 3 pixels taller than the table's default. The other three tables get
            // the same change.
            this.productsTable.setRowHeight(productsTable.getRowHeight() + 3);
            // Columns 2, 3 and 4 get equal preferred, minimum and maximum widths, so they stay 20
            // pixels wide and cannot be resized. Double-clicking them opens the batch,
            // elaboration-date and expiration-date dialogs in editProductRow.
            this.productsTable.getColumnModel().getColumn(2).setPreferredWidth(20);
            this.productsTable.getColumnModel().getColumn(2).setMaxWidth(20);
            this.productsTable.getColumnModel().getColumn(2).setMinWidth(20);
            this.productsTable.getColumnModel().getColumn(3).setPreferredWidth(20);
            this.productsTable.getColumnModel().getColumn(3).setMaxWidth(20);
            this.productsTable.getColumnModel().getColumn(3).setMinWidth(20);
            this.productsTable.getColumnModel().getColumn(4).setPreferredWidth(20);
            this.productsTable.getColumnModel().getColumn(4).setMaxWidth(20);
            this.productsTable.getColumnModel().getColumn(4).setMinWidth(20);
            // A denied column is squeezed to 20 pixels instead of being removed. Removing it would
            // shift every later index that the editors and header handlers in this class rely on.
            if (!seePrices) {
                this.productsTable.getColumnModel().getColumn(6).setPreferredWidth(20);
                this.productsTable.getColumnModel().getColumn(6).setMaxWidth(20);
                this.productsTable.getColumnModel().getColumn(6).setMinWidth(20);
            }
            if (!seeCosts) {
                this.productsTable.getColumnModel().getColumn(7).setPreferredWidth(20);
                this.productsTable.getColumnModel().getColumn(7).setMaxWidth(20);
                this.productsTable.getColumnModel().getColumn(7).setMinWidth(20);
            }
            // Each of the three other models follows the same sequence: create it with the shared
            // calculator, attach it, then let it configure its own columns.
            tm2 = new PriceTableModel(pc);
            discountsTable.setModel(tm2);
            tm2.configureColumns(discountsTable);
            discountsTable.setRowHeight(discountsTable.getRowHeight() + 3);
            tm3 = new ProductPriceTableModel(pc);
            discountProductsTable.setModel(tm3);
            tm3.configureColumns(discountProductsTable);
            discountProductsTable.setRowHeight(discountProductsTable.getRowHeight() + 3);
            tm4 = new BatchPriceTableModel(pc);
            fixPriceTable.setModel(tm4);
            tm4.configureColumns(fixPriceTable);
            fixPriceTable.setRowHeight(fixPriceTable.getRowHeight() + 3);
            // The fixed-price table pins its columns 2 to 4 to 20 pixels, the same way as the
            // price table.
            this.fixPriceTable.getColumnModel().getColumn(2).setPreferredWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(2).setMaxWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(2).setMinWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(3).setPreferredWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(3).setMaxWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(3).setMinWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(4).setPreferredWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(4).setMaxWidth(20);
            this.fixPriceTable.getColumnModel().getColumn(4).setMinWidth(20);
            // The cross-registration happens only after all four models exist, because each call
            // needs the other model as an argument.
            this.dataModel.setListener(tm2);
            this.tm2.setChangeListener(dataModel);
            this.tm3.setChangeListener(dataModel);
            this.tm3.setDetailModel(tm2);
            this.tm4.setChangeListener(dataModel);
            this.tm4.setDetailModel(tm2);
            // Styling can change fonts and sizes, so the window is packed again after the styling
            // and the column setup.
            Basic.styleComponents(getComponents());
            pack();
            // A single click only selects a cell. On the second click of a double-click, the
            // selection already points at the clicked cell, and editProductRow reads it from
            // there.
            this.productsTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() <= 1) {
                        return;
                    }
                    editProductRow();
                }

            });
            // A header double-click on the price table may overwrite a whole column, see
            // onProductHeaderClick. Single clicks are ignored.
            this.productsTable.getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() <= 1) {
                        return;
                    }
                    onProductHeaderClick(e);
                }

            });
            this.discountsTable.getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() <= 1) {
                        return;
                    }
                    onDiscountHeaderClick(e);
                }

            });
            this.discountProductsTable.getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() <= 1) {
                        return;
                    }
                    onDiscountProductHeaderClick(e);
                }

            });
            // The two selection listeners keep the price and discounts tables on the same row
            // index.
            productsTable.getSelectionModel().addListSelectionListener(new ProductSelectionListener());
            productsTable.getColumnModel().getColumn(1).setCellRenderer(new EditItemCellRenderer());
            // Every column from index 6 to the last gets a BigDecimal editor. For example, with 12
            // columns that is columns 6 to 11. The discounts and discount-products tables start at
            // 3, the fixed-price table at 6.
            for (int i = 6; i < dataModel.getColumnCount(); i++) {
                productsTable.getColumnModel().getColumn(i).setCellEditor(new BigDecimalCellEditor());
            }
            discountsTable.getSelectionModel().addListSelectionListener(new DiscountSelectionListener());
            discountsTable.getColumnModel().getColumn(1).setCellRenderer(new EditItemCellRenderer());
            for (int i = 3; i < tm2.getColumnCount(); i++) {
                discountsTable.getColumnModel().getColumn(i).setCellEditor(new BigDecimalCellEditor());
            }
            discountProductsTable.getColumnModel().getColumn(1).setCellRenderer(new EditItemCellRenderer());
            for (int i = 3; i < tm3.getColumnCount(); i++) {
                discountProductsTable.getColumnModel().getColumn(i).setCellEditor(new BigDecimalCellEditor());
            }
            fixPriceTable.getColumnModel().getColumn(1).setCellRenderer(new EditItemCellRenderer());
            for (int i = 6; i < tm4.getColumnCount(); i++) {
                fixPriceTable.getColumnModel().getColumn(i).setCellEditor(new BigDecimalCellEditor());
            }

            // A null first entry gives a "no category" choice. When at least one category was
            // loaded, item count > 1 and index 1, the first real category, is selected.
            categoryCombo.addItem(null);
            // findAll returns a raw list, and this unchecked cast is what the method's
            // @SuppressWarnings-free code relies on for the Categoria loop variable.
            for (Categoria c : (List<Categoria>) Categoria.findAll()) {
                categoryCombo.addItem(c);
            }
            if (categoryCombo.getItemCount() > 1) {
                categoryCombo.setSelectedIndex(1);
            }
            // Departments are added as plain Objects. onDepartmentEdit casts the selection back to
            // Departamento.
            List l = Departamento.findAll();
            departmentCombo.addItem(null);
            for (Object o : l) {
                departmentCombo.addItem(o);
            }
            // This tests the list size, not the combo's item count. With exactly one department,
            // the null entry stays selected.
            if (l.size() > 1) {
                departmentCombo.setSelectedIndex(1);
            }
            // The permission result is passed to findAll and decides which lists the combo offers.
            boolean filterList = AppContext.current.permissions.isAllowed("price list, list that requires authorization");
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.findAll(filterList).toArray()));
            priceListCombo.setSelectedItem(ListaDePrecio.getDefault());
            // The selection is read back from the combo rather than taken from getDefault, so the
            // models and the limit fields get whatever the combo actually holds.
            ListaDePrecio l2 = (ListaDePrecio) priceListCombo.getSelectedItem();
            dataModel.setPriceList(l2);
            tm4.setPriceList(l2);
            tm3.setPriceList(l2);
            tm2.setPriceList(l2);
            this.showPriceListLimits((ListaDePrecio) priceListCombo.getSelectedItem());
        } catch (AppException e) {
            ExMessage.showError(rootPane, e);
        }
    }

    /**
     * Builds the row list in one of three modes, chosen by the radio buttons. Product mode gives
     * one row for the selected product. Category mode runs a query with the type filter, the
     * category (possibly the blank null entry) and the in-inventory flag. Purchase mode asks for a
     * purchase order. An early return leaves both tables as they were.
     */
    private void loadPrices() throws AppException {
        List prices = null;
        ListaDePrecio lista = (ListaDePrecio) priceListCombo.getSelectedItem();
        UnitFilter type = (UnitFilter) productTypeCombo.getSelectedItem();
        if (productRadio.isSelected()) {
            Producto selectedProduct = productSelector.getSelectedProduct();
            if (selectedProduct == null) {
                // No product picked yet: nothing is loaded and the tables keep their current rows.
                return;
            }//if
            prices = new ArrayList();
            prices.add(ListaDePrecioDet.findByProduct(selectedProduct, lista, AppContext.current.branch));
            // Selecting the code text lets the next typed or scanned code replace it.
            productSelector.getCodeField().selectAll();
        } else if (categoryRadio.isSelected()) {
            prices = ListaDePrecioDet.findByCategory(type, (Categoria) categoryCombo.getSelectedItem(), lista, AppContext.current.branch, inInventoryCheck.isSelected());
        } else {
            // getOrder is read as soon as setVisible returns, so this relies on the dialog
            // blocking until it closes. If the dialog closes without an order, the method returns
            // and no reload happens.
            PurchaseOrderDialog f2 = new PurchaseOrderDialog();
            f2.setVisible(true);
            if (f2.getOrder() == null) {
                return;
            }//if
            // In purchase mode the type filter is applied to the results afterwards. In category
            // mode it is passed into the query.
            prices = PriceListFrame.filterByType(type, ListaDePrecioDet.findByPurchaseOrder((PedidoDeCompra) f2.getOrder(), lista, AppContext.current.branch), lista);
        }//if
        // dataModel and tm2 receive the same list, so the row indexes match. The selection
        // listeners depend on that when they mirror rows.
        dataModel.setRows(prices);
        if (dataModel.getRowCount() > 0) {
            // Selecting row 0 fires ProductSelectionListener, which fills nameLabel and moves the
            // discounts selection.
            productsTable.changeSelection(0, 0, false, false);
        }
        // A TableModelEvent with only a source marks all rows as changed and makes the table
        // redraw every row.
        productsTable.tableChanged(new TableModelEvent(dataModel));
        this.tm2.setRows(prices);
        // The discounts table is selected only after tm2 holds the new rows, so its first row
        // matches the price table's first row.
        if (tm2.getRowCount() > 0) {
            discountsTable.changeSelection(0, 0, false, false);
        }
        discountsTable.tableChanged(new TableModelEvent(tm2));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Only creates and lays out the widgets and hooks their events; no data is loaded here.
        // The fields are left without models until init continues.
        filterGroup = new ButtonGroup();
        filterPanel = new JPanel();
        productSelector = new ProductSearch();
        productRadio = new RadioButton();
        categoryRadio = new RadioButton();
        categoryCombo = new ComboBox();
        purchaseRadio = new RadioButton();
        searchButton = new ActionButton2();
        departmentButton = new ActionButton2();
        departmentCombo = new ComboBox();
        priceListLabel = new CaptionLabel2();
        priceListCombo = new ComboBox();
        nameLabel = new InfoLabel();
        tabs = new JTabbedPane();
        productsScroll = new JScrollPane();
        productsTable = new CashCutTable();
        discountsScroll = new JScrollPane();
        discountsTable = new CashCutTable();
        discountProductsScroll = new JScrollPane();
        discountProductsTable = new CashCutTable();
        fixPriceScroll = new JScrollPane();
        fixPriceTable = new CashCutTable();
        increaseLabel = new CaptionLabel2();
        increaseField = new NumericField();
        discountLabel = new CaptionLabel2();
        discountField = new NumericField();
        productTypeCombo = new ComboBox();
        inInventoryCheck = new CheckBox();

        filterPanel.setBorder(BorderFactory.createTitledBorder("product filter"));

        // The three radios share one group, so exactly one filter mode is active. Category mode
        // starts selected, matching the category that init preselects.
        filterGroup.add(productRadio);
        productRadio.setText("product");

        filterGroup.add(categoryRadio);
        categoryRadio.setSelected(true);
        categoryRadio.setText("category");

        filterGroup.add(purchaseRadio);
        purchaseRadio.setText("purchase");

        searchButton.setText("search");
        // The search button runs the same loadPrices path used by the price-list combo and the
        // product selector.
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSearchClicked(evt);
            }
        });

        departmentButton.setText("...");
        // The "..." button edits the department selected in departmentCombo for the current price
        // list.
        departmentButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDepartmentEdit(evt);
            }
        });

        GroupLayout filterPanelLayout = new GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        // The filter row lays out left to right: product radio and selector, category radio and
        // combo, department combo and button, purchase radio, then the search button. The trailing
        // gap absorbs any extra width.
        filterPanelLayout.setHorizontalGroup(
            filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(productRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(categoryRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(departmentCombo, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(departmentButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(purchaseRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        // All filter widgets share one vertically centered row.
        filterPanelLayout.setVerticalGroup(
            filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(productRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(purchaseRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(categoryRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(departmentButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(departmentCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );

        priceListLabel.setText("price list:");

        // A combo fires one event for the deselected item and one for the newly selected item. The
        // handler acts on the selection event only.
        priceListCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                onPriceListChanged(evt);
            }
        });

        nameLabel.setText("name");

        // Switching tabs reloads the promotional and fixed-price tables; the other two tabs are
        // left alone.
        tabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                onTabChanged(evt);
            }
        });

        productsScroll.setViewportView(productsTable);

        // onTabChanged checks indexes 2 and 3, so the order of these four addTab calls must stay
        // the same.
        tabs.addTab("price", productsScroll);

        discountsScroll.setViewportView(discountsTable);

        tabs.addTab("discounts", discountsScroll);

        discountProductsScroll.setViewportView(discountProductsTable);

        tabs.addTab("discount products", discountProductsScroll);

        fixPriceScroll.setViewportView(fixPriceTable);

        tabs.addTab("fix price", fixPriceScroll);

        increaseLabel.setText("increase %:");

        // Both percentage fields are display-only. showPriceListLimits overwrites their text with
        // the selected list's values.
        increaseField.setEditable(false);
        increaseField.setText("numericFieldT1");

        discountLabel.setText("discount %:");

        discountField.setEditable(false);
        discountField.setText("numericFieldT2");

        inInventoryCheck.setText("in inventory");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the price-list combo, the two percentage fields, the in-inventory
        // check and the type combo. The filter panel and the name label share that row's column
        // group. The tabs span the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tabs)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, 815, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(increaseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(increaseField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(discountField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addGap(127, 127, 127)
                                .addComponent(inInventoryCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(productTypeCombo, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically: the top row, then the filter panel, then the tabs (the only part that grows,
        // from 389 pixels up), then the name label.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increaseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(increaseField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productTypeCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(inInventoryCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Errors from the query are shown in a dialog instead of being thrown out of the event
     * handler.
     */
    private void onSearchClicked(ActionEvent evt) {
        try {
            loadPrices();
        } catch (AppException e) {
            ExMessage.showError(rootPane, e);
        }
    }

    /**
     * On a new selection, all four models get the new list first and then the rows are reloaded,
     * so the new rows are priced against the new list. In purchase mode, this reload opens the
     * purchase-order dialog again.
     */
    private void onPriceListChanged(ItemEvent evt) {
        switch (evt.getStateChange()) {
            case ItemEvent.SELECTED:
                try {
                    ListaDePrecio l2 = (ListaDePrecio) priceListCombo.getSelectedItem();
                    dataModel.setPriceList(l2);
                    tm4.setPriceList(l2);
                    tm3.setPriceList(l2);
                    tm2.setPriceList(l2);
                    // For a SELECTED event, the event's item is the item now selected in the
                    // combo, so this gets the same list as the models.
                    showPriceListLimits((ListaDePrecio) evt.getItem());
                    loadPrices();
                } catch (AppException e) {
                    ExMessage.showError(rootPane, e);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Tab 2 and tab 3 are queried again each time they are selected, by price list and branch
     * only. The filter widgets do not affect them. Tabs 0 and 1 keep the rows from the last
     * loadPrices call.
     */
    private void onTabChanged(ChangeEvent evt) {
        ListaDePrecio l = (ListaDePrecio) priceListCombo.getSelectedItem();
        try {
            if (tabs.getSelectedIndex() == 2) { // Productos Promocionales
                tm3.setRows(ListaDePrecioDet.findPromotional(l, AppContext.current.branch));
                // Selecting the first row gives the user a starting row after each reload. An
                // empty result leaves nothing selected.
                if (tm3.getRowCount() > 0) {
                    discountProductsTable.changeSelection(0, 0, false, false);
                }
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
            } else if (tabs.getSelectedIndex() == 3) { // Precios Fijos
                tm4.setRows(ListaDePrecioDet.findFixedPrices(l, AppContext.current.branch));
                if (tm4.getRowCount() > 0) {
                    fixPriceTable.changeSelection(0, 0, false, false);
                }
                fixPriceTable.tableChanged(new TableModelEvent(tm4));
            }
        } catch (AppException e) {
            ExMessage.showError(rootPane, e);
        }
    }

    /**
     * The blank null entry of the department combo means no department, so nothing opens.
     */
    private void onDepartmentEdit(ActionEvent evt) {
        Departamento d = (Departamento) departmentCombo.getSelectedItem();
        if (d == null) {
            return;
        }
        ListaDePrecio lista = (ListaDePrecio) priceListCombo.getSelectedItem();
        // The dialog gets both the current price list and the department, so it edits that
        // department in the context of that list.
        DepartmentFormDialog f2 = new DepartmentFormDialog(lista, d);
        f2.setVisible(true);
    }

    @Override
    public void onProductChanged() {
        try {
            // Switching the radio first makes loadPrices take the product branch, even if the user
            // was last in category or purchase mode.
            productRadio.setSelected(true);
            loadPrices();
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    @Override
    public void onProductConfirmed() {
    }

    /**
     * A double-click on header column 9 asks for an amount, and on column 10 for a percentage. The
     * entered value is written into that column on every row through the table's setValueAt. Other
     * columns do nothing. For example, with 5 rows and 10 entered on column 10, setValueAt(10,
     * row, 10) runs for rows 4, 3, 2, 1 and 0, followed by a single full-table refresh.
     */
    private void onProductHeaderClick(MouseEvent e) {
        Point point = e.getPoint();
        int column = productsTable.columnAtPoint(point);
        // The dialog is created for every header double-click but shown only for the handled
        // columns.
        AmountInputDialog f2 = new AmountInputDialog();
        switch (column) {
            case 9:
                f2.setEntry("amount to this products", "amount");
                f2.setVisible(true);
                // If the dialog is not ready (the user closed it without confirming), no row
                // changes.
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = productsTable.getRowCount() - 1; i >= 0; i--) {
                    productsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                // setValueAt passes each value to the model. This single event then redraws all
                // rows, including values the model may have recalculated.
                productsTable.tableChanged(new TableModelEvent(dataModel));
                break;
            case 10:
                f2.setEntry("percentaje to this products", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = productsTable.getRowCount() - 1; i >= 0; i--) {
                    productsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                productsTable.tableChanged(new TableModelEvent(dataModel));
                break;
            default:
                break;
        }//switch
    }

    /**
     * Columns 5 to 13 of the discounts table come in three groups of three. Columns 5, 8 and 11
     * ask for a quantity, 6, 9 and 12 for an amount, and 7, 10 and 13 for a percentage. Each
     * confirmed value is written to every row of the clicked column. Other columns are ignored.
     */
    private void onDiscountHeaderClick(MouseEvent e) {
        Point point = e.getPoint();
        int column = discountsTable.columnAtPoint(point);
        AmountInputDialog f2 = new AmountInputDialog();
        switch (column) {
            case 5:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                // The refresh is sent for tm2, the model of this table, so the whole discounts
                // table redraws once after the loop.
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 6:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 7:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 8:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 9:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 10:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 11:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 12:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            case 13:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountsTable.getRowCount() - 1; i >= 0; i--) {
                    discountsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountsTable.tableChanged(new TableModelEvent(tm2));
                break;
            default:
                break;
        }//switch
    }

    /**
     * Works like onDiscountHeaderClick, but on the discount-products table and its model tm3, with
     * the same column groups 5 to 13.
     */
    private void onDiscountProductHeaderClick(MouseEvent e) {
        Point point = e.getPoint();
        int column = discountProductsTable.columnAtPoint(point);
        AmountInputDialog f2 = new AmountInputDialog();
        switch (column) {
            case 5:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                // The refresh is sent for tm3, so only the discount-products table redraws.
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 6:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 7:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 8:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 9:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 10:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 11:
                f2.setEntry("from", "quantity");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 12:
                f2.setEntry("amount d1", "amount");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            case 13:
                f2.setEntry("percentage d1", "percentage");
                f2.setVisible(true);
                if (f2.isReady() == false) {
                    return;
                }//if
                for (int i = discountProductsTable.getRowCount() - 1; i >= 0; i--) {
                    discountProductsTable.setValueAt(f2.getAmount(), i, column);
                }//for
                discountProductsTable.tableChanged(new TableModelEvent(tm3));
                break;
            default:
                break;
        }//switch
    }


    /**
     * Acts on the selected cell of the price table. Column 1 opens a lot cost dialog for the row's
     * code. Columns 2, 3 and 4 load the product and its inventory in the current warehouse, open a
     * dialog pre-filled with its batch, elaboration date or expiration date, and on confirmation
     * save the value through LotService for the current branch. Column 5 opens the price log.
     * Other columns do nothing.
     */
    private void editProductRow() {
        int row = productsTable.getSelectedRow();
        int column = productsTable.getSelectedColumn();
        // The row is read from dataModel at the view's row index, which is the same row as long as
        // the table is not sorted or filtered.
        PriceListItem up = (PriceListItem) dataModel.rowAt(row);
        try {

            switch (column) {
                case 1: {
                    // This dialog is only shown; nothing is saved here after it closes.
                    LotCodeCostDialog f3 = new LotCodeCostDialog(up.getCode());
                    f3.setVisible(true);
                    break;
                }
                case 2: {
                    Producto p = Producto.findById(up.getProductId());
                    // The inventory is read for the current warehouse, while the update below is
                    // saved for the current branch.
                    Inventario i = Inventario.findByProduct(p, AppContext.current.warehouse);
                    BatchEntryDialog f3 = new BatchEntryDialog(i.getBatch());
                    f3.setVisible(true);
                    // If the dialog closes without confirming, nothing is saved. The return also
                    // skips the rest of the switch.
                    if (f3.isReady() == false) {
                        return;
                    }
                    LotService.updateLotData(f3.getBatch(), p, AppContext.current.branch);
                    break;
                }
                case 3: {
                    Producto p = Producto.findById(up.getProductId());
                    Inventario i = Inventario.findByProduct(p, AppContext.current.warehouse);
                    ElaborationDateDialog f3 = new ElaborationDateDialog(i.getElaborationDate());
                    f3.setVisible(true);
                    if (f3.isReady() == false) {
                        return;
                    }
                    // The elaboration date goes through the same updateLotData method as the
                    // batch. The expiration date below has its own method.
                    LotService.updateLotData(f3.getDate(), p, AppContext.current.branch);
                    break;
                }
                case 4: {
                    Producto p = Producto.findById(up.getProductId());
                    Inventario i = Inventario.findByProduct(p, AppContext.current.warehouse);
                    ExpirationDateDialog f3 = new ExpirationDateDialog(i.getExpirationDate());
                    f3.setVisible(true);
                    if (f3.isReady() == false) {
                        return;
                    }
                    LotService.updateExpirationDate(f3.getDate(), p, AppContext.current.branch);
                    break;
                }
                case 5: // the price: its change log
                    // The dialog is keyed by the detail id of the row, not by the product id used
                    // in the other cases.
                    new PriceLogDialog(up.getDetailId()).setVisible(true);
                    break;
                default:
                    break;
            }//switch
        } catch (AppException e) {
            ExMessage.showError(rootPane, e);
        }//try
    }

    /**
     * Copies the list's increase and discount percentages into the two read-only fields. init and
     * onPriceListChanged call it whenever the selected list changes.
     */
    private void showPriceListLimits(ListaDePrecio l) {
        this.increaseField.setNumber(l.getIncreasePercentage());
        this.discountField.setNumber(l.getDiscountPercentage());
    }


    /**
     * Copies the selected price row's text into nameLabel and selectedProductName, then moves the
     * discounts table to the same row index. The check before changeSelection stops the two
     * listeners from calling each other forever: when the second listener runs, both tables
     * already show the same row, so it does nothing.
     */
    private class ProductSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int row = productsTable.getSelectedRow();
            // Events fired while the selection is still being dragged are skipped, and so is a
            // cleared selection (row -1). Only the final selection is handled.
            if (e.getValueIsAdjusting() || row < 0) {
                return;
            }
            PriceListItem up = (PriceListItem) dataModel.rowAt(row);
            selectedProductName = up.toString();
            nameLabel.setText(selectedProductName);
            if (discountsTable.getSelectedRow() != row) {
                discountsTable.changeSelection(row, 0, false, false);
            }

        }

    }

    /**
     * Mirrors a discounts-table selection back onto the price table at the same row index. The
     * label is set from selectedProductName, which is the name stored by ProductSelectionListener
     * at its last run, not read from tm2.
     */
    private class DiscountSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int row = discountsTable.getSelectedRow();
            if (e.getValueIsAdjusting() || row < 0) {
                return;
            }
            // With no items in tm2 there is no row to mirror, so nothing changes.
            if (tm2.getItemCount() <= 0) {
                return;
            }
            nameLabel.setText(selectedProductName);
            if (productsTable.getSelectedRow() != row) {
                productsTable.changeSelection(row, 0, false, false);
            }
        }

    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The widget fields below are all created in initComponents and must not be used before it
     * runs.
     */
    private ButtonGroup filterGroup;
    private JPanel filterPanel;
    private CashCutTable fixPriceTable;
    private JScrollPane discountsScroll;
    private JScrollPane discountProductsScroll;
    private JScrollPane fixPriceScroll;
    private CaptionLabel2 priceListLabel;
    private CaptionLabel2 increaseLabel;
    private CaptionLabel2 discountLabel;
    private InfoLabel nameLabel;
    private CashCutTable discountProductsTable;
    private ComboBox priceListCombo;
    private CashCutTable productsTable;
    private RadioButton productRadio;
    private RadioButton purchaseRadio;
    private JTabbedPane tabs;

    private CashCutTable discountsTable;
    private CheckBox inInventoryCheck;
    private JScrollPane productsScroll;
    private ProductSearch productSelector;
    private NumericField discountField;
    private NumericField increaseField;
    private RadioButton categoryRadio;
    private ActionButton2 searchButton;
    private ComboBox categoryCombo;
    /**
     * Written only by ProductSelectionListener and read by DiscountSelectionListener. It stays
     * null until a price row has been selected.
     */
    private String selectedProductName;
    private ActionButton2 departmentButton;
    private ComboBox productTypeCombo;
    private ComboBox departmentCombo;
}
