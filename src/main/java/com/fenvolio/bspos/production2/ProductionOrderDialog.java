/*
 * Edits one production order in a window that hides its parent frame while it is open and shows it
 * again on finish or apply. An OrderService built from the order holds every change. Products
 * confirmed in the entry panel are added through it, and double-clicks on the product table remove
 * a row or change its quantity. After each change the product table is reloaded from the service's
 * items. Selecting a product row fills the component and summary tables with that detail's
 * components, and finishing saves the note, submits the order to the cash drawer and closes.
 */
package com.fenvolio.bspos.production2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.service.OrderService;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsbs.persist.ProduccionOrdenDet;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Subclasses supply the product entry panel through createEntryPanel, which initialize calls once
 * during construction.
 */
public abstract class ProductionOrderDialog extends FormFrame implements ProductEntryListener {

    /**
     * Frame hidden while this dialog is open; onFinish and applyType make it visible again.
     */
    private final ProductionOrderFrame parentWindow;
    /**
     * Holds the order being edited; every add, remove, quantity change, update and finish goes
     * through it, and onFinish closes it.
     */
    private OrderService orderService;
    private ProductEntryPanel entryPanel;

    private CaptionLabel2 codeLabel;
    private ActionButton finishButton;
    private CaptionLabel2 noteLabel;
    private TextField noteField;
    private ValueLabel orderField;
    private CaptionLabel2 orderLabel;
    private DetailTableModel productModel;
    private ComponentTableModel componentModel;
    private CashCutTable productTable;
    private CashCutTable componentTable;
    private JScrollPane componentScroll;
    /**
     * Second view of the selected product's components, which also receives that product's
     * quantity from SelectionHandler.
     */
    private ComponentTableModel summaryModel;
    private CashCutTable summaryTable;
    private JScrollPane productScroll;
    private JScrollPane summaryScroll;
    private JPanel contentPanel;
    private JToolBar toolBar;

    /**
     * The service is created before initialize because initialize ends with showOrder, which reads
     * the order from it.
     */
    public ProductionOrderDialog(ProduccionOrden orden, ProductionOrderFrame window) throws AppException {        
        orderService = new OrderService(orden, AppContext.current);
        this.parentWindow = window;
        initialize();
    }

