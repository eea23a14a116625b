/*
 * Looks up one product at a time and appends a row with its stock, costs and its price in every
 * checked price list. The left table is a PriceListTableModel whose checkboxes pick the lists, and
 * both the search button and the product search widget lead to search(). search first calls
 * refreshColumns, which rebuilds the results model only when the checked lists differ from the
 * last run. It then builds a ProductRow from purchase, inventory and reservation data and appends
 * one computed price per checked list. Column headers and per-row prices both come from
 * getAuthorizedPriceLists, so price i always sits under column 8+i.
 */
package com.fenvolio.bspos.pricing2;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.stock.StockBalance;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class ProductLookupPanel
    extends FormFrame 
    implements ProductEntryListener
{
    private PriceListTableModel priceListModel;
    private ProductTableModel productModel;
    /**
     * Price calculator used for every list price in search, built once with the true flag and the
     * current application context.
     */
    private final PriceCalculator stockChecker = new PriceCalculator(true, AppContext.current);
    private CashCutTable resultsTable;
    private ProductSearch productSearch;
    private JScrollPane priceListScroll;
    private JScrollPane resultsScroll;
    private CashCutTable priceListTable;
    private ActionButton2 searchButton;
    /**
     * Checked lists that the current results model was built for. It is null until the first
     * search, which forces that first refreshColumns call to create productModel before any row is
     * added.
     */
    private List<ListaDePrecio> selectedPriceLists;
    
    public ProductLookupPanel() throws AppException {
        initialize();
    }
    
    private void initialize() throws AppException {
        // The tables and the search widget are created here, so this has to run before models are
        // set on them below.
        buildLayout();
        
        priceListModel = new PriceListTableModel();
        priceListTable.setModel(priceListModel);
        priceListModel.attachTo(priceListTable);
        // Registers this frame so that changes in the search widget trigger search through
        // onProductChanged.
        productSearch.setListener(this);
        
        Basic.setupComponents(getComponents());
        pack();
    }
    
    private void buildLayout() {
        productSearch = new ProductSearch();
        searchButton = new ActionButton2();
        resultsScroll = new JScrollPane();
        resultsTable = new CashCutTable();
        priceListScroll = new JScrollPane();
        priceListTable = new CashCutTable();

        searchButton.setText("search");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSearchClicked(evt);
            }
        });

        resultsScroll.setViewportView(resultsTable);

        priceListScroll.setViewportView(priceListTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In GroupLayout, -2 and -1 are PREFERRED_SIZE and DEFAULT_SIZE. The price-list pane is
        // pinned at 186 pixels wide, while the results pane starts at 581 and takes any extra
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(priceListScroll, -2, 186, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(productSearch, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchButton, -2, -1, -2)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(resultsScroll, -1, 581, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The price-list pane spans the full height beside a search row that sits above the
        // results pane. The results pane starts at 406 pixels high and takes any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(priceListScroll))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(searchButton, -2, -1, -2)
                            .addComponent(productSearch, -2, -1, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resultsScroll, -1, 406, Short.MAX_VALUE)))
                .addContainerGap())
        );

        pack();
    }
    
    private void onSearchClicked(ActionEvent evt) {
        try {
            search();
        } catch( AppException ex ) {
            // A failed search is reported in a dialog on this frame's root pane instead of
            // escaping the button listener.
            ExMessage.show(rootPane, ex);
        }
    }
    
    private void search() throws AppException {
        
        // Columns are refreshed before the product checks, so changing the checked lists rebuilds
        // the table even when no product is selected.
        refreshColumns();
        
        Producto product = productSearch.getSelectedProduct();
        if( product == null ) return;
        
        ProductoPrecio price = ProductoPrecio.forProduct(product);
        // A product with no price record, or with a price record that has no cost, adds no row.
        // ProductRow reads the price record while computing its taxed price.
        if( price == null || price.getCost() == null ) return;
        
        PedidoDeCompraDet order_det = 
                PedidoDeCompraDet.lastForProduct(product);
        
        StockBalance invent_det = 
                Inventario.find(product, AppContext.current.store);

        // A missing last purchase-order line or inventory record becomes a null cell instead of
        // stopping the search.
        ProductRow row = new ProductRow(
                order_det == null ? null : order_det.getUnitCost(),
                price, 
                invent_det == null ? null : invent_det.getStock(), 
                ApartadoDet.reservedQuantity(product, AppContext.current.store),
                AppContext.current
        );
        
        // Prices are appended in the same order as the column headers. When a calculation throws,
        // null is added so later prices keep their column. For example, with lists A, B and C
        // checked and B failing, the row holds [a, null, c] under columns 8, 9 and 10.
        for( ListaDePrecio list : priceListModel.getAuthorizedPriceLists() ) {
            try {
                row.addPrice(
                    stockChecker.calculate(
                        product, 
                        list,  
                        AppContext.current.store ).getAmount() );
            } catch( AppException ex ) {
                row.addPrice(null);
            }
        }
        
        // The row is appended, the table is told the model changed, and the last row is selected
        // so the newest result is in view. The search field is then cleared for the next product.
        productModel.addRow(row);
        resultsTable.tableChanged(new TableModelEvent(productModel));
        resultsTable.changeSelection(resultsTable.getRowCount()-1, 0, false, false);
        productSearch.clear();
    }
    
    @Override
    public void onProductConfirmed() { }

    
    private void refreshColumns() {
        // If the same lists are checked in the same order, the current model and its rows are
        // kept. Any change in the checked set falls through and rebuilds the model.
        if( selectedPriceLists != null && selectedPriceLists.equals(priceListModel.getAuthorizedPriceLists()) ) {
            return;
        }
        
        selectedPriceLists = priceListModel.getAuthorizedPriceLists();
        
        //8 columnas fijas al incio
        int fixedCols = 8;
        
        // The table has eight fixed columns plus one per checked list. For example, three checked
        // lists give eleven columns, with list i at index 8+i; this is the offset that
        // ProductTableModel.getValueAt subtracts.
        TableColumn[] cols = new TableColumn[selectedPriceLists.size()+fixedCols];
        cols[0] = new TableColumn(Basic.translator.translate("code"), 100);
        cols[1] = new TableColumn(Basic.translator.translate("product"), 300);
        cols[2] = new TableColumn(Basic.translator.translate("available"), 80);
        cols[3] = new TableColumn(Basic.translator.translate("separate"), 80);
        cols[4] = new TableColumn(Basic.translator.translate("last entry"), 10);
        cols[5] = new TableColumn(Basic.translator.translate("no tax"), 10);
        cols[6] = new TableColumn(Basic.translator.translate("cost"), 10);
        cols[7] = new TableColumn(Basic.translator.translate("base price"), 10);
        
        for( int i = 0; i < selectedPriceLists.size(); i++ ) {
            cols[i+fixedCols] = new TableColumn(selectedPriceLists.get(i).getName(), 80);
        }
        
        // A new model starts empty, so rows from earlier searches are dropped whenever the set of
        // checked lists changes.
        productModel = new ProductTableModel(cols);
        resultsTable.setModel(productModel);
        productModel.attachTo(resultsTable);
        resultsTable.tableChanged(new TableModelEvent(productModel));
    }

    @Override
    public void onProductChanged() {
        try {
            // This is the same search the button runs, with the same error dialog.
            search();
        } catch( AppException ex ) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
