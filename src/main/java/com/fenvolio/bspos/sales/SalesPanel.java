/*
 * Shows the current branch's sales in a table and runs document actions on the selected rows. The
 * query panel builds the search from the fields, value lists and fixed conditions this form
 * supplies as a FilterDataSource, and onApply loads the matching Venta rows into SalesTableModel.
 * Choosing a client in the client panel calls notifyChanged, which reloads through the same path.
 * Each toolbar action reads the selection, checks each sale's status, and works through a
 * SaleOperation or the cash drawer. It then refreshes one model row or reloads the whole list.
 * Table row indices are passed straight to salesModel.getRow, so table rows must stay in model
 * order.
 */
package com.fenvolio.bspos.sales;

import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.purchase.PurchaseOrderDialog;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.billing2.InvoiceDialog;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.sale.view.SaleDetailDialog;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.billing.BillingException;
import com.fenvolio.propsbs.billing.BillingItemException;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.excel.SaleExcelReport;
import com.fenvolio.propsbs.operations.SaleOperation;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

@SuppressWarnings("serial")
public class SalesPanel extends FormFrame implements ClientChangeListener, FilterDataSource {
    
    /**
     * Emails one sale's ticket PDF to the sale's client from the branch address. The client email
     * is validated before anything is built, so a missing or bad address stops the send. The
     * single attachment is named from the "sale" bundle text plus the sale's toString and ".pdf".
     * Every failure is logged. Mail failures are turned into an AppException with a short message,
     * and a ValidationException is rethrown unchanged.
     */
    public static void sendSaleByEmail(final byte[] ticketInByte, final Venta venta) throws AppException{
        try{
            venta.getClient().validateEmail();
            List<Attachment> attachements = new ArrayList<>();
            attachements.add(new Attachment(Message.bundle.get("sale")+": "+venta.toString() + ".pdf", ticketInByte, "application/pdf"));
            BranchMailer.send(AppContext.current.branch, attachements, AppContext.current.branch.getEmail(), Message.bundle.get("sale"), venta.getClient().getEmail());
        }catch(AuthenticationFailedException e){
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException("email authentication failed");
        }catch(MessagingException e){
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException("email service cant connect");
        }catch(com.fenvolio.common.mail.MailException e){
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw new AppException(e.getMessage());
        }catch(ValidationException e){
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
        
    }
    
    /**
     * Construye el formulario
     */
    public SalesPanel() throws AppException {
        // Builds the Swing components and wires the model and listeners before the form is used.
        super();
        initialize();
    }
    
    private void initialize(){
        // Components must exist before the model is attached and before translation runs, because
        // every later step refers to them.
        createComponents();
        salesModel = new SalesTableModel();
        salesTable.setModel(salesModel);
        // The model is set on the table first and then installed on it, so install works against a
        // table that already uses this model.
        salesModel.install(salesTable);
        clientFilterPanel.setChangeListener(this);
        // The client panel is fixed at 400 by 32 in every size role, matching the 400-wide slot
        // the group layout gives it.
        clientFilterPanel.setPreferredSize(new Dimension(400, 32));
        clientFilterPanel.setMaximumSize(new Dimension(400, 32));
        clientFilterPanel.setMinimumSize(new Dimension(400, 32));
        // Hands this form to the query panel as its data source for fields, values and fixed
        // conditions.
        dateRangePanel.attach(this);
        // Button and label texts are set to keys such as "discount" in createComponents and are
        // translated here, so this call has to follow component creation.
        Basic.translate(getComponents());
        pack();
        // Removes any popup menu from the table, leaving the toolbars and double-click as the only
        // ways to act on a row.
        salesTable.setComponentPopupMenu(null);
        salesTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // Single clicks only change the selection. A double click opens the detail of the
                // row under selection.
                if (evt.getClickCount()<=1) return;
                openDetail();
            }
        });
    }
    
    /**
     * Crea los componentes de la ventana
     */
    private void createComponents() {
        
        // Creates every component, hooks each toolbar button to its handler, and lays out four
        // bands: toolbars, client and date filters, the sales table, and footer labels.
        billingToolBar = new javax.swing.JToolBar();
        discountButton = new com.fenvolio.propsui.components.ActionButton();
        discountSeparator = new javax.swing.JToolBar.Separator();
        observationButton = new com.fenvolio.propsui.components.ActionButton();
        observationSeparator = new javax.swing.JToolBar.Separator();
        billButton = new com.fenvolio.propsui.components.ActionButton();
        clientFilterPanel = new ClientPanel();
        dateRangePanel = new QueryPanel();
        operationsToolBar = new javax.swing.JToolBar();
        totalQuantityButton = new com.fenvolio.propsui.components.ActionButton2();
        totalQuantitySeparator = new javax.swing.JToolBar.Separator();
        sendButton = new com.fenvolio.propsui.components.ActionButton2();
        sendSeparator = new javax.swing.JToolBar.Separator();
        excelButton = new com.fenvolio.propsui.components.ActionButton2();
        excelSeparator = new javax.swing.JToolBar.Separator();
        removeButton = new com.fenvolio.propsui.components.ActionButton2();
        removeSeparator = new javax.swing.JToolBar.Separator();
        recalculateButton = new com.fenvolio.propsui.components.ActionButton2();
        totalLabel = new com.fenvolio.propsui.components.ValueLabel();
        conditionLabel = new TextLabel();
        tableScrollPane = new javax.swing.JScrollPane();
        salesTable = new CashCutTable();
        countLabel = new TextLabel();

        // The billing toolbar holds the actions that change a sale: discount, observation and
        // billing.
        billingToolBar.setRollover(true);

        discountButton.setFocusable(false);
        discountButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        discountButton.setText("discount");
        discountButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        discountButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyDiscount(evt);
            }
        });
        billingToolBar.add(discountButton);
        billingToolBar.add(discountSeparator);

        observationButton.setFocusable(false);
        observationButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        observationButton.setText("observation");
        observationButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        observationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editObservation(evt);
            }
        });
        billingToolBar.add(observationButton);
        billingToolBar.add(observationSeparator);

        billButton.setText("billing");
        billButton.setFocusable(false);
        billButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        billButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        billButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                billSelected(evt);
            }
        });
        billingToolBar.add(billButton);

        // The client panel is used only to pick a filter client here, so its add button is hidden.
        clientFilterPanel.setAddButtonVisible(Boolean.FALSE);

        // The operations toolbar holds print summary, email, Excel export, removal and
        // recalculation.
        operationsToolBar.setRollover(true);

        totalQuantityButton.setFocusable(false);
        totalQuantityButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        totalQuantityButton.setText("total quantity");
        totalQuantityButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        totalQuantityButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showTotalQuantity(evt);
            }
        });
        operationsToolBar.add(totalQuantityButton);
        operationsToolBar.add(totalQuantitySeparator);

        sendButton.setText("send");
        sendButton.setFocusable(false);
        sendButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        sendButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendSelected(evt);
            }
        });
        operationsToolBar.add(sendButton);
        operationsToolBar.add(sendSeparator);

        excelButton.setText("create exel");
        excelButton.setFocusable(false);
        excelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        excelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        excelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportExcel(evt);
            }
        });
        operationsToolBar.add(excelButton);
        operationsToolBar.add(excelSeparator);

        removeButton.setText("remove");
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        removeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeSelected(evt);
            }
        });
        operationsToolBar.add(removeButton);
        operationsToolBar.add(removeSeparator);

        recalculateButton.setText("recalculate");
        recalculateButton.setFocusable(false);
        recalculateButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        recalculateButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        recalculateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recalculateSelected(evt);
            }
        });
        operationsToolBar.add(recalculateButton);

        totalLabel.setText("total");

        conditionLabel.setText("condition");

        tableScrollPane.setViewportView(salesTable);

        countLabel.setText("count");

        // Each horizontal row is a trailing-aligned sequence with a gap that can stretch to
        // Short.MAX_VALUE, pushing the left component and the right component to opposite edges.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tableScrollPane)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(countLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(conditionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 500, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(operationsToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(billingToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(clientFilterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 400, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(dateRangePanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically only the table scroll pane can grow, starting at 373 with no upper limit, so
        // extra window height goes to the sales list.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(billingToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(operationsToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(clientFilterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateRangePanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(conditionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // pack sizes the frame to the layout's preferred sizes, and initialize calls it again
        // after translation changes the text widths.
        pack();
    }
    
    /**
     * Emails the ticket of the lead selected sale, which getSelectedRow returns even when several
     * rows are selected. The sale must be "active". Answering yes to the format question (option
     * 0) chooses the gross format. The ticket is printed through the cash drawer for the sale's
     * terminal and printer, and the resulting PDF is then mailed.
     */
    private void sendSelected(ActionEvent evt) {
        try{
            int i = salesTable.getSelectedRow();
            if(i<0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            Venta sale = salesModel.getRow(i);
            if (!sale.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            boolean margin = false;
            boolean gross = false;
            if(JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("ticket format"),
                        Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION) == 0) gross = true;
            PrintJob pj = MainFrame.cashDrawer.printSale(gross, margin, 1, sale.getTerminal().getId(), sale.getId(), sale.getTotal(), sale.getTerminal().getPrinter());
            // Waits for the print thread to finish so the PDF read on the next line is complete.
            // The interruption that join can throw is caught by the general Exception handler
            // below.
            pj.getThread().join();
            sendSaleByEmail(pj.getPdf(), sale);
            JOptionPane.showMessageDialog(null, Message.bundle.format("send sale", sale));
        } catch(Exception e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Prints a summary of all selected sales. A single selected sale that is not "active" cancels
     * the whole print before anything is sent to the cash drawer.
     */
    private void showTotalQuantity(ActionEvent evt) {
        try{
            if (salesTable.getSelectedRow()<0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            List<Venta> sales = getSelectedSales();
            for(Venta sale:sales) if (!sale.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            MainFrame.cashDrawer.printSummary(sales);
        }catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Bills the selected sales into one invoice after a chain of checks, and any failing check
     * stops with a message. All sales must be "active". A different client must be confirmed. Each
     * sale must be cash or credit and not yet billed, and the batch must be all paid or all
     * unpaid. The RFC comes from the branch, or from a picker when the branch has none. The
     * invoice dialog collects the payment data before BillRepGenerator builds the invoice.
     */
    private void billSelected(ActionEvent evt) {
        List<Venta> sales = getSelectedSales();
        if (sales.isEmpty()) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select document"));
            return;
        }
        // Compared against the first sale's client with equals. Any mismatch only triggers an
        // extra confirmation later and does not reject the batch by itself.
        Boolean sameClient = true;
        Cliente client = sales.get(0).getClient();
        for (Venta sale: sales) {
            if (!sale.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            if (!client.equals(sale.getClient())) sameClient = false;
        }
        // The confirmation text is formatted with the first selected sale only, even when several
        // are being billed.
        if (JOptionPane.showConfirmDialog(rootPane, Message.bundle.format("sure billing note", sales.get(0)),
                Message.bundle.get("billing"), JOptionPane.YES_NO_OPTION) != 0) return;
        try{
            boolean containsPaid = false;
            boolean containsUnpaid = false;
            if (!sameClient) {
                if (JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("the documents is not the same client continue?"),
                        Message.bundle.get("different client"), JOptionPane.YES_NO_OPTION) != 0){
                    JOptionPane.showMessageDialog(rootPane, Message.bundle.get("all documents must be of same client"));
                    return;
                }
            }
            for(Venta ventas: sales){
                SaleOperation ventRequest = new SaleOperation(ventas, AppContext.current);
                // A credit sale that is unpaid and still has a positive balance is rejected. An
                // unpaid credit sale whose balance is zero or below passes, but it still counts as
                // unpaid in the grouping below.
                if (ventRequest.isCashSale() || ventRequest.isCreditSale()){
                    if (ventRequest.isCreditSale() && !ventRequest.getSale().isPaid()
                            && ventRequest.getBalance().compareTo(BigDecimal.ZERO)>0) {
                        JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the credit must be liquidate"));
                        return;
                    }
                    if (ventRequest.getSale().isBilled()) {
                        JOptionPane.showMessageDialog(rootPane, Message.bundle.get("document billed"));
                        return;
                    }
                }else{
                    JOptionPane.showMessageDialog(rootPane, Message.bundle.get("can't bill note with this status"));
                    return;
                }
                // Groups each sale as unpaid (unpaid credit) or paid (everything else that
                // passed). For example, one cash sale plus one unpaid credit sale with balance 0
                // sets both flags and is rejected below.
                if (ventRequest.isCreditSale() && !ventRequest.getSale().isPaid()) containsUnpaid = true;
                else containsPaid = true;
            }
            if (containsPaid && containsUnpaid) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("all documents must be equal or paid or unpaid"));
                return;
            }
            //--------------> ** facturar
            Rfcs rfc = null;
            // With no RFC on the branch, the picker is shown only when it has entries. An empty
            // picker or a closed picker leaves rfc null, and the null check aborts.
            if (AppContext.current.branch.getRfc() == null) {
                RfcPicker rfcPicker = new RfcPicker();
                if (!rfcPicker.isEmpty()) {
                    rfcPicker.setVisible(true);
                    if (rfcPicker.getSelected() != null)
                        rfc = (Rfcs) rfcPicker.getSelected();
                }
            } else {
                rfc = AppContext.current.branch.getRfc();
            }
            if (rfc == null) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("not specified rfc"));
                return;
            }
            // The dialog starts from the first sale's client, but the invoice is generated for the
            // client returned by the dialog, so the user can bill to another client.
            InvoiceDialog invoiceDialog = new InvoiceDialog(true, false, sales.get(0).getClient());
            invoiceDialog.setVisible(true);
            if (!invoiceDialog.isAccepted()) return;
            // The branch billing option, the dialog's payment fields, the chosen client, all
            // selected sales and the RFC go into a single generate call. The resulting Factura is
            // what gets announced and printed.
            Factura invoice = new BillRepGenerator(AppContext.current)
                    .generate(AppContext.current.branch.getBillingOption(),
                            invoiceDialog.getLastDigits(), invoiceDialog.getPaymentFormCode(), invoiceDialog.getPaymentMethod(),
                            invoiceDialog.getCfdiUse(), invoiceDialog.getClient(), sales, rfc);
            JOptionPane.showMessageDialog(rootPane, Message.bundle.format("the bill has been generated", invoice));
            //-----> invoice
            try{
                // Printing happens after the invoice already exists, so a print failure is ignored
                // here and does not undo or report against the billing.
                boolean gross = false;
                if(JOptionPane.showConfirmDialog(null, Message.bundle.get("sure ticket format"),
                            Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION) == 0) gross = true;
                MainFrame.cashDrawer.printInvoice(true, true, gross, 1, invoice);
            }catch(Exception ex){}
        }catch(BillingException e){
            // Billing errors show their detail, item errors show the failing item, and any other
            // AppException shows a plain message.
            ExMessage.show(rootPane, e, e.getDetail());
        }catch(BillingItemException e){
            ExMessage.show(rootPane, e, e.getItem());
        }catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Edits the observation of the lead selected sale, which must be "active". The dialog is
     * preloaded with the current observation. The new text is saved only when the dialog is
     * accepted, and the model row is then replaced with the sale held by the operation.
     */
    private void editObservation(ActionEvent evt) {
        try{
            int i = salesTable.getSelectedRow();
            if(i<0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            Venta sale = salesModel.getRow(i);
            if (!sale.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            SaleOperation ventRequest = new SaleOperation(sale, AppContext.current);
            LabelInputDialog labelDialog = new LabelInputDialog();
            labelDialog.show("sale observation", "observation", ventRequest.getSale().getObservation());
            labelDialog.setVisible(true);
            if (!labelDialog.isAccepted()) return;
            ventRequest.setObservation(labelDialog.getText());
            salesModel.updateRow(ventRequest.getSale());
        } catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Applies an amount entered by the user as a discount on the lead selected "active" sale. The
     * discount is applied only when the dialog is accepted. The table row is then refreshed from
     * the SaleOperation's sale so it shows the updated values.
     */
    private void applyDiscount(ActionEvent evt) {
        try{
            int i = salesTable.getSelectedRow();
            if(i<0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            Venta sale = salesModel.getRow(i);
            if (!sale.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            SaleOperation ventRequest = new SaleOperation(sale, AppContext.current);
            AmountInputDialog labelDialog = new AmountInputDialog();
            labelDialog.setEntry("sale discount", "discount");
            labelDialog.setVisible(true);
            if (!labelDialog.isAccepted()) return;
            ventRequest.applyDiscount(labelDialog.getAmount());
            salesModel.updateRow(ventRequest.getSale());
        } catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Exports the lead selected "active" sale to an Excel report in a folder chosen by the user.
     */
    private void exportExcel(ActionEvent evt) {
        try{
            Venta venta;
            String path;
            int i = salesTable.getSelectedRow();
            if(i<0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select row"));
                return;
            }
            venta = salesModel.getRow(i);
            if (!venta.getStatus().equals("active")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the document is not active"));
                return;
            }
            JFileChooser fc=new JFileChooser();
            // Only folders can be chosen. The report is written inside the chosen folder under a
            // name the report class decides.
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.showSaveDialog(null);
            File carpeta=fc.getSelectedFile();
            // dialog cancelled, nothing to export
            if (carpeta == null) return;
            path = carpeta.getAbsolutePath();
            // The report object is created only for its constructor's work and is not kept.
            new SaleExcelReport(path, venta);
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the exel was create"));
        }catch(Exception e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Removes the selected sales after a confirmation. Every selected sale must have status
     * "operation" or "save". One sale with any other status stops the action before anything is
     * removed. Each removal runs on its own, and a failure is only logged, so some sales may be
     * removed while others remain. onApply then reloads from the data source so the table shows
     * what is left.
     */
    private void removeSelected(ActionEvent evt) {
        if(JOptionPane.showConfirmDialog(null, Message.bundle.get("sure you remove this document"),
                Message.bundle.get("remove"), JOptionPane.YES_NO_OPTION) != 0) return;
        List<Venta> sales = getSelectedSales();
        for(Venta sale: sales){
            if(sale.getStatus().equals("operation") || sale.getStatus().equals("save")) continue;
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant remove this document"));
            return;
        }
        for(Venta sale: sales){
            try{
                (new SaleOperation(sale, AppContext.current)).remove();
            }catch(AppException e){
                Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            }
        }
        onApply();
    }
    
    /**
     * Recalculates one unpaid, "active" credit sale against a purchase order chosen in a dialog.
     * Selecting zero sales or more than one is refused. For example, a paid credit sale or an
     * active cash sale is rejected. Closing the order dialog without a choice returns null and
     * ends the action. Errors are only logged, with no message to the user.
     */
    private void recalculateSelected(ActionEvent evt) {
        try{
            List<Venta> sales = getSelectedSales();
            if (sales.size()!=1) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("select just one document"));
                return;
            }
            Venta sale = sales.get(0);
            if (sale.isPaid() || !sale.getStatus().equals("active") || !sale.getPaymentType().equals("credit")){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant recalculate this document"));
                return;
            }
            PurchaseOrderDialog purchaseDialog = new PurchaseOrderDialog();
            purchaseDialog.setVisible(true);
            PedidoDeCompra order = purchaseDialog.getSelected();
            if (order == null) return;
            // recalculate returns the updated sale, which replaces the local reference and then
            // the model row.
            sale = (new SaleOperation(sale, AppContext.current)).recalculate(order);
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("the recalc was made"));
            salesModel.updateRow(sale);
            salesTable.tableChanged(new TableModelEvent(salesModel));
        }catch(AppException e){
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
    }
    
    /**
     * Abre el detalle de la venta seleccionada
     */
    private void openDetail(){
        try{
            // Reads the currently selected row, which the double click has just set.
            Venta venta = salesModel.getRow(salesTable.getSelectedRow());
            SaleDetailDialog saleDet = new SaleDetailDialog(venta);
            saleDet.setVisible(true);
        }catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    @Override
    public void notifyChanged() {
        onApply();
    }
    
    /**
     * Aplica los cambios hechos al filtro--------->
     */
    @Override
    public void onApply(){
        try{
            salesModel.setRows(Venta.findBy(dateRangePanel.buildFilter()));
            salesTable.tableChanged(new TableModelEvent(salesModel));
            countLabel.setText(String.valueOf(salesModel.getRecordCount()));
        } catch(AppException e){
            ExMessage.show(rootPane, e);
        }
    }
    
    /**
     * Shows the sum of the selected sales' totals in the footer label. Events still adjusting and
     * an empty selection are ignored, so the label keeps its last value. Every selected row's
     * total is added, and the sum is rounded half up to two decimals. For example, 10.005 plus 5
     * gives 15.005, shown as 15.01.
     */
    private class SelectionTotalListener implements ListSelectionListener{
        
        @Override
        public void valueChanged(javax.swing.event.ListSelectionEvent e) {
            BigDecimal net = new BigDecimal(BigInteger.ZERO);
            if (e.getValueIsAdjusting()) return;
            if (!(salesTable.getSelectedRow()>=0)) return;
            int cantidadDeFilas = salesTable.getRowCount();
            for (int i=0;i<cantidadDeFilas;i++) {
                if (!salesTable.getSelectionModel().isSelectedIndex(i)) continue;
                Venta venta = salesModel.getRow(i);
                net = net.add(venta.getTotal());
            }
            totalLabel.setText(net.setScale(2, RoundingMode.HALF_UP).toString());
        }
    }
    
    /**
     * Collects the sales of all selected rows in table order. With no selection it returns an
     * empty list, which callers treat as "select document" or a no-op.
     */
    private List<Venta> getSelectedSales(){
        List<Venta> selectedSales = new ArrayList<>();
        for (int i=0; i<salesTable.getRowCount();i++) {
            if (salesTable.getSelectionModel().isSelectedIndex(i))
                selectedSales.add(salesModel.getRow(i));
        }
        return selectedSales;
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        fields.add(new FilterField(String.class, "serie", Basic.bundle.get("serie")));
        fields.add(new FilterField(Integer.class, "crea_uid", Basic.bundle.get("user")));
        fields.add(new FilterField(Integer.class, "vende_uid", Basic.bundle.get("user sells")));
        fields.add(new FilterField(Integer.class, "cliente_id", Basic.bundle.get("client")));
        fields.add(new FilterField(String.class, "estatus", Basic.bundle.get("status")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int valueType) {
        switch(valueType){
            case 1:
            case 2:
                try{
                    List<ComboItem> usersCombo = new ArrayList<>();
                    List<Usuario> usuarios = Usuario.findAll();
                    for(Usuario usuario: usuarios)
                        usersCombo.add(new ComboItem(usuario.getId(), usuario.getUserName()));
                    return usersCombo;
                }catch(AppException e){}
                break;
            case 4:
                // These codes are the same strings the actions compare against, for example
                // "active" for billing and "operation" or "save" for removal.
                return Arrays.asList(new ComboItem("active", Inside.bundle.get("active")),
                    new ComboItem("operation", Inside.bundle.get("operation")), new ComboItem("save", Inside.bundle.get("save")),
                    new ComboItem("complementary", Inside.bundle.get("complementary")), new ComboItem("canceled", Inside.bundle.get("canceled")),
                    new ComboItem("removed", Inside.bundle.get("removed")));
        }
        return new ArrayList<>();
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        filters.add(new FilterCondition(new FilterField(false, Date.class, "fecha",
                Basic.bundle.get("date")), "between",
                new ComboItem(dateRangePanel.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getFromDate())),
                new ComboItem(dateRangePanel.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePanel.getToDate()))));
        
        filters.add(new FilterCondition(new FilterField(false, Integer.class, "sucursal_id",
                Basic.bundle.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
        Cliente cliente = clientFilterPanel.getClient();
        if (cliente != null) filters.add(new FilterCondition(new FilterField(false, Integer.class, "cliente_id",
                Basic.bundle.get("client")), "=", new ComboItem(cliente.getId(), cliente.getName())));
        return filters;
    }

    @Override
    public CellInfo getOptionPanel(int valueType){
        return null;
    }
    
    @Override
    public TextLabel getLabel() {
        return conditionLabel;
    }
    
    // Variables declaration - do not modify
    private com.fenvolio.propsui.components.ActionButton billButton;
    /**
     * Client chooser. Its selection adds the client condition in getFilters and triggers a reload
     * through notifyChanged.
     */
    private ClientPanel clientFilterPanel;
    private TextLabel conditionLabel;
    /**
     * Shows how many sales the last onApply loaded.
     */
    private TextLabel countLabel;
    private com.fenvolio.propsui.components.ActionButton2 excelButton;
    /**
     * Table of sales. Its row indices are used directly as model indices by every action.
     */
    private CashCutTable salesTable;
    private com.fenvolio.propsui.components.ActionButton discountButton;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JToolBar.Separator totalQuantitySeparator;
    private javax.swing.JToolBar.Separator observationSeparator;
    private javax.swing.JToolBar.Separator discountSeparator;
    private javax.swing.JToolBar.Separator sendSeparator;
    private javax.swing.JToolBar billingToolBar;
    private com.fenvolio.propsui.components.ActionButton observationButton;
    private javax.swing.JToolBar.Separator removeSeparator;
    private javax.swing.JToolBar.Separator excelSeparator;
    private javax.swing.JToolBar operationsToolBar;
    /**
     * Query panel that owns the date range and builds the filter used by onApply.
     */
    private QueryPanel dateRangePanel;
    private com.fenvolio.propsui.components.ActionButton2 recalculateButton;
    private com.fenvolio.propsui.components.ActionButton2 removeButton;
    private com.fenvolio.propsui.components.ActionButton2 sendButton;
    private com.fenvolio.propsui.components.ActionButton2 totalQuantityButton;
    /**
     * Footer label for the rounded sum of the selected sales' totals.
     */
    private com.fenvolio.propsui.components.ValueLabel totalLabel;
    // Tabla de ventas en el reporte
    private SalesTableModel salesModel;
    // End of variables declaration
    
    
    
}