    /**
     * buildComponents must run first because the following lines attach models to the tables it
     * creates; showOrder runs last so the models exist when it loads the order's details.
     */
    private void initialize(){
        buildComponents();
        productModel = new DetailTableModel();
        productTable.setModel(productModel);
        productModel.bind(productTable);
        componentModel = new ComponentTableModel();
        componentTable.setModel(componentModel);
        componentModel.bind(componentTable);
        summaryModel = new ComponentTableModel();
        summaryTable.setModel(summaryModel);
        summaryModel.bind(summaryTable);
        // The entry panel is asked to show its quantity field because onProductConfirmed reads the
        // quantity from it.
        entryPanel = this.createEntryPanel();
        entryPanel.setQuantityVisible(true);
        entryPanel.setListener(this);
        // The parent frame stays hidden until onFinish or applyType shows it again.
        parentWindow.setVisible(false);
        // Replaces the placeholder GroupLayout from buildComponents so the entry panel fills the
        // whole content panel.
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(entryPanel, BorderLayout.CENTER);
        Basic.decorate(this.getComponents());
        pack();
        productTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
        productTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // Only double-clicks edit; a single click just changes the selection, which
                // SelectionHandler reacts to.
                if(me.getClickCount() < 2) return;
                editSelectedRow();
            }
        });
        showOrder();
    }
    
    /**
     * Creates every widget and lays them out. A top row holds the order caption and value, the
     * note field and the toolbar, with the entry panel area beneath. The product and summary
     * tables sit side by side, and the component table runs across the bottom.
     */
    private void buildComponents() {
        contentPanel = new JPanel();
        toolBar = new JToolBar();
        finishButton = new ActionButton();
        noteField = new TextField();
        orderLabel = new CaptionLabel2();
        orderField = new ValueLabel();
        noteLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        productScroll = new JScrollPane();
        productTable = new CashCutTable();
        summaryScroll = new JScrollPane();
        summaryTable = new CashCutTable();
        componentScroll = new JScrollPane();
        componentTable = new CashCutTable();

        // Empty placeholder layout with a 35-pixel tall gap; initialize swaps it for a
        // BorderLayout holding the entry panel.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
        );

        toolBar.setRollover(true);

        finishButton.setFocusable(false);
        finishButton.setHorizontalTextPosition(SwingConstants.CENTER);
        finishButton.setText("finish");
        finishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFinish(evt);
            }
        });
        toolBar.add(finishButton);

        orderLabel.setText("order:");

        // Placeholder text, replaced by the order's text in showOrder when the service holds an
        // order.
        orderField.setText("order");

        noteLabel.setText("note:");

        codeLabel.setText("code:");

        productScroll.setViewportView(productTable);
        summaryScroll.setViewportView(summaryTable);
        componentScroll.setViewportView(componentTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(codeLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(orderLabel, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(orderField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(noteField, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(productScroll, GroupLayout.PREFERRED_SIZE, 463, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(summaryScroll, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE))
                    .addComponent(componentScroll))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(orderLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noteField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(summaryScroll, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
                    .addComponent(productScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(componentScroll, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                .addContainerGap())
        );
        pack();
    }

    /**
     * Refuses to finish an order with no product rows. If orderService.finish throws, the message
     * is shown and the dialog stays open. Once finish succeeds, the finally block closes the
     * service, disposes this window and reshows the parent whether or not submitting to the cash
     * drawer succeeds.
     */
    private void onFinish(ActionEvent evt) {
        if(productTable.getRowCount() <= 0){
            JOptionPane.showMessageDialog(contentPanel, Message.texts.get("production order without products"));
            return;
        }
        try {
            // The note text goes to the service under the key observation, the same key applyType
            // uses.
            HashMap map = new HashMap<>();
            map.put("observation", this.noteField.getText());
            this.orderService.finish(map);

            try{
                MainFrame.cashDrawer.submit(this.orderService.getOrder());
            }finally{
                orderService.close();
                dispose();
                parentWindow.setVisible(true);
            }

        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Loads an existing order's text, note and detail rows; with no order the placeholder text and
     * the empty table are left as they are.
     */
    private void showOrder(){
        ProduccionOrden order = orderService.getOrder();
        if(order == null) return;
        this.orderField.setText(order.toString());
        this.noteField.setText(order.getObservation());
        productModel.setRows(order.getDetails());
        productTable.tableChanged(new TableModelEvent(productModel));
    }

    /**
     * The selected column picks the action: column 0 removes the row after a yes/no confirmation,
     * column 2 asks for a new quantity, and any other column does nothing.
     */
    private void editSelectedRow(){
        String option;
        int selectedRow = productTable.getSelectedRow();
        switch(productTable.getSelectedColumn()){
        case 0:
            option = Message.texts.get("remove");
            if(JOptionPane.showConfirmDialog(null, Message.texts.get("sure remove article"), option, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
            try {
                orderService.removeItem((OrderItem) productModel.getRow(selectedRow));
                refreshTables();
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
            break;
        case 2:
            AmountInputDialog qd = new AmountInputDialog();
            qd.setEntry("modify", "quantity");
            qd.setVisible(true);
            // Cancelled input leaves the row unchanged.
            if(!qd.isReady()) return;
            BigDecimal qty = qd.getAmount();
            // Zero or negative quantities are ignored: entering 0 or -1 returns without calling
            // the service, while 2.5 is passed on.
            if(qty.compareTo(BigDecimal.ZERO) <= 0) return;
            try {
                orderService.setQuantity(qty, (ProduccionOrdenDet) productModel.getRow(selectedRow));
                refreshTables();
            } catch (AppException ex) {
                ExMessage.show(rootPane, ex);
            }
            break;
        }
    }

    @Override
    public void onProductChanged() {}

    /**
     * Adds the confirmed product with the entered quantity and a new document number created for
     * that product, then reloads the product table; on a service error the message is shown and
     * nothing is refreshed.
     */
    @Override
    public void onProductConfirmed() {
        try {
            ItemKey key = new ItemKey(
                this.entryPanel.getQuantity(),
                this.entryPanel.getSelectedProduct(),
                DocumentNumber.create(false, entryPanel.getSelectedProduct())
            );
            orderService.addItem(key);
            this.refreshTables();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected abstract ProductEntryPanel createEntryPanel();

    protected abstract String getDocumentType();
    
    /**
     * Shows the parent frame first, so it reappears even when there is no order or the update
     * fails; with an order, the current note is saved through update under the observation key.
     */
    @Override
    protected void applyType() {
        try {
            this.parentWindow.setVisible(true);
            if(this.orderService.getOrder() == null) return;
            HashMap map = new HashMap<>();
            map.put("observation", noteField.getText());
            this.orderService.update(map);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Reloads rows from the service's current items, not from the order's details as showOrder
     * does, and returns focus to the entry panel's code field for the next product.
     */
    private void refreshTables() {
        productModel.setRows(orderService.getItems());
        productTable.tableChanged(new TableModelEvent(productModel));
        entryPanel.focusCode();
    }

    /**
     * Keeps the component and summary tables in step with the selected product row.
     */
    private class SelectionHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int selectedRow = productTable.getSelectedRow();
            // Skips events fired while the selection is still changing, and the no-selection index
            // of -1.
            if(e.getValueIsAdjusting() || selectedRow < 0) return;
            ProduccionOrdenDet detail = (ProduccionOrdenDet) productModel.getRow(selectedRow);
            componentModel.setRows(detail.getComponents());
            componentTable.tableChanged(new TableModelEvent(componentModel));
            // The quantity is set before the rows so the summary model already has it when its
            // table is told to refresh.
            summaryModel.setQuantity(detail.getQuantity());
            summaryModel.setRows(detail.getComponents());
            summaryTable.tableChanged(new TableModelEvent(summaryModel));
        }

    }
}
