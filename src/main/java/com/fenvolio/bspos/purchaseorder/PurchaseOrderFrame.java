/*
 * Lists the purchase orders of one status for the current store and lets the user act on them
 * according to that status. The status passed to the constructor decides which toolbar buttons
 * show, which orders loadOrders fetches and which form a double-click opens. Rows are changed on
 * PurchaseOrderTableModel directly, so each change is followed by a table.tableChanged call to
 * refresh the view. New orders come from NewPurchaseOrderDialog and are appended to the end of the
 * list. Returned orders are processed by OrderProcess and then removed from the model.
 */
package com.fenvolio.bspos.purchaseorder;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.purchase2.PurchaseOrderEditor;
import com.fenvolio.bspos.purchase2.PurchaseOrderForm;
import com.fenvolio.propsbs.process.OrderProcess;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class PurchaseOrderFrame extends FormFrame
{
    private PurchaseOrderTableModel tableModel;
    /**
     * The status is compared with "supply" and "active" using equals, so a null status throws in
     * initialize.
     */
    private final String estatus;

    public PurchaseOrderFrame(String status) 
    {
        this.estatus = status;
        initialize();
    }
    
    private void initialize()
    {
        createComponents();
                
        // "supply" shows the return button and its separator, "active" shows the new button, and
        // any other status shows neither.
        separator.setVisible(estatus.equals("supply"));
        returnButton.setVisible(estatus.equals("supply"));
        newButton.setVisible(estatus.equals("active"));
        
        
        tableModel = new PurchaseOrderTableModel();
        
        // The model is set on the table before configureColumns receives the table.
        table.setModel(tableModel);
        tableModel.configureColumns(table);
        
        Basic.translateAll(getComponents());
        
        pack();

        // A single click only changes the selection; from the second click of a click sequence on,
        // the selected order opens.
        table.addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent evt) 
            {
                if(evt.getClickCount() < 2) return;
                
                openSelectedOrder();
            }
        });
        
        // Loading runs last, once the model is attached and the columns are configured.
        loadOrders();
    }
    
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar newToolBar;
    private JToolBar returnToolBar;
    private ActionButton newButton;
    private ActionButton2 returnButton;
    private JToolBar.Separator separator;
    
    private void createComponents() 
    {
        newToolBar = new JToolBar();
        newButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        returnToolBar = new JToolBar();
        returnButton = new ActionButton2();
        separator = new JToolBar.Separator();

        newToolBar.setRollover(true);

        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newButton.setText("new");
        newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PurchaseOrderFrame.this.createOrder(evt);
            }
        });
        newToolBar.add(newButton);

        scrollPane.setViewportView(table);

        returnToolBar.setRollover(true);

        returnButton.setText("return");
        returnButton.setFocusable(false);
        returnButton.setHorizontalTextPosition(SwingConstants.CENTER);
        returnButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        returnButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PurchaseOrderFrame.this.returnSelectedOrder(evt);
            }
        });
        returnToolBar.add(returnButton);
        // The separator sits in the return toolbar, so hiding it together with the return button
        // in initialize leaves that toolbar empty for other statuses.
        returnToolBar.add(separator);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table stretches from a preferred width of 669 pixels. The return toolbar sits on the
        // left, and a stretchable gap pushes the new toolbar to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 669, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(returnToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(newToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Both toolbars share a row 35 pixels high above the table, and the table takes the
        // remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(newToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(returnToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addContainerGap())
        );

        pack();
    }

    private void returnSelectedOrder(ActionEvent evt) 
    {
        // getSelectedRow returns -1 when nothing is selected; in that case the user is told to
        // pick a row and nothing is returned.
        if(table.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));
            return;
        }
        
        try 
        {
            // The selected view row is used directly as the model index.
            PedidoDeCompra order = (PedidoDeCompra) tableModel.getRow(table.getSelectedRow());
            
            // A new OrderProcess wraps the chosen order. The row is removed only after returnOrder
            // completes, so an AppException leaves the order listed.
            new OrderProcess(order, AppContext.current).returnOrder();
            
            removeSelectedOrder();
        } 
        catch(AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void createOrder(ActionEvent evt)
    {
        NewPurchaseOrderDialog newOrderDialog = new NewPurchaseOrderDialog();
        
        newOrderDialog.setVisible(true);
        // isConfirmed is read right after setVisible returns, and only a confirmed dialog adds its
        // order.
        if(newOrderDialog.isConfirmed())
        {
            tableModel.addRow(newOrderDialog.getCreatedOrder());
            table.tableChanged(new TableModelEvent(tableModel));
            // The new order was appended at the end, so selecting the last row selects it.
            table.changeSelection(table.getRowCount() - 1, 0, false, false);
        }
        // The dialog is disposed whether or not it was confirmed.
        newOrderDialog.dispose();
    }

    public void removeSelectedOrder()
    {
        // Removes whichever row is selected when this is called, so the selection must still point
        // at the order just handled.
        tableModel.removeRow(table.getSelectedRow());
        table.tableChanged(new TableModelEvent(tableModel));
    }
    
    private void loadOrders()
    {
        try 
        {
            // Replaces all rows with the orders of this frame's status for the current store.
            tableModel.setRows(
                    PedidoDeCompra.findByStatus(estatus, AppContext.current.store));
            
            table.tableChanged(new TableModelEvent(tableModel));
            
            // When any rows were loaded, the last one is selected; with no rows the selection is
            // left unchanged.
            if(tableModel.getRowCount() > 0)
                table.changeSelection(table.getRowCount() - 1, 0, false, false);
        } 
        catch(AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void openSelectedOrder() 
    {
        PedidoDeCompra order = (PedidoDeCompra) tableModel.getRow(table.getSelectedRow());

        // Orders in an "active" frame open in a PurchaseOrderForm, and every other status opens a
        // PurchaseOrderEditor. Both receive the order and this frame, and both are opened through
        // MainFrame.openFrame with their own key string.
        if(estatus.equals("active"))
            MainFrame.openFrame(new PurchaseOrderForm(order, this), "purchase->order->receiv", true);
        else
            MainFrame.openFrame(new PurchaseOrderEditor(order, this), "purchase->order->justify", true);
    }

    public void addOrder(PedidoDeCompra order) 
    {
        tableModel.addRow(order);
    }

    /** Vuelve a leer los pedidos del estatus de la ventana. */
    public void reload()
    {
        loadOrders();
    }
}
