/*
 * Lets the user search the branch's stock settings by code, name, category and two flags, then
 * edit them inline. A search runs from the button or from Enter in either text field. runSearch
 * queries Stock with these filters and the session's branch, hands the list to StockTableModel and
 * refreshes the table. Edits in columns 4 to 8 go through BigDecimalCellEditor into the model's
 * setValueAt, which saves each change through StockService. Selecting a row shows its product's
 * name in the label under the table, and the category box is filled once, at the end of
 * initialization.
 */
package com.fenvolio.bspos.stockview;

import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Stock;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.AppButton;
import com.fenvolio.propsui.components.AppCheckBox;
import com.fenvolio.propsui.components.AppComboBox;
import com.fenvolio.propsui.components.AppInfoLabel;
import com.fenvolio.propsui.components.AppLabel;
import com.fenvolio.propsui.components.AppTable;
import com.fenvolio.propsui.components.AppTextField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.frames.BaseFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class StockQueryFrame extends BaseFrame
{
    /**
     * Holds the Stock rows shown in the table. runSearch replaces them, and the selection listener
     * reads them by index.
     */
    private StockTableModel stockModel;
    private AppComboBox categoryBox;
    private AppTextField codeField;
    private AppTable table;
    private JScrollPane scrollPane;
    private AppLabel codeLabel;
    private AppLabel categoryLabel;
    private AppLabel nameLabel;
    private AppTextField nameField;
    private AppInfoLabel productNameLabel;
    private AppCheckBox inInventoryCheck;
    private AppCheckBox toOrderCheck;
    private AppButton searchButton;
    
    public StockQueryFrame(){ initialize(); }
    
    private void initialize()
    {
        buildLayout();
        
        // The table is created in buildLayout and must exist before the model is set. install runs
        // after setModel so it works on this table.
        stockModel = new StockTableModel();
        table.setModel(stockModel);
        stockModel.install(table);
        // Adds three pixels to the table's default row height.
        table.setRowHeight(table.getRowHeight()+3);
        // Columns 4 to 8 hold BigDecimal stock figures, and each gets this editor so edits reach
        // StockTableModel.setValueAt, whose casts expect a BigDecimal. Column 3 holds a Boolean
        // and gets no editor here.
        table.getColumnModel().getColumn(4).setCellEditor(new BigDecimalCellEditor());
        table.getColumnModel().getColumn(5).setCellEditor(new BigDecimalCellEditor());
        table.getColumnModel().getColumn(6).setCellEditor(new BigDecimalCellEditor());
        table.getColumnModel().getColumn(7).setCellEditor(new BigDecimalCellEditor());
        table.getColumnModel().getColumn(8).setCellEditor(new BigDecimalCellEditor());
        
        // Translates the texts set in buildLayout. It must run after the components exist and
        // before pack sizes them.
        Basic.translate(getComponents());
        
        pack();
        
        // Key code 10 is Enter. Pressing it in the code field runs the same search as the button.
        codeField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == 10){ runSearch(); }
            }
        });
        // Same Enter handling for the name field, so either text field can start a search.
        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == 10){ runSearch(); }
            }
        });
        // Selection changes update the product name label below the table.
        table.getSelectionModel().addListSelectionListener(new ProductSelectionListener());
        // Loaded last, once the layout and listeners are in place.
        loadCategories();
    }
    
    private void buildLayout()
    {
        nameField = new AppTextField();
        codeField = new AppTextField();
        productNameLabel = new AppInfoLabel();
        scrollPane = new JScrollPane();
        table = new AppTable();
        codeLabel = new AppLabel();
        categoryLabel = new AppLabel();
        nameLabel = new AppLabel();
        categoryBox = new AppComboBox();
        inInventoryCheck = new AppCheckBox();
        searchButton = new AppButton();
        toOrderCheck = new AppCheckBox();

        // Placeholder text that the selection listener replaces with the selected product's name.
        productNameLabel.setText("name");

        scrollPane.setViewportView(table);

        codeLabel.setText("code:");

        categoryLabel.setText("category:");

        nameLabel.setText("name:");

        // Starts checked, so the first search passes true for the inventory flag unless the user
        // unchecks it.
        inInventoryCheck.setSelected(true);
        inInventoryCheck.setText("products in inventory");

        searchButton.setText("search");
        // The button goes through onSearch, which runs the same search as Enter in the text
        // fields.
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });

        toOrderCheck.setText("to order");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the filters sit in four columns: the code and category labels, their
        // fields, the name field with the inventory check, and the search button with the to-order
        // check. The product name label spans 720 pixels, and the scroll pane spans the full width
        // below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(productNameLabel, GroupLayout.PREFERRED_SIZE, 720, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(11, 11, 11)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(categoryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(codeField, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGap(35, 35, 35)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(inInventoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(toOrderCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 308, Short.MAX_VALUE))
                    .addComponent(scrollPane))
                .addContainerGap())
        );
        // Vertically, the category row comes first, then the code and name row with the search
        // button, then the table taking any spare height, then the product name label at the
        // bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(categoryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(categoryBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(inInventoryCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toOrderCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(productNameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the frame to the untranslated texts. initialize packs again after translating,
        // since the translated texts can change preferred sizes.
        pack();
    }

    /**
     * Keeps the product name label in step with the selected table row.
     */
    private class ProductSelectionListener implements ListSelectionListener{
        @Override
        public void valueChanged(ListSelectionEvent e) 
        {
            int row = table.getSelectedRow();
            // Skips intermediate events while the selection is still moving. It also skips the
            // case with no selection, where the row is -1. In that case the label keeps the last
            // name shown.
            if(e.getValueIsAdjusting() || row < 0){ return; }
            
            // The selected index is used directly as the model's row index.
            Stock s = (Stock) stockModel.getRow(row);
            Producto product = s.getProduct();
            productNameLabel.setText(product.getName());
        }
    }
    
    private void onSearch(ActionEvent evt) 
    {
        runSearch();
    }

    private void runSearch()
    {
        // If the search throws, setRows is never reached and the table keeps its previous results.
        // The error is shown in this frame.
        try {
            // Choosing the null first entry that loadCategories adds passes a null category to the
            // search.
            Categoria cat = (Categoria) categoryBox.getSelectedItem();
            // The text fields are passed as typed, empty strings included, together with both
            // flags and the session's branch.
            stockModel.setRows(Stock.search(codeField.getText(), nameField.getText(), 
                    inInventoryCheck.isSelected(), toOrderCheck.isSelected(), cat, Session.current.branch));
            // Tells the table that all of its data changed, so it repaints the new rows.
            table.tableChanged(new TableModelEvent(stockModel));
        }catch(AppException ex){ ExMessage.showIn(rootPane, ex); }
    }
    
    private void loadCategories(){
        try {
            // A null first item gives the box an empty choice, which runSearch passes as the
            // category. If findAll throws, the box holds only this null item and the error is
            // shown.
            categoryBox.addItem(null);
            // The raw List cast lets the finder's result be iterated as Categoria.
            for(Categoria category : (List<Categoria>) (List) Categoria.findAll()){
                categoryBox.addItem(category);
            }
        }catch(AppException ex){ ExMessage.showIn(rootPane, ex); }
    }

}
