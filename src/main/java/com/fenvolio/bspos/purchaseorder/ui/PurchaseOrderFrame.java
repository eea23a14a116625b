/*
 * Lists the purchase orders of the current branch and is the starting point for creating,
 * deleting, viewing, receiving and editing them. initialize loads every order from
 * PedidoDeCompra.findAll for the branch. The stock toolbar creates orders through
 * PurchaseOrderService.generate: a params map carries a "type" (minimum, maximum, refill point,
 * blank or by projection) with either "categories" or "products", and each new order is appended
 * to the table. The main toolbar deletes, opens a report for, or receives the selected order. A
 * double-click opens PurchaseOrderDetailFrame, which hides this frame and later returns the order
 * through addOrder.
 */
package com.fenvolio.bspos.purchaseorder.ui;

import com.fenvolio.bspos.purchaseorder.stock.ReorderDialog;
import com.fenvolio.bspos.reports.PurchaseOrderReport;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.category.CategorySelectionDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.PurchaseOrderService;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ToolBarButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class PurchaseOrderFrame extends FormFrame {
    
    /**
     * Holds PedidoDeCompra rows; each change to it is followed by table.tableChanged so the table
     * redraws.
     */
    private PurchaseOrderTableModel orderModel;
    /**
     * Kept while the user cancels, so its contents survive between openings. It is set to null
     * after an accepted projection, so the next projection starts with a new dialog.
     */
    private ReorderDialog projectionDialog;
    
    /**
     * AppException is declared here, but initialize catches the load error itself and shows it.
     */
    public PurchaseOrderFrame() throws AppException {
        initialize();
    }

    /**
     * Inicializar componentes
     */
    private void initialize() {
        
        createComponents();
        
        // The model is built after createComponents, because it is set on the table created there.
        orderModel = new PurchaseOrderTableModel();
        table.setModel(orderModel);
        orderModel.configureColumns(table);
        
        Basic.translateComponents(getComponents());
        
        this.pack();
        
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onTableMouseClicked(e);
            }
        });
        
        try {
            // Loads the branch's orders. If this fails, the message is shown and the frame opens
            // with an empty table.
            orderModel.setRows(PedidoDeCompra.findAll("order", AppContext.instance.branch));
            table.tableChanged(new TableModelEvent(orderModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Componentes
     */
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar.Separator visualizeSeparator;
    private JToolBar.Separator removeSeparator;
    private JToolBar.Separator blankSeparator;
    private JToolBar.Separator refillSeparator;
    private JToolBar.Separator maxStockSeparator;
    private JToolBar.Separator minStockSeparator;
    private JToolBar.Separator firstSeparator;
    private JToolBar mainToolBar;
    private JToolBar stockToolBar;
    private ToolBarButton maxStockButton;
    private ToolBarButton minStockButton;
    private ToolBarButton projectionButton;
    private ActionButton receiveButton;
    private ToolBarButton refillPointButton;
    private ActionButton removeButton;
    private ActionButton visualizeButton;
    
    /**
     * Builds two toolbars: stockToolBar holds the generation buttons and mainToolBar the actions
     * on the selected order. Text position 0 and 3 are SwingConstants.CENTER and BOTTOM, which
     * centre each label under its button.
     */
    private void createComponents() {
        mainToolBar = new JToolBar();
        removeButton = new ActionButton();
        removeSeparator = new JToolBar.Separator();
        visualizeButton = new ActionButton();
        visualizeSeparator = new JToolBar.Separator();
        receiveButton = new ActionButton();
        stockToolBar = new JToolBar();
        firstSeparator = new JToolBar.Separator();
        minStockButton = new ToolBarButton();
        minStockSeparator = new JToolBar.Separator();
        maxStockButton = new ToolBarButton();
        maxStockSeparator = new JToolBar.Separator();
        refillPointButton = new ToolBarButton();
        refillSeparator = new JToolBar.Separator();
        blankButton = new ToolBarButton();
        blankSeparator = new JToolBar.Separator();
        projectionButton = new ToolBarButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        mainToolBar.setRollover(true);
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(0);
        removeButton.setText("remove");
        removeButton.setVerticalTextPosition(3);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onRemoveClick(evt);
            }
        });
        mainToolBar.add(removeButton);
        mainToolBar.add(removeSeparator);
        visualizeButton.setFocusable(false);
        visualizeButton.setHorizontalTextPosition(0);
        visualizeButton.setText("visualize");
        visualizeButton.setVerticalTextPosition(3);
        visualizeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onVisualizeClick(evt);
            }
        });
        mainToolBar.add(visualizeButton);
        mainToolBar.add(visualizeSeparator);
        receiveButton.setText("recieve");
        receiveButton.setFocusable(false);
        receiveButton.setHorizontalTextPosition(0);
        receiveButton.setVerticalTextPosition(3);
        receiveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onReceiveClick(evt);
            }
        });
        mainToolBar.add(receiveButton);
        stockToolBar.setRollover(true);
        // The stock toolbar starts with a separator, so its first button is set off from the edge.
        stockToolBar.add(firstSeparator);
        minStockButton.setText("min stock");
        minStockButton.setFocusable(false);
        minStockButton.setHorizontalTextPosition(0);
        minStockButton.setVerticalTextPosition(3);
        minStockButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onMinStockClick(evt);
            }
        });
        stockToolBar.add(minStockButton);
        stockToolBar.add(minStockSeparator);
        maxStockButton.setText("max stock");
        maxStockButton.setFocusable(false);
        maxStockButton.setHorizontalTextPosition(0);
        maxStockButton.setVerticalTextPosition(3);
        maxStockButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onMaxStockClick(evt);
            }
        });
        stockToolBar.add(maxStockButton);
        stockToolBar.add(maxStockSeparator);
        refillPointButton.setText("refill point");
        refillPointButton.setFocusable(false);
        refillPointButton.setHorizontalTextPosition(0);
        refillPointButton.setVerticalTextPosition(3);
        refillPointButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onRefillPointClick(evt);
            }
        });
        stockToolBar.add(refillPointButton);
        stockToolBar.add(refillSeparator);
        blankButton.setText("blank");
        blankButton.setFocusable(false);
        blankButton.setHorizontalTextPosition(0);
        blankButton.setVerticalTextPosition(3);
        blankButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onBlankClick(evt);
            }
        });
        stockToolBar.add(blankButton);
        stockToolBar.add(blankSeparator);
        projectionButton.setText("projection");
        projectionButton.setFocusable(false);
        projectionButton.setHorizontalTextPosition(0);
        projectionButton.setVerticalTextPosition(3);
        projectionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onProjectionClick(evt);
            }
        });
        stockToolBar.add(projectionButton);
        scrollPane.setViewportView(table);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Stock toolbar on the left and main toolbar on the right, with a gap of at least 212 that
        // grows with the window. The scroll pane spans the full width below them.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane).addGroup(layout.createSequentialGroup().addComponent(stockToolBar, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 212, 32767).addComponent(mainToolBar, -2, -1, -2))).addContainerGap()));
        // Both toolbars are 35 high; the table's scroll pane takes the rest, from a preferred 438
        // up to no limit.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainToolBar, -2, 35, -2).addComponent(stockToolBar, -2, 35, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, -1, 438, 32767).addContainerGap()));
        pack();
    }
    /**
     * Declared after createComponents, which assigns it; the position of a field has no effect on
     * its use.
     */
    private ToolBarButton blankButton;

    /**
     * Generar el pedido de compra
     */
    private void generateFromFilter(String type, List categories) {
        
        try {
            PurchaseOrderService service = new PurchaseOrderService(AppContext.instance);
            
            HashMap params = new HashMap();
            params.put("type", type);
            params.put("categories", categories);
            
            service.generate(params);
            
            // Appended at the end of the table, not sorted among the loaded orders.
            orderModel.addRow(service.getOrder());
            table.tableChanged(new TableModelEvent(orderModel));
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Obtener en base stock mínimo
     */
    private void onMinStockClick(ActionEvent e) {
        
        CategorySelectionDialog dialog = new CategorySelectionDialog();
        dialog.setVisible(true);
        
        if(!dialog.isAccepted()) return;
        
        // Same flow as the maximum and refill point buttons; only the type string differs.
        generateFromFilter("minimum", dialog.getSelectedCategories());
    }

    /**
     * Obtener en base stock máximo
     */
    private void onMaxStockClick(ActionEvent e) {
        
        CategorySelectionDialog dialog = new CategorySelectionDialog();
        dialog.setVisible(true);
        
        if(!dialog.isAccepted()) return;
        
        generateFromFilter("maximum", dialog.getSelectedCategories());
    }

    /**
     * Generar un pedido en blanco
     */
    private void onBlankClick(ActionEvent e) {
        
        // Blank needs no category choice, so it passes null categories and opens no dialog.
        generateFromFilter("blank", null);
    }

    
    
    /**
     * Eliminar el pedido de compra
     */
    private void onRemoveClick(ActionEvent e) {
        
        // getSelectedRow gives -1 when no row is selected, which is caught here before getRow.
        int i = table.getSelectedRow();
        
        if(i < 0) {
            
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));
            return;
        }
        
        try {
            PedidoDeCompra order = (PedidoDeCompra)orderModel.getRow(i);
            
            PurchaseOrderService service = new PurchaseOrderService(order, AppContext.instance);
            
            // The order is deleted in the service first; if delete throws, the row stays in the
            // table.
            service.delete();
            
            // The row is removed by its object rather than by index.
            orderModel.removeRow(order);
            table.tableChanged(new TableModelEvent(orderModel));
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Ver la interfaz para generar el documento
     */
    private void onVisualizeClick(ActionEvent e) {
        
        int i = table.getSelectedRow();
        
        if(i < 0) {
            
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));
            return;
        }
        
        PedidoDeCompra order = (PedidoDeCompra)orderModel.getRow(i);
        
        // Only opens the report frame for the selected order; the order and the table are not
        // changed here.
        MainFrame.openFrame(new PurchaseOrderReport(order), "purchase->order->generate", true);
    }

    /**
     * Recibir pedido de compra
     */
    private void onReceiveClick(ActionEvent e) {
    
        int i = table.getSelectedRow();
        
        if(i < 0) {
            
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));
            return;
        }
        
        try {
            // showInputDialog returns null on cancel and an empty string when OK is pressed with
            // no text. An empty observation still goes on to receive.
            String observation = JOptionPane.showInputDialog(Basic.instance.translate("observation"));
            
            // Cancelling stops before any service is created, so the order is not received.
            if(observation == null) return;
            
            PedidoDeCompra order = (PedidoDeCompra)orderModel.getRow(i);
            
            PurchaseOrderService service = new PurchaseOrderService(order, AppContext.instance);
            
            HashMap params = new HashMap();
            params.put("observation", observation);
            
            // The observation goes to receive in a params map. The row is removed only after
            // receive succeeds.
            service.receive(params);
            
            orderModel.removeRow(order);
            table.tableChanged(new TableModelEvent(orderModel));
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Obtener en base al punto de reorden
     */
    private void onRefillPointClick(ActionEvent e) {
        
        CategorySelectionDialog dialog = new CategorySelectionDialog();
        dialog.setVisible(true);
        
        if(!dialog.isAccepted()) return;
        
        generateFromFilter("refill point", dialog.getSelectedCategories());
    }

    /**
     * Obtener en base a la proyección de productos
     */
    private void onProjectionClick(ActionEvent e) {
        
        // Created on first use, or again after an accepted projection has cleared it.
        if(projectionDialog == null) {
            projectionDialog = new ReorderDialog();
        }
        
        projectionDialog.setVisible(true);
        
        if(!projectionDialog.isAccepted()) return;
        
        // Projection gives product rows instead of categories, so it uses generateFromProducts.
        generateFromProducts("by projection", projectionDialog.getRows());
        
        // generateFromProducts catches its own errors, so the dialog is cleared even when
        // generation fails.
        projectionDialog = null;
    }

    /**
     * Seleccionar un pedido de compra
     * @param e 
     */
    private void onTableMouseClicked(MouseEvent e) {
        
        // Single clicks only select the row.
        if(e.getClickCount() < 2) return;
        
        int i = table.getSelectedRow();
        
        PedidoDeCompra order = (PedidoDeCompra)orderModel.getRow(i);
        
        // Passes this frame so the detail frame can hide it and give the order back through
        // addOrder.
        MainFrame.openFrame(new PurchaseOrderDetailFrame(order, this), "purchase->order->generate");
    }

    /**
     * Generar desde proyección de productos
     */
    private void generateFromProducts(String type, List products) {
        
        try {
            PurchaseOrderService service = new PurchaseOrderService(AppContext.instance);
            
            HashMap params = new HashMap();
            params.put("type", type);
            params.put("products", products);
            
            service.generate(params);
            
            orderModel.addRow(service.getOrder());
            table.tableChanged(new TableModelEvent(orderModel));
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Agregar el pedido a la tabla
     * @param order 
     */
    void addOrder(PedidoDeCompra order) {
        
        orderModel.removeRow(order);
        orderModel.addRow(order);
        table.tableChanged(new TableModelEvent(orderModel));
    }
}
