/*
 * Lists the production orders of one type for the current branch and lets the user create, cancel,
 * print and edit them. The type string given to the constructor drives every query, the new-order
 * context and which editor a double-click opens. The full row list is replaced only in reload,
 * which the search button calls, with the two check boxes choosing a status filter. Each action
 * reads the table's selected row as an index into orderModel, then fires a TableModelEvent so the
 * table redraws after the model changes.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.service.OrderService;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

/**
 * Listado de ordenes de produccion
 * 
 * Ventana donde se listan las ordenes de produccion que se han
 * ingresado al sistema
 * 
 */
public class ProductionOrderFrame extends FormFrame {
     
    /**
     * Holds the orders shown in table; every action passes the table's selected row index straight
     * to this model, treating view and model indexes as the same.
     */
    private ProductionOrderTableModel orderModel;
    /**
     * Order type string passed to every query and to the new-order context; "manufacturing"
     * selects the manufacturing editor and any other value the conditioning one.
     */
    private String type;

    /**
     * The list starts empty; rows appear once reload runs or a new order is added.
     */
    public ProductionOrderFrame(String type) throws AppException{
        this.type = type;
        initialize();
    }

    /**
     * initComponents must run first because it creates table, which then receives the model and
     * its column setup; translation and pack come after so they act on the built components.
     */
    private void initialize(){
        initComponents();
        orderModel = new ProductionOrderTableModel();
        table.setModel(orderModel);
        orderModel.configureColumns(table);
        Basic.translateAll(getComponents());
        pack();
        // Only a click count of two or more opens the editor, and it acts on whichever row is
        // selected at that moment.
        table.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent event){
                if(event.getClickCount()<2) return;
                editOrder();
            }
        });
    }    

    /**
     * Builds the two toolbars, the two filter check boxes, the search button and the table inside
     * a scroll pane, wiring each button to its handler method.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        toolBar = new javax.swing.JToolBar();
        cancelButton = new ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        newButton = new ActionButton();
        printToolBar = new javax.swing.JToolBar();
        printButton = new ActionButton2();
        productionCheck = new CheckBox();
        canceledCheck = new CheckBox();
        searchButton = new ActionButton2();
        scrollPane = new javax.swing.JScrollPane();
        table = new CashCutTable();

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelOrder(evt);
            }
        });
        toolBar.add(cancelButton);
        toolBar.add(separator);

        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newButton.setText("new");
        newButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newOrder(evt);
            }
        });
        toolBar.add(newButton);

        printToolBar.setRollover(true);

        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setText("print");
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printOrder(evt);
            }
        });
        printToolBar.add(printButton);

        productionCheck.setText("in production");

        canceledCheck.setText("canceled");

        searchButton.setText("search");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                search(evt);
            }
        });

        scrollPane.setViewportView(table);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(printToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(productionCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(canceledCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(canceledCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(productionCheck, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(printToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Prints the selected order through MainFrame.cashDrawer after two guards: a row must be
     * selected and the order must have at least one detail line; print failures are shown in a
     * dialog.
     */
    private void printOrder(ActionEvent evt) {//GEN-FIRST:event_printOrder
        try {
            int rowIndex = table.getSelectedRow();
            if(rowIndex<0){
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select production order"));
                return;
            }
            ProduccionOrden prev = (ProduccionOrden) orderModel.getRow(rowIndex);
            if(prev.getDetails().isEmpty()){
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("production order without products"));
                return;
            }
            MainFrame.cashDrawer.printProductionOrder(prev);
        } catch (PrintException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_printOrder

    /**
     * Creates an order of this frame's type: the context map carries only the "type" entry, setup
     * must run before process on the same map, and the service's resulting order is appended to
     * the model without reloading the list.
     */
    private void newOrder(ActionEvent evt) {//GEN-FIRST:event_newOrder
        try {
            HashMap context = new HashMap<>();
            context.put("type", type);
            OrderService service = new OrderService(AppContext.instance);
            service.setup(context);
            service.process(context);
            orderModel.addRow(service.getOrder());
            // Notifies the table that the whole model changed so the new row is drawn.
            table.tableChanged(new TableModelEvent(orderModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_newOrder

    /**
     * Cancels the selected order unless its status is "canceled" or "production"; the row is then
     * removed locally instead of re-querying, so it stays out of the list until the next reload.
     */
    private void cancelOrder(ActionEvent evt) {//GEN-FIRST:event_cancelOrder
        int rowIndex = table.getSelectedRow();
        if(rowIndex < 0){
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select production order"));
            return;
        }

        try {
            ProduccionOrden prev = (ProduccionOrden) orderModel.getRow(rowIndex);
            if(prev.getStatus().equals("canceled")) {
                JOptionPane.showMessageDialog(printButton, Message.instance.translate("production order already canceled"));
                return;
            }
            if(prev.getStatus().equals("production")) {
                JOptionPane.showMessageDialog(printButton, Message.instance.translate("cant cancel production order in production"));
                return;
            }
            // The service is built around the existing order; if cancel throws, removeSelectedRow
            // is skipped and the row stays.
            OrderService service = new OrderService(prev, AppContext.instance);
            service.cancel();
            // Relies on the selection still being rowIndex, since removeSelectedRow reads
            // table.getSelectedRow() again.
            removeSelectedRow();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_cancelOrder

    private void search(ActionEvent evt) {//GEN-FIRST:event_search
        reload();
    }//GEN-LAST:event_search

    /**
     * Opens the editor for the selected order only when its status is none of "active", "canceled"
     * and "production"; each of those three statuses shows a message and returns instead.
     */
    private void editOrder() {
        int rowIndex = table.getSelectedRow();
        // With no selection this returns silently, unlike the toolbar actions, which show a
        // prompt.
        if(rowIndex < 0) return;
        ProduccionOrden prev = (ProduccionOrden) orderModel.getRow(rowIndex);
        if(prev.getStatus().equals("active")) {
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("cant modify production order ended"));
            return;
        }
        if(prev.getStatus().equals("canceled")) {
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("production order already canceled"));
            return;
        }
        if(prev.getStatus().equals("production")) {
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("cant modify production order ended"));
            return;
        }

        try {
            // Picks the editor subclass from type; both get this frame as parent and open through
            // MainFrame.openFrame with a menu path string.
            if(type.equals("manufacturing")){
                MainFrame.openFrame(
                    new ManufacturingProductionOrder(prev, this),
                    "purchase->production->order->manufacturing", true);
            }else{
                MainFrame.openFrame(
                    new ConditioningProductionOrder(prev, this),
                    "purchase->production->order->conditioning", true);
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Replaces all rows from a query chosen by the two check boxes: both or neither checked lists
     * every order of type in AppContext.instance.branch, only "in production" lists status
     * "production", and only "canceled" lists status "canceled".
     */
    public void reload(){
        try {
            // This first condition covers both equal cases, so the later branches only see exactly
            // one box checked; e.g. production checked and canceled clear reaches the second
            // branch.
            if(productionCheck.isSelected() && canceledCheck.isSelected() ||
              !productionCheck.isSelected() && !canceledCheck.isSelected())
                orderModel.setRows(ProduccionOrden.findByType(type, AppContext.instance.branch));
            else if(productionCheck.isSelected())
                orderModel.setRows(ProduccionOrden.findByStatusAndType("production", type, AppContext.instance.branch));
            else if(canceledCheck.isSelected())
                orderModel.setRows(ProduccionOrden.findByStatusAndType("canceled", type, AppContext.instance.branch));
            // Fires a full-model change event so the table redraws after setRows; on a query
            // failure the old rows stay and the error is shown.
            table.tableChanged(new TableModelEvent(orderModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }        
    }
    
    /**
     * Removes the table's currently selected row from the model and refreshes; it reads the
     * selection itself, so callers must make sure a row is still selected.
     */
    public void removeSelectedRow() {
        orderModel.removeRow(table.getSelectedRow());
        table.tableChanged(new TableModelEvent(orderModel));
    }
    
    /**
     * Components created in initComponents; the handlers use table, the two check boxes and
     * printButton after construction.
     */
    private ActionButton cancelButton;
    private CheckBox canceledCheck;
    private CashCutTable table;
    private CheckBox productionCheck;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar.Separator separator;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JToolBar printToolBar;
    private ActionButton newButton;
    private ActionButton2 printButton;
    private ActionButton2 searchButton;
    // End of variables declaration//GEN-END:variables

}
