/*
 * Dialog for building, viewing and paying an order document whose id is created on the server when
 * the first item is added, or passed in to reopen an existing one. Picking a client moves focus to
 * the product lookup, and confirming a product runs addItem. A double-click on a row runs editRow.
 * Accept saves the client and delivery date, and the compost and payment buttons run pay. The
 * shared documentId, the editable flag and the service link these steps, and every change reloads
 * the order info so the table and total stay in step with the server.
 */
package com.fenvolio.bspos.orders;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.order.ui.ImagePanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.processorder.domain.ProcessOrder;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class OrderFrame extends BaseDialog 
    implements ClientChangeListener, ProductEntryListener {

    /**
     * One service, built from the application session, carries every order, process and report
     * call this dialog makes.
     */
    private final ReportService service =  new ReportService(AppContext.session);
    /**
     * Filled only from OrderInfo item lists, in loadDocument, editRow and addItem.
     */
    private OrderDetailTableModel itemModel;
    /**
     * Process whose id is sent with every item added through addItem.
     */
    private com.fenvolio.propsbs.processservice.core.model.WorkProcess startProcess;
    /**
     * Fixed per dialog: when false the payment toolbar is hidden, inputs are disabled, accept and
     * cancel only close, and row removal and amount edits do nothing.
     */
    private final boolean editable;
    /**
     * Stays null until addItem creates a document or the second constructor supplies one; every
     * order call after that is made against this id.
     */
    private Integer documentId = null;
    /**
     * Reset at the start of each save and set only after updateOrder returns, so accept closes the
     * dialog only after a successful save.
     */
    private boolean saved = false;
    
    /**
     * Always editable and starts without a document. A null process is replaced by the one whose
     * id is stored under the "process start" preference, and a missing preference throws before
     * any component is built.
     */
    public OrderFrame (com.fenvolio.propsbs.processservice.core.model.WorkProcess startProcess) throws AppException  {
        this.editable = true;
        this.startProcess = startProcess;
        if (startProcess==null ) {
            Integer v = AppContext.preferences.getInteger("process start");
            if (v==null)  throw new com.fenvolio.propsbs.processorder.core.ProcessOrderException("select start process");
            this.startProcess = service.getProcessService().getProcess(v);
        }
        initialize();
    }
    
    /**
     * Opens an existing document, or none when documentId is null, with the given editable mode;
     * the process is used exactly as passed.
     */
    public OrderFrame (boolean editable, com.fenvolio.propsbs.processservice.core.model.WorkProcess startProcess, Integer documentId) {
        this.editable = editable;
        this.startProcess = startProcess;
        this.documentId = documentId;
        initialize();
    }

    /**
     * The steps run in order: components must exist before listeners are attached, and itemModel
     * must be installed before loadDocument fills it. An AppException is shown in a message, and
     * the steps after the failing one are skipped, including pack and centring.
     */
    private void initialize()  {
        try {
            createComponents();
            clientField.setChangeListener(this);
            productField.setListener(this);
            itemModel = new OrderDetailTableModel();
            itemTable.setModel(itemModel);
            itemModel.configureColumns(itemTable);
            // Tab order runs from the client input to the product input.
            FocusOrder fo = new FocusOrder();
            fo.add(clientField.getInputField());
            fo.add(productField.getProductField());
            setFocusTraversalPolicy(fo);

            // Setting preferred, minimum and maximum to the same 550x32 gives the lookup one fixed
            // size hint.
            productField.setPreferredSize(new Dimension(550,32));
            productField.setMaximumSize(new Dimension(550,32));
            productField.setMinimumSize(new Dimension(550,32));
            
            // New items are priced from the default price list.
            productField.setPriceList( ListaDePrecio.getDefault());
            
            Basic.localize(this.getComponents());
            // Single clicks only select. A double-click runs editRow on the row and column that
            // are selected at that point.
            itemTable.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e){
                    if (e.getClickCount() < 2) return;
                    editRow();
                }
            });
            
            // Today's date is a placeholder; loadDocument replaces it with the document date when
            // a document is found.
            dateField.setText( new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            
            // In read-only mode the print, compost and payment buttons are hidden along with their
            // toolbar, and the client, delivery date, product and quantity inputs are disabled.
            this.paymentToolBar.setVisible(editable);
            clientField.setEditable(editable);
            deliverDateField.setEnabled(editable);
            productField.getProductField().setEnabled(editable);
            productField.getQuantityField().setEnabled(editable);
            
            // Loading runs after the controls are configured so that it fills them last; pack
            // sizes the dialog to the loaded content, and a null argument centres it on the
            // screen.
            loadDocument ();
            pack();
            this.setLocationRelativeTo(null);
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
   
    /**
     * Creates every widget, connects each toolbar button to its handler, and lays out the content
     * pane with GroupLayout. The texts set here are what Basic.localize receives, because
     * initialize calls it afterwards.
     */
    private void createComponents() 
    {

        actionToolBar = new javax.swing.JToolBar();
        acceptButton = new com.fenvolio.propsui.components.ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        cancelButton = new com.fenvolio.propsui.components.ActionButton();
        dateField = new com.fenvolio.propsui.components.ValueLabel();
        dateLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        scrollPane = new javax.swing.JScrollPane();
        itemTable = new com.fenvolio.propsui.components.CashCutTable();
        idLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        idField = new com.fenvolio.propsui.components.ValueLabel();
        clientLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        clientField = new ClientPanel();
        productLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        paymentToolBar = new javax.swing.JToolBar();
        printButton = new com.fenvolio.propsui.components.ActionButton2();
        compostButton = new com.fenvolio.propsui.components.ActionButton();
        paymentButton = new com.fenvolio.propsui.components.ActionButton();
        productField = new InventoryLookup();
        deliverDateField = new com.fenvolio.propsui.components.DateField();
        deliverDateLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        totalLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        totalField = new com.fenvolio.propsui.components.ValueLabel();
        compostLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        compostValue = new com.fenvolio.propsui.components.ValueLabel();
        imageButton = new com.fenvolio.propsui.components.ActionButton2();

        actionToolBar.setRollover(true);

        // The accept and cancel buttons sit in the action toolbar, apart from the payment toolbar,
        // so they stay visible when editable is false.
        acceptButton.setText("accept"); // NOI18N
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accept(evt);
            }
        });
        actionToolBar.add(acceptButton);
        actionToolBar.add(separator);

        cancelButton.setText("cancel"); // NOI18N
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel(evt);
            }
        });
        actionToolBar.add(cancelButton);

        dateField.setText("date"); // NOI18N

        dateLabel.setText("date:"); // NOI18N

        scrollPane.setViewportView(itemTable);

        idLabel.setText("id:"); // NOI18N

        idField.setText("id"); // NOI18N

        clientLabel.setText("*client:"); // NOI18N

        productLabel.setText("product:"); // NOI18N

        paymentToolBar.setRollover(true);

        printButton.setText("print"); // NOI18N
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                print(evt);
            }
        });
        paymentToolBar.add(printButton);

        compostButton.setText("compost"); // NOI18N
        compostButton.setFocusable(false);
        compostButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        compostButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        compostButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compost(evt);
            }
        });
        paymentToolBar.add(compostButton);

        paymentButton.setText("payment"); // NOI18N
        paymentButton.setFocusable(false);
        paymentButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        paymentButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        paymentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                payment(evt);
            }
        });
        paymentToolBar.add(paymentButton);

        // The product lookup is switched to order mode before it is placed in the layout.
        productField.setOrderMode(true);

        deliverDateLabel.setText("deliver date:"); // NOI18N

        totalLabel.setText("total:"); // NOI18N

        totalField.setText("total"); // NOI18N

        compostLabel.setText("compost:"); // NOI18N

        compostValue.setText("compost"); // NOI18N

        imageButton.setText("image"); // NOI18N
        imageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openImage(evt);
            }
        });

        // Horizontally, the top row puts the payment toolbar at the left and the action toolbar at
        // the right. Below it, a left block holds the client, product and id labels and fields
        // with the compost pair, and a right block holds the total, the dates and the image
        // button. The table scroll pane then spans the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(paymentToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(compostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(compostValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(clientLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(productLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(idLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(clientField, GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(172, 172, 172))
                                    .addComponent(productField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 114, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(totalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(deliverDateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(deliverDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(dateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addComponent(imageButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(scrollPane)
                        .addContainerGap()))
                )
        );
        // Vertically, both toolbars are 35 pixels high. The rows follow in order: date and id,
        // then client and delivery date, then product and image button. The table is fixed at 213
        // pixels, and the bottom row aligns total and compost on their baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(paymentToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverDateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(imageButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(compostLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(compostValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(11, Short.MAX_VALUE))
        );

        pack();
    }                                     

    /**
     * In read-only mode accept just closes. Otherwise a failed or rejected save leaves the dialog
     * open.
     */
    private void accept(java.awt.event.ActionEvent evt) {                                        
        if (editable) {
            save();
            if (!saved) return;
        }
        this.dispose();
    }                                       

    /**
     * showConfirmDialog returns 0 for YES, so any other answer or closing the prompt keeps the
     * dialog open. After a yes, the dialog closes even when the server call fails and its error is
     * shown.
     */
    private void cancel(java.awt.event.ActionEvent evt) {                                        
        if (editable) {
            if (JOptionPane.showConfirmDialog(null, 
                    Message.bundle.translate("sure you cancel this document"), 
                    Message.bundle.translate("cancel"), 
                    JOptionPane.YES_NO_OPTION)
                    != 0) return;
            try {
                service.getOrderService().cancelDocument(documentId);
            } catch (AppException e) {
                ExMessage.show(rootPane, e);
            }
        }
        this.dispose();
    }                                       

    /**
     * The bill for this document is opened in the main frame with the arguments true, false and 1.
     * The dialog closes only when building the bill does not throw a PrintException.
     */
    private void print(java.awt.event.ActionEvent evt) {                                       
        try {
            MainFrame.openFrame(MainFrame.cashDrawer.createBill(true, false, 1, documentId), "sales->bill->extract", true);
            this.dispose();
        } catch (PrintException e) {
            ExMessage.show(rootPane, e);
        }
    }                                      

    /**
     * The dialog stays open, so the compost label that pay updates stays visible.
     */
    private void compost(java.awt.event.ActionEvent evt) {                                         
        pay(true);
    }                                        
    
    /**
     * Unlike compost, the dialog closes after pay returns in every case: a payment that was
     * applied, a cancelled payment dialog, a document already paid, or an error.
     */
    private void payment(java.awt.event.ActionEvent evt) {                                         
        pay(false);
        this.dispose();
    }                                        

    /**
     * The image panel gets the same edit mode, document id and service as this dialog.
     */
    private void openImage(java.awt.event.ActionEvent evt) {                                           
        new ImagePanel(editable,documentId, service).setVisible(true);
    }                                          


    /**
     * When the service returns no info for documentId, the defaults from initialize remain.
     * Otherwise it fills the id, date, optional delivery date, client, items, compost and total.
     * Compost and total are shown with toString, without the two-place rounding that pay applies.
     */
    private void loadDocument () throws AppException 
    {
        com.fenvolio.propsbs.processorder.api.dto.order.OrderInfo  info =  service.getOrderService().getOrderInfo(documentId);
        if (info == null) return;
        
        idField.setText(String.valueOf(info.getId()));
        dateField.setText(new SimpleDateFormat("dd/MM/yyyy").format( info.getDate()));
        
        if (info.getDeliverDate() != null)
        {
            deliverDateField.setValue(info.getDeliverDate());
        }
        
        // The client is looked up again by the id stored in the order info.
        clientField.setClient(Cliente.findById(info.getClientId()));

        itemModel.setItems(info.getItems());
        // Firing a full-model change event makes the table redraw every row after the item list is
        // replaced.
        itemTable.tableChanged(new TableModelEvent(itemModel));
        
        compostValue.setText(info.getCompost().toString());
        
        totalField.setText(info.getTotal().toString());
    }
    
    /**
     * Sends only the client and delivery date; the items were already stored one by one on the
     * server by addItem and editRow.
     */
    public void save()   {
        saved = false;
        try {
            // Pending text in the date field is committed first so getValue sees it. A parse
            // failure is swallowed, and the save goes on with the field's current value.
            deliverDateField.commitEdit();
        } catch (ParseException ex) {
        }
        
        try {
            Cliente c = clientField.getClient();
            java.util.Date deliver = (java.util.Date)deliverDateField.getValue();
            
            // A client and at least one table row are both required; otherwise the user gets a
            // message and saved stays false.
            if (c == null || itemTable.getRowCount()==0) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("need fill required fields"));
                return;
            }

            // The request carries the current documentId, which addItem sets when the first item
            // is added.
            com.fenvolio.propsbs.processorder.api.dto.order.OrderUpdateRequest req =  new com.fenvolio.propsbs.processorder.api.dto.order.OrderUpdateRequest();
            req.setDocumentId(documentId);
            req.setClientId(c.getId());
            req.setDeliverDate(deliver);
            service.getOrderService().updateOrder(req);
            saved = true;
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Acts on the cell chosen by the double-click. Whatever action runs, the order info is
     * reloaded so the items and total reflect the server. Focus then returns to the product field
     * for the next entry, unless the removal prompt is declined, which returns before the reload.
     */
    private void editRow () 
    {
        try {
            int r = itemTable.getSelectedRow();
            int c = itemTable.getSelectedColumn();

            com.fenvolio.propsbs.processorder.model.dto.item.OrderItem row = (com.fenvolio.propsbs.processorder.model.dto.item.OrderItem)itemModel.getItem(r);

            // column 0 removes the row, column 4 edits its amount, any other opens the item
            switch (c) {
                case 0:
                    if (editable) {
                        if (JOptionPane.showConfirmDialog(null, 
                            Message.bundle.translate("remove"), 
                            Message.bundle.translate("remove row"), 
                            JOptionPane.YES_NO_OPTION)!=0) return;
                        // In read-only mode a double-click on column 0 skips the removal but still
                        // reloads the rows.
                        service.getOrderService().removeItem(documentId, row.getId());
                    }
                    break;
                case 4:
                    if (editable) {
                        // The amount dialog is shown before isReady is checked, so isReady reports
                        // whether the user confirmed an amount.
                        AmountInputDialog dlg = new AmountInputDialog();
                        dlg.setVisible(true);
                        if (dlg.isReady()) {
                            service.getOrderService().setItemAmount(documentId,row.getId(), dlg.getAmount());
                        }
                    }
                    break;

                default:
                    // The item dialog also opens in read-only mode, receiving the editable flag so
                    // it can restrict itself.
                    new  OrderItemDialog(editable, documentId,row.getId(),service).setVisible(true);
                    break;
            }
            // The same reload as after addItem: the items go into the model, the table redraws,
            // and the total label is set from the fresh info.
            com.fenvolio.propsbs.processorder.api.dto.order.OrderInfo  info =  service.getOrderService().getOrderInfo(documentId);
            itemModel.setItems(info.getItems());
            itemTable.tableChanged(new TableModelEvent(itemModel));
            totalField.setText(info.getTotal().toString());
            this.productField.getProductField().requestFocusInWindow();
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Runs when a product is confirmed. A client is required. The first item creates the document
     * for that client and stores its id, so later items join the same document. The item is added
     * on the server first and then opened in OrderItemDialog. If that dialog is not confirmed, the
     * item is removed again, but the document created for it remains.
     */
    private void addItem()   {
        try {
            Cliente c = clientField.getClient();
            
            if (c == null ) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("need fill required fields"));
                return;
            }

            if (documentId == null) {
                documentId = service.getOrderService().createDocument(c.getId());
            }
            
            // Product and quantity are read from the lookup only after the document exists.
            Producto p = productField.getSelectedProduct();
            BigDecimal quantity = productField.getQuantity();

            com.fenvolio.propsbs.processorder.api.dto.item.ItemAddRequest req =  new com.fenvolio.propsbs.processorder.api.dto.item.ItemAddRequest();
            req.setProcessId(startProcess.getId());
            req.setDocumentId(documentId);
            req.setProductId(p.getId());
            req.setQuantity(quantity);

            com.fenvolio.propsbs.processorder.api.dto.item.ItemAddResponse resp = service.getOrderService().addItem(req);

            OrderItemDialog dlg = new  OrderItemDialog(editable,documentId,resp.getId(),service);
            dlg.setVisible(true);
            // The table is reloaded only when the item was kept; a removed item was never shown in
            // it.
            if (dlg.isReady()) {
                com.fenvolio.propsbs.processorder.api.dto.order.OrderInfo  info =  service.getOrderService().getOrderInfo(documentId);
                itemModel.setItems(info.getItems());
                itemTable.tableChanged(new TableModelEvent(itemModel));
            } else {
                service.getOrderService().removeItem(documentId, resp.getId());
            }
            // The total is refreshed in both cases, from the service's getTotal rather than from
            // OrderInfo.
            totalField.setText(String.valueOf(service.getOrderService().getTotal(documentId)));
            
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    } 

    /**
     * Title used for a new document.
     */
    protected String getDefaultTitle() {
        return Basic.bundle.translate("new folio");        
    }
    
    /**
     * Called when the client changes, so entry moves straight to choosing a product.
     */
    @Override
    public void notifyChanged() {
        this.productField.getProductField().requestFocusInWindow();
    }  

    @Override
    public void onProductChanged() {    }

    /**
     * Confirming a product in the lookup adds it as an order item.
     */
    @Override
    public void onProductConfirmed() {
        addItem ();
    }

    @Override
    public void onIdEntered(Integer v) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Loads the process order for the document and stops with a message when it is already paid.
     * Otherwise it shows the payment dialog for the outstanding balance and the order's client,
     * with the compost flag deciding the dialog's mode. A confirmed dialog hands its payments to
     * PaymentApplier, which applies them on the chosen date and returns one Pago per stored
     * payment.
     */
    protected void pay(boolean compost) 
    {
        try {
            ProcessOrder mainProcess = service.getOrderService().getProcessOrder(documentId);
            if (mainProcess.isPaid()) {
                JOptionPane.showMessageDialog(null, Message.bundle.translate("the document is paid"));
                return ;
            }

            Cliente c = mainProcess.getClient();
            PaymentDialog dlg = new PaymentDialog(compost, mainProcess.getBalance(), c);
            dlg.setVisible(true);

            if (!dlg.isReady()) return;

            com.fenvolio.propsbs.payments.processing.PaymentApplier x =  new com.fenvolio.propsbs.payments.processing.PaymentApplier(mainProcess, dlg.getPayments(),AppContext.session);
            List<Pago> pays = x.apply(dlg.getPayDate());

            // The compost is rounded half-up to two places for display, so 12.345 shows as 12.35.
            compostValue.setText(String.valueOf(mainProcess.getCompost().setScale(2, RoundingMode.HALF_UP)));
            itemTable.tableChanged(new TableModelEvent(itemModel));
            
            // The cash drawer opens only when the "open cash drawer" preference is true.
            if (AppContext.preferences.getBoolean("open cash drawer")) {
                MainFrame.cashDrawer.openCashDrawer();
            }

            // The number of copies chosen in the payment dialog is used for every receipt; zero or
            // less prints none.
            int sinceVendorCopies = dlg.getPaymentCopies();

            // Each applied payment gets its own receipt, printed for the order's client.
            for (Pago p : pays) 
            {
                if (sinceVendorCopies > 0 ) {
                    MainFrame.cashDrawer.printPayment(true, true, sinceVendorCopies, p, c);
                }
            }
        } catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }

    /**
     * Widgets of the dialog, all created in createComponents and null before it runs.
     */
    private com.fenvolio.propsui.components.ActionButton acceptButton;
    private javax.swing.JToolBar actionToolBar;
    private com.fenvolio.propsui.components.ActionButton cancelButton;
    private ClientPanel clientField;
    private com.fenvolio.propsui.components.CaptionLabel2 clientLabel;
    private com.fenvolio.propsui.components.ActionButton compostButton;
    private com.fenvolio.propsui.components.CaptionLabel2 compostLabel;
    private com.fenvolio.propsui.components.ValueLabel compostValue;
    private com.fenvolio.propsui.components.ValueLabel dateField;
    private com.fenvolio.propsui.components.CaptionLabel2 dateLabel;
    /**
     * The item table, whose model initialize replaces with itemModel.
     */
    private com.fenvolio.propsui.components.CashCutTable itemTable;
    private com.fenvolio.propsui.components.ValueLabel idField;
    private com.fenvolio.propsui.components.CaptionLabel2 idLabel;
    private com.fenvolio.propsui.components.ActionButton2 imageButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar.Separator separator;
    private com.fenvolio.propsui.components.CaptionLabel2 deliverDateLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 productLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 totalLabel;
    private com.fenvolio.propsui.components.ActionButton paymentButton;
    private javax.swing.JToolBar paymentToolBar;
    private com.fenvolio.propsui.components.ActionButton2 printButton;
    /**
     * The product lookup; its confirm callback drives addItem, and its product and quantity inputs
     * follow the editable flag.
     */
    private InventoryLookup productField;
    private com.fenvolio.propsui.components.ValueLabel totalField;
    /**
     * Delivery date input; save commits and reads it, and loadDocument sets it only when the order
     * has a delivery date.
     */
    private com.fenvolio.propsui.components.DateField deliverDateField;

}
