/*
 * Shows how much of one product each warehouse holds, either in the session's branch only or
 * across all branches, depending on a checkbox. A ProductSearch field reports product changes to
 * this dialog through the ProductEntryListener callbacks. onProductChanged reloads the table and
 * then resets the search field, and toggling the checkbox triggers the same reload. Each loaded
 * Inventario gets its reserved quantity filled in before it is put into BranchStockTableModel,
 * which renders the rows.
 */
package com.fenvolio.bspos.stockview;

import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.AppCheckBox;
import com.fenvolio.propsui.components.AppTable;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class OtherBranchesDialog extends BaseDialog implements ProductEntryListener
{
    private BranchStockTableModel tableModel;
    private AppTable table;
    private ProductSearch productSelector;
    private JScrollPane scrollPane;
    private AppCheckBox otherBranchesCheck;

    public OtherBranchesDialog() throws AppException 
    {
        initialize(); 
    }

    private void initialize() throws AppException
    {
        // The components must exist before the model is attached to the table and before any
        // listeners are set on them.
        buildLayout();
        
        tableModel = new BranchStockTableModel();
        table.setModel(tableModel);
        tableModel.install(table);
        
        // The initial checkbox state comes from the branch setting. The item listener is added
        // further down, so setting the state here does not start a load.
        otherBranchesCheck.setSelected(Session.current.branch.showsOtherBranches());
        
        productSelector.setListener(this);
        
        // Runs after buildLayout because translate works on the components that method created,
        // and before pack so the translated texts count toward the size.
        Basic.translate(getComponents());
        pack();
        
        // Toggling the checkbox reruns the same load as a product change, switching between
        // branch-only rows and all-branch rows.
        otherBranchesCheck.addItemListener(e -> onProductChanged());
        
        setLocationRelativeTo(null);
    }
    
    private void buildLayout()
    {
        productSelector = new ProductSearch();
        otherBranchesCheck = new AppCheckBox();
        scrollPane = new JScrollPane();
        table = new AppTable();
        otherBranchesCheck.setText("other branches");

        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(productSelector, GroupLayout.DEFAULT_SIZE, 645, Short.MAX_VALUE)
                        .addGap(55, 55, 55)
                        .addComponent(otherBranchesCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(otherBranchesCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }
    
    protected void onOpened() { }

    @Override
    public void onProductChanged() 
    {
        // The reset runs only after a successful load. If loading throws, the error is shown in
        // this dialog and the selector keeps its contents.
        try { 
            loadInventory();
            productSelector.reset();
        }catch(AppException ex){ ExMessage.showIn(rootPane, ex); }
    }
    
    @Override
    public void onProductConfirmed() {}

    protected String getWindowTitle() 
    { 
        return Basic.texts.get("existence by product");
    }

    private void loadInventory() throws AppException
    {
        Producto product = productSelector.getProduct();
        // With no product selected, the table keeps its current rows and is not cleared.
        if(product == null){ return; }
        
        tableModel.clear();
        // Unchecked loads only the session branch's warehouses. Checked loads every warehouse row
        // the finder returns for the product.
        if(!otherBranchesCheck.isSelected()){
            // The raw List cast lets the finder's result be iterated as Inventario. An element of
            // any other type would fail with ClassCastException inside the loop.
            for(Inventario inv : (List<Inventario>) (List) Inventario.findByBranch(product, Session.current.branch)){
                // Reserved totals are counted per branch, not per warehouse. So if 5 units are
                // reserved in a branch, two warehouses of that branch each show 5.
                inv.setReserved(ApartadoDet.totalReserved(product, inv.getWarehouse().getBranch()));
                tableModel.put(inv);
            }
        }
        else{
            for(Inventario inv : (List<Inventario>) (List) Inventario.findByProduct(product)){
                inv.setReserved(ApartadoDet.totalReserved(product, inv.getWarehouse().getBranch()));
                tableModel.put(inv);
            }
        }
        // The rows were put straight into the model, so the table is told that all of its data
        // changed and repaints.
        table.tableChanged(new TableModelEvent(tableModel));
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
