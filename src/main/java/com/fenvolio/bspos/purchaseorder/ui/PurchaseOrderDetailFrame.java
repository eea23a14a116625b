/*
 * Shows one purchase order and lets the user add, remove and change its lines. All data goes
 * through a PurchaseOrderService built around the order, which supplies the header, the detail
 * rows and the budget. initialize hides the parent list frame, builds the table and loads the
 * order. Each edit is then sent to the service and followed by refreshTable, which reloads rows
 * and budget from the service. On close the parent is shown again and receives the order back
 * through addOrder. Prices and the budget appear only when the "price, see cost price" permission
 * is granted.
 */
package com.fenvolio.bspos.purchaseorder.ui;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.PurchaseOrderService;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class PurchaseOrderDetailFrame extends FormFrame implements ProductEntryListener {
    
    /**
     * Not final because it is built in initialize, after createComponents, once the permission
     * check has decided whether prices are shown.
     */
    private PurchaseOrderDetailTableModel detailModel;
    /**
     * The only source of order data in this frame: header fields, detail rows and budget are all
     * read from it, and every edit goes through it.
     */
    private final PurchaseOrderService orderService;
    /**
     * The list frame this one was opened from: hidden in initialize and shown again, with the
     * edited order, in onClose.
     */
    private final PurchaseOrderFrame parentFrame;
    /**
     * Created once and reused for every quantity edit, unlike the observation dialog, which is
     * created on each click.
     */
    private final AmountInputDialog quantityDialog;
    
    public PurchaseOrderDetailFrame(PedidoDeCompra order, PurchaseOrderFrame parentFrame) {
        
        orderService = new PurchaseOrderService(order, AppContext.instance);
        this.parentFrame = parentFrame;
        this.quantityDialog = new AmountInputDialog();
        
        // The fields must be set first, because initialize hides parentFrame and loadOrder reads
        // orderService.
        initialize();
    }
    
    private void initialize() {
        
        createComponents();
        
        // This only works after createComponents, since the labels do not exist before it runs.
        dateValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        budgetValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Read once here for the table model and the budget labels; refreshTable checks the
        // permission again each time it runs.
        boolean showPrice = AppContext.instance.permissions.hasPermission("price, see cost price");
        
        // Makes this frame the selector's listener, which is how onProductConfirmed gets called.
        productSelector.setListener(this);
        
        // The model is set on the table before configureColumns, so the column setup applies to a
        // table that already uses this model.
        detailModel = new PurchaseOrderDetailTableModel(showPrice);
        
        table.setModel(detailModel);
        
        detailModel.configureColumns(table);
        
        // Stays hidden until onClose shows it again.
        parentFrame.setVisible(false);
        
        if(!showPrice) {
            budgetLabel.setVisible(false);
            budgetValueLabel.setVisible(false);
        }
        
        // Runs after createComponents, so it receives components whose caption texts are already
        // set.
        Basic.translateComponents(getComponents());
        
        this.pack();
        
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                
                onTableMouseClicked(e);
            }
        });
        
        // Loaded last, because it fills labels and the table model, which must already exist.
        loadOrder();
    }

    /**
     * Componentes
     */
    private CashCutTable table;
    private JScrollPane scrollPane;
    private AllProductSearch productSelector;
    private CaptionLabel budgetLabel;
    private ValueLabel budgetValueLabel;
    private ValueLabel dateValueLabel;
    private ValueLabel idValueLabel;
    private CaptionLabel codeLabel;
    private CaptionLabel idLabel;
    private ValueLabel typeValueLabel;
    private CaptionLabel typeLabel;
    private ValueLabel userValueLabel;
    private CaptionLabel userLabel;
    private CaptionLabel dateLabel;
    
    /**
     * Builds the widgets and the GroupLayout. Value labels start with placeholder texts that
     * loadOrder replaces when the service has an order; the budget text is replaced only by
     * refreshTable when the permission is granted. In the layout calls, -2 and -1 are
     * GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE, and 32767 is Short.MAX_VALUE, meaning the part
     * may grow without limit.
     */
    private void createComponents() {
        productSelector = new AllProductSearch();
        idLabel = new CaptionLabel();
        idValueLabel = new ValueLabel();
        userLabel = new CaptionLabel();
        codeLabel = new CaptionLabel();
        userValueLabel = new ValueLabel();
        dateValueLabel = new ValueLabel();
        budgetValueLabel = new ValueLabel();
        budgetLabel = new CaptionLabel();
        dateLabel = new CaptionLabel();
        typeValueLabel = new ValueLabel();
        typeLabel = new CaptionLabel();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        // Quantity entry is turned on because onProductConfirmed builds the item from getQuantity.
        productSelector.setQuantityEnabled(true);
        productSelector.setConfirmOnEnter(true);
        idLabel.setText("id:");
        idValueLabel.setText("id");
        userLabel.setText("user:");
        codeLabel.setText("code:");
        userValueLabel.setText("user");
        dateValueLabel.setText("date");
        budgetValueLabel.setText("budget");
        budgetLabel.setText("budget:");
        dateLabel.setText("date:");
        typeValueLabel.setText("type");
        typeLabel.setText("type:");
        scrollPane.setViewportView(table);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The header labels form two columns on the left, with type, date and budget on the right.
        // The product selector is fixed at 625 wide, followed by a gap of preferred width 185 that
        // can shrink to 0 or grow.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(idLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(userLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2).addComponent(codeLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(userValueLabel, -2, -1, -2).addComponent(idValueLabel, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(budgetLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(typeLabel, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(typeValueLabel, -2, -1, -2).addGap(52, 52, 52).addComponent(dateLabel, -2, -1, -2))).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(budgetValueLabel, -2, 100, -2)).addGroup(layout.createSequentialGroup().addGap(6, 6, 6).addComponent(dateValueLabel, -2, 100, -2)))).addGroup(layout.createSequentialGroup().addComponent(productSelector, -2, 625, -2).addGap(0, 185, 32767))))).addContainerGap()));
        // Two header rows are aligned on their baselines, then the selector is centred with its
        // caption. The table's scroll pane takes the remaining height: preferred 476, growing
        // without limit.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(idLabel, -2, -1, -2).addComponent(idValueLabel, -2, -1, -2).addComponent(dateValueLabel, -2, -1, -2).addComponent(dateLabel, -2, -1, -2).addComponent(typeValueLabel, -2, -1, -2).addComponent(typeLabel, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(userLabel, -2, -1, -2).addComponent(userValueLabel, -2, -1, -2).addComponent(budgetValueLabel, -2, -1, -2).addComponent(budgetLabel, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(productSelector, -2, -1, -2).addComponent(codeLabel, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, -1, 476, 32767).addContainerGap()));
        pack();
    }

    /**
     * Al confirmar la entrada del producto
     */
    @Override
    public void onProductConfirmed() {
        
        // The new line is built from the quantity and product currently in the selector. If
        // addItem throws, the error is shown and the table is not refreshed.
        try {
            orderService.addItem(new ItemKey(productSelector.getQuantity(), productSelector.getSelectedProduct()));
            refreshTable();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Changing the selected product does nothing; only a confirmation adds a line.
     */
    @Override
    public void onProductChanged() {
        
    }

    /**
     * Modificar orden
     * @param e 
     */
    private void onTableMouseClicked(MouseEvent e) {
        
        // The row and column come from the current selection, which the first click of the
        // double-click has already set.
        int i = table.getSelectedRow();
        int j = table.getSelectedColumn();
        
        // Single clicks only select; an action needs a double-click.
        if(e.getClickCount() < 2) return;
        
        try {
            
            PedidoDeCompraDet detail = (PedidoDeCompraDet)detailModel.getRow(i);
            
            // The clicked column picks the action: code (0) removes the line, product (1) edits
            // its observation, quantity (2) changes its quantity. A double-click on price or total
            // matches no case and only refreshes the table.
            switch(j) {
                case 0: orderService.removeDetail(detail);
                    break;
                
                // A new dialog is built each time and pre-filled with the line's current
                // observation.
                case 1: LabelInputDialog observationDialog = new LabelInputDialog();
                    observationDialog.setEntry("row observation", "observation", detail.getObservation());
                    observationDialog.setVisible(true);
                    
                    // Cancelling returns before refreshTable, so nothing changes.
                    if(!observationDialog.isAccepted()) return;
                    
                    orderService.setObservation(observationDialog.getText(), detail);
                    
                    break;
                    
                // Unlike the observation dialog, this one is not pre-filled with the current
                // quantity.
                case 2: quantityDialog.setEntry("modify", "quantity");
                    quantityDialog.setVisible(true);
                    
                    if(!quantityDialog.isAccepted()) return;
                    
                    orderService.setQuantity(quantityDialog.getAmount(), detail);
                    
                    break;
            }
            
            // Reached after any branch that did not return, including the columns that have no
            // action.
            refreshTable();
            
        } catch (AppException ex) {
            
            // When the service rejects a change, the message is shown and the table is left as it
            // was.
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Cargar la orden
     */
    private void loadOrder() {
        
        PedidoDeCompra order = orderService.getOrder();
        
        // With no order, the labels keep their placeholder texts and the table stays empty.
        if(order == null) return;
        
        idValueLabel.setText(order.getId().toString());
        typeValueLabel.setText(Inside.instance.translate(order.getType()));
        // Shown as two-digit day, two-digit month and four-digit year, separated by slashes.
        dateValueLabel.setText(new SimpleDateFormat("dd/MM/yyyy").format(order.getDate()));
        userValueLabel.setText(order.getUser().getName());
        
        // Fills the budget label and the detail rows, which the header fields above do not cover.
        refreshTable();
    }

    /**
     * Shows the list again and hands back the order, which addOrder moves to the end of the list.
     */
    @Override
    protected void onClose() {
        
        parentFrame.setVisible(true);
        parentFrame.addOrder(orderService.getOrder());
    }

    /**
     * Actualizar tabla
     */
    private void refreshTable() {
        
        // The permission is checked again on each refresh. The budget is rounded to two decimals,
        // half up: 12.345 shows as 12.35 and 12.3 as 12.30.
        if(AppContext.instance.permissions.hasPermission("price, see cost price")) {
            budgetValueLabel.setText(orderService.getBudget().setScale(2, RoundingMode.HALF_UP).toString());
        }

        // The whole row list is replaced from the service, and a TableModelEvent for the model
        // makes the table redraw every row.
        detailModel.setRows(orderService.getDetails());
        table.tableChanged(new TableModelEvent(detailModel));
    }

    @Override
    public void onIdEntered(Integer i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
