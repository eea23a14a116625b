/*
 * Builds an outgoing stock transfer to another branch and sends it. Items arrive two ways: through
 * the product search entry (onProductConfirmed) or from transfer requests picked in a dialog
 * (loadRequest). Both paths add items to one TransferService, which holds the transfer, its items
 * and any loaded requests, and creates the transfer only when the first item is added. After every
 * change, refreshTable reloads the table from the service, so the service's item list and not the
 * table is the source of truth. sendTransfer checks the destination and item count, then passes
 * the branch to the service and sends; saveTransfer cancels a transfer that exists in the service.
 */
package com.fenvolio.bspos.transfer.send;

import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.transfer.TransferDetailTableModel;
import com.fenvolio.bspos.transfer2.TransferDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.stock.StockException;
import com.fenvolio.propsbs.service.TransferService;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsbs.persist.TraspasoDet;
import com.fenvolio.propsbs.persist.TraspasoSolicitud;
import com.fenvolio.propsbs.persist.TraspasoSolicitudDet;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class TransferSendFrame extends FormFrame implements ProductEntryListener {
    
    /**
     * One service per window, built from the current application context. Every action in this
     * frame reads or changes its transfer, items and requests.
     */
    private TransferService transferService = new TransferService(AppContext.current);
    /**
     * Created in initComponents only after buildLayout has made itemTable; it is refilled from the
     * service by refreshTable.
     */
    private TransferDetailTableModel itemModel;
    
    public TransferSendFrame() throws AppException {
        initComponents();
    }
    
    /**
     * buildLayout must run first because it creates productEntry, itemTable and branchCombo, which
     * the later steps dereference.
     */
    private void initComponents() {
        try {
            buildLayout();
            productEntry.addListener(this);
            itemModel = new TransferDetailTableModel(transferService);
            itemTable.setModel(itemModel);
            itemModel.configureColumns(itemTable);
            // Set after setModel and configureColumns; on a default JTable, setModel rebuilds the
            // column model, so an editor set earlier would be dropped.
            itemTable.getColumnModel().getColumn(2).setCellEditor(new BigDecimalCellEditor());
            Basic.translateAll(this.getComponents());
            pack();
            itemTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    handleTableClick(me);
                }
            });
            
            // A null first entry leaves the combo with no destination chosen; sendTransfer treats
            // null as "not chosen" and refuses to send.
            branchCombo.addItem(null);
            for(Object sucursal: Sucursal.findAll()) {
                branchCombo.addItem(sucursal);
            }
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    
    /**
     * Handles double clicks on the item table. Only column 0 does anything: after a yes answer, it
     * removes the clicked row's item through the service and redraws.
     */
    private void handleTableClick(MouseEvent me) {
        // Single clicks are ignored, so plain row selection never opens the remove prompt.
        if(me.getClickCount() < 2) {
            return;
        }
        int row = itemTable.getSelectedRow();
        int column = itemTable.getSelectedColumn();
        try {
            // Only column index 0 has a case; a double click on any other column does nothing
            // here.
            switch(column) {
                case 0:
                    int confirmDelete = JOptionPane.showConfirmDialog(
                            rootPane, Message.texts.translate("sure remove article"),
                            Message.texts.translate("remove"), JOptionPane.YES_NO_OPTION);
                    // NO or closing the dialog keeps the item.
                    if(confirmDelete != JOptionPane.YES_OPTION) {
                        break;
                    }
                    OrderItem item = (OrderItem) itemModel.getRow(row);
                    // Removal goes through the service, which owns the item list; the table is
                    // then rebuilt from it rather than edited row by row.
                    transferService.removeItem(item);
                    refreshTable();
                    break;
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    
    /**
     * Creates every component and lays them out. All the component fields are null until this
     * runs, which is why initComponents calls it before anything else.
     */
    private void buildLayout() {

        sendToolBar = new JToolBar();
        sendButton = new ActionButton();
        noteField = new TextField();
        productEntry = new AllProductSearch();
        requestToolBar = new JToolBar();
        requestButton = new ActionButton2();
        branchLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        branchCombo = new ComboBox();
        observationLabel = new CaptionLabel2();
        tableScroll = new JScrollPane();
        itemTable = new CashCutTable();
        totalValue = new ValueLabel();
        totalLabel = new CaptionLabel();
        menuBar = new JMenuBar();

        sendToolBar.setRollover(true);

        sendButton.setText("send");
        sendButton.setFocusable(false);
        sendButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        sendButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The send button's only action is sendTransfer.
                sendTransfer(evt);
            }
        });
        sendToolBar.add(sendButton);

        // Lets the search entry take a quantity; onProductConfirmed reads it back with
        // getQuantity.
        productEntry.setQuantityEnabled(true);

        requestToolBar.setRollover(true);

        requestButton.setText("request");
        requestButton.setFocusable(false);
        requestButton.setHorizontalTextPosition(SwingConstants.CENTER);
        requestButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        requestButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The request button's only action is loadRequest.
                loadRequest(evt);
            }
        });
        requestToolBar.add(requestButton);

        branchLabel.setText("branch:");

        codeLabel.setText("code:");

        observationLabel.setText("observation:");

        tableScroll.setViewportView(itemTable);

        totalValue.setText("total");

        totalLabel.setText("total:");

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Columns: the code and branch captions right-aligned on the left; then a 200 px branch
        // combo, the observation caption and a note field that stretches; below it a 722 px
        // product search. The request toolbar sits left and the send toolbar right, split by a
        // flexible gap. The table takes the full width, with the total caption and value pushed to
        // the right under it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(codeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(branchLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(branchCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(observationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(noteField, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                            .addComponent(productEntry, javax.swing.GroupLayout.PREFERRED_SIZE, 722, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(requestToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(sendToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(tableScroll)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()))
        ));
        // Rows from top: both toolbars at 35 px, the branch/observation line, the code caption
        // with the search entry, the table (preferred 322 px, the only part that grows), then the
        // total line.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(sendToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(requestToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(branchLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(branchCombo, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(noteField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(codeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(productEntry, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    @Override
    protected void saveTransfer() {
        if(transferService.getTransfer() == null) {
            return;
        }
        try {
            transferService.cancel();
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    
    /**
     * Reads the selection right after setVisible, which assumes the dialog blocks until it is
     * closed. An empty selection changes nothing.
     */
    private void loadRequest(ActionEvent event) {
        TransferDialog TransferRequestList = new TransferDialog();
        TransferRequestList.setVisible(true);
        if(TransferRequestList.getSelectedRequests().isEmpty()) {
            return;
        }
        try {
            // Requests are loaded into the service before the transfer is created and before items
            // are added from them. Any AppException here skips the whole item loop.
            transferService.loadRequests(TransferRequestList.getSelectedRequests());
            if(transferService.getTransfer() == null) {
                transferService.create();
            }
            // Presets the destination to the branch chosen in the dialog, which sendTransfer later
            // uses unless the user changes it.
            branchCombo.setSelectedItem(TransferRequestList.getSelectedBranch());
            // collects the requested products that could not be added in full
            String faltantes = "";
            // getRequests yields plain objects, cast here. Each detail line of each request
            // becomes one addItem call with the requested quantity.
            for(Object requestItem: transferService.getRequests()) {
                TraspasoSolicitud request = (TraspasoSolicitud) requestItem;
                Iterator<?> it = request.getDetails().iterator();
                while(it.hasNext()) {
                    TraspasoSolicitudDet det = (TraspasoSolicitudDet) it.next();
                    try {
                        BigDecimal cantidad = det.getQuantity();
                        Producto producto = det.getProduct();
                        // The warehouse is found the same way as in onProductConfirmed, so both
                        // entry paths key items alike.
                        Almacen almacen = DocumentNumber.findWarehouse(false, producto);
                        ItemKey key = new ItemKey(cantidad, producto, almacen);
                        TraspasoDet item = (TraspasoDet)transferService.addItem(key);
                        // addItem returns the resulting item; if it holds less than requested, the
                        // gap is reported. Example: requested 10, item quantity 7, so the line
                        // reads "<product> missing 3".
                        if(cantidad.compareTo(item.getQuantity()) > 0) {
                            faltantes += item.getProduct() + " "
                                    + Inote.texts.translate("missing") + " "
                                    + cantidad.subtract(item.getQuantity()) + "\n";
                        }
                    } catch (StockException ex) {
                        // When stock is refused outright, the whole requested quantity is listed
                        // as missing, and the loop goes on with the next detail.
                        faltantes += det.getProduct() + " "
                                + Inote.texts.translate("missing") + " "
                                + det.getQuantity() + "\n";
                    } catch (AppException ex) {
                        // Other errors are shown one detail at a time and also do not stop the
                        // loop.
                        ExMessage.show(rootPane, ex);
                    }
                }
            }
            // All shortages are collected and shown in a single error dialog instead of one per
            // product.
            if(!faltantes.isEmpty()) {
                JOptionPane.showMessageDialog(
                        rootPane, faltantes,
                        Basic.texts.translate("missing"),
                        JOptionPane.ERROR_MESSAGE);
            }
            // Applied after the loop even when shortages were reported, so a partly filled
            // transfer still takes the requests.
            transferService.applyRequests();
            refreshTable();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    
    /**
     * Refuses to send without a destination, when the destination equals the current branch
     * (checked with equals), or when the table has no rows. Only then does it hand the branch to
     * the service and send. On any failure the frame stays open so items can be adjusted.
     */
    private void sendTransfer(java.awt.event.ActionEvent evt) {
        Sucursal sucursal = (Sucursal) branchCombo.getSelectedItem();
        if(sucursal==null) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select branch destiny"));
            return;
        }
        if(sucursal.equals(AppContext.current.branch)) {
            JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select different branch"));
            return;
        }
        // The row count stands for the item count because refreshTable keeps the table equal to
        // the service's items.
        if(itemTable.getRowCount()<1)  {
            JOptionPane.showMessageDialog(rootPane, Message.texts.translate("add a least one product"));
            return;
        }
        try {
            HashMap parameters = new HashMap();
            // The service receives the destination only through this map, under the key "branch".
            parameters.put("branch", sucursal);
            // The transfer is captured before send, and this reference is the one printed
            // afterwards. The note is copied onto it only if a transfer exists.
            Traspaso traspaso = transferService.getTransfer();
            if(traspaso != null) traspaso.setObservation(noteField.getText());
            transferService.setParameters(parameters);
            transferService.send();
            JOptionPane.showMessageDialog(rootPane, Message.texts.translate("transfer has been sent"));
            // The frame is disposed before printing, so a print failure happens with the window
            // already gone.
            this.dispose();
            // A printer setting of 0 or less means the transfer is not printed.
            if(AppContext.current.settings.getTransferPrinter() > 0) {
                MainFrame.cashDrawer.print(AppContext.current.settings.getTransferPrinter(), traspaso);
            }
        } catch(StockException ex) {
            // The message gets the product's code and description and its available quantity
            // rounded half-up to two places; for example, 3.456 shows as "3.46".
            ExMessage.show(rootPane, ex,
                    new Object[]{
                        ex.getProduct().getCode() + " " + ex.getProduct().getDescription(),
                        ex.getAvailable().setScale(2, RoundingMode.HALF_UP).toString()
                    });
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onProductConfirmed() {
        try {
            if(transferService.getTransfer() == null) {
                transferService.create();
            }
            BigDecimal cantidad = productEntry.getQuantity();
            Producto producto = productEntry.getProduct();
            Almacen almacen = DocumentNumber.findWarehouse(false, producto);
            ItemKey key = new ItemKey(cantidad, producto, almacen);
            transferService.addItem(key);
            refreshTable();
        } catch(StockException ex) {
            ExMessage.show(rootPane, ex,
                    new Object[]{
                        ex.getProduct().getCode() + " " + ex.getProduct().getDescription(),
                        (ex.getAvailable()).setScale(2, RoundingMode.HALF_UP).toString()
                    });
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    
    /**
     * Replaces every row with the service's current items, then tells the table that all of its
     * data changed so it repaints. It is called after each add, remove or request load.
     */
    private void refreshTable() {
        itemModel.setRows(transferService.getItems());
        itemTable.tableChanged(new TableModelEvent(itemModel));
    }

    @Override
    public void onProductChanged() {

    }

    /**
     * Component fields, all assigned in buildLayout.
     */
    private ComboBox branchCombo;
    private CaptionLabel2 branchLabel;
    private CaptionLabel2 codeLabel;
    private ActionButton2 requestButton;
    private JToolBar requestToolBar;
    private TextField noteField;
    private CaptionLabel2 observationLabel;
    private AllProductSearch productEntry;
    private ActionButton sendButton;
    private JToolBar sendToolBar;
    private CaptionLabel totalLabel;
    private ValueLabel totalValue;
    private CashCutTable itemTable;
    private JScrollPane tableScroll;
    private JMenuBar menuBar;


}
