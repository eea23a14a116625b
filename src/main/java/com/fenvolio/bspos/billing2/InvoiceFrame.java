/*
 * Builds an invoice interactively: the user picks a client and a CFDI use, and each product
 * confirmed in the search field becomes an invoice detail. Table double clicks remove or edit rows
 * before billing. Invoice state lives in the BillRepGenerator, whose current Factura is created on
 * demand by the first confirmed product or by ticking the RESICO legend. itemsModel mirrors those
 * details for display and totals. Billing opens an InvoiceDialog, generates and prints the
 * Factura, optionally shows, sends or saves its XML and PDF, then resets the form for the next
 * invoice.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.pickers.RfcPicker;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.ProductSearch;
import com.fenvolio.propsbs.billing.BillRepGenerator;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.persist.FacturaDet;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.taxes.TaxBreakdown;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Listens to the client picker through notifyChanged and to the product search through
 * onProductConfirmed; both listeners are registered in initialize.
 */
public class InvoiceFrame extends FormFrame implements ClientChangeListener, ProductEntryListener {

    /**
     * Table copy of the invoice details. Service calls are always followed by adding or reloading
     * rows here, so the table and totals follow the service.
     */
    private BillDetailTableModel itemsModel;
    /**
     * Holds the invoice being built: getCurrent is null until newFactura runs. The same instance
     * is reused across invoices through reset.
     */
    private final BillRepGenerator invoiceService;
    /**
     * Cached RFC. ensureRfc overwrites it from the context settings whenever they hold one;
     * otherwise the last picker choice is kept.
     */
    private Rfcs rfc = null;
    /**
     * One shared amount dialog, relabelled before each use for price or quantity input.
     */
    private final AmountInputDialog itemEditor;

    public InvoiceFrame() throws AppException {
        itemEditor = new AmountInputDialog();
        // Both final fields are set before initialize, so the handlers wired there never see them
        // null.
        invoiceService = new BillRepGenerator(AppContext.current);
        initialize();
    }

    /**
     * An AppException during setup is shown in a message instead of being thrown, so the frame
     * still opens. For example, ensureRfc throws one when it finds no RFC.
     */
    private void initialize() {
        try {
            createComponents();
            
            // The model is created after createComponents because itemsTable must exist before the
            // two are linked below.
            itemsModel = new BillDetailTableModel();
            
            // Preferred, maximum and minimum sizes are set equal, so these widgets keep a fixed
            // size when the frame is resized.
            clientPicker.setPreferredSize(new Dimension(450,58));
            clientPicker.setMaximumSize(new Dimension(450,58));
            clientPicker.setMinimumSize(new Dimension(450,58));
            cfdiUseCombo.setPreferredSize(new Dimension(220,26));
            cfdiUseCombo.setMaximumSize(new Dimension(220,26));
            cfdiUseCombo.setMinimumSize(new Dimension(220,26));
            
            codeEntry.setPreferredSize(new Dimension(550,32));
            codeEntry.setMaximumSize(new Dimension(550,32));
            codeEntry.setMinimumSize(new Dimension(550,32));
            
            itemsTable.setModel(itemsModel);
            itemsModel.setTable(itemsTable);

            clientPicker.setClientChangeListener(this);
            codeEntry.setProductEntryListener(this);
            // Translation runs once the whole component tree exists. The pack after it then sizes
            // the frame to the translated texts.
            Basic.translate(this.getComponents());
            this.pack();

            // Every click is forwarded; onTableDoubleClick itself ignores single clicks.
            itemsTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    onTableDoubleClick(evt);
                }
            });
            
            // CFDI uses are loaded before the default client is set, so any later notifyChanged
            // call can select the client's use in this combo.
            cfdiUseCombo.setModel(new DefaultComboBoxModel(CatUsoCfdi.findAll().toArray()));
            clientPicker.setClient(AppContext.current.defaultClient);
            
            // Resolves the RFC up front, so a picker, if one is needed, appears as the frame
            // opens. The result is cached in rfc and the return value is not used here.
            ensureRfc();
        }catch(AppException ex){ ExMessage.show(rootPane, ex);}
    }

    private void createComponents() {
        clientPicker = new ClientPanel();
        codeEntry = new ProductSearch();
        toolBar = new JToolBar();
        billButton = new ActionButton();
        separator = new javax.swing.JToolBar.Separator();
        cancelButton = new ActionButton();
        // These two labels are locals: they are only placed in the layout and never referenced
        // again.
        CaptionLabel2 cfdiUseLabel = new CaptionLabel2();
        CaptionLabel2 codeLabel = new CaptionLabel2();
        cfdiUseCombo = new ComboBox();
        seeCheck = new CheckBox();
        sendCheck = new CheckBox();
        extractButton = new CheckBox();
        scrollPane = new JScrollPane();
        itemsTable = new CashCutTable();
        hideQuantitiesCheck = new CheckBox();
        totalValueLabel = new ValueLabel();
        totalLabel = new CaptionLabel();
        iepsLabel = new ValueLabel();
        ivaLabel = new ValueLabel();
        resicoCheck = new CheckBox();
        menuBar = new JMenuBar();

        clientPicker.setSearchable(Boolean.TRUE);
        clientPicker.setEditable(Boolean.TRUE);

        codeEntry.setShowQuantity(true);
        toolBar.setRollover(true);

        billButton.setText("billing");
        billButton.setFocusable(false);
        billButton.setHorizontalTextPosition(SwingConstants.CENTER);
        billButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        billButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {onBillClicked(evt);}
        });
        toolBar.add(billButton);
        toolBar.add(separator);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {onCancelClicked(evt);}});
        toolBar.add(cancelButton);

        cfdiUseLabel.setText("cfdi use:");
        codeLabel.setText("code:");
        // The see option starts ticked, so a generated bill is opened after printing unless the
        // user unticks it.
        seeCheck.setSelected(true);
        seeCheck.setText("see");
        sendCheck.setText("send"); 
        extractButton.setText("extract");
        scrollPane.setViewportView(itemsTable);
        hideQuantitiesCheck.setText("hidden quantities on print");

        totalValueLabel.setText("total");
        totalLabel.setText("total:");
        iepsLabel.setText("ieps");
        ivaLabel.setText("iva");
        resicoCheck.setText("resico agape leyend");
        // Ticking the RESICO legend can itself create the invoice; see onResicoToggled.
        resicoCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {onResicoToggled(evt);}
        });

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(clientPicker, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cfdiUseCombo, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(hideQuantitiesCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(codeEntry, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sendCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(seeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(resicoCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cfdiUseCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(clientPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resicoCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(seeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sendCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(extractButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeEntry, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(hideQuantitiesCheck, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        this.pack();
    }

    private ClientPanel clientPicker;
    private ActionButton billButton;
    private ActionButton cancelButton;
    private ComboBox cfdiUseCombo;
    private JScrollPane scrollPane;
    private ProductSearch codeEntry;
    private JToolBar toolBar;
    private JMenuBar menuBar;
    private CheckBox extractButton;
    private CashCutTable itemsTable;
    private ValueLabel iepsLabel;
    private CheckBox hideQuantitiesCheck;
    private CheckBox seeCheck;
    private javax.swing.JToolBar.Separator separator;
    private CheckBox sendCheck;
    private CaptionLabel totalLabel;
    private ValueLabel totalValueLabel;
    private ValueLabel ivaLabel;
    private CheckBox resicoCheck;

    /**
     * Cancels the current invoice and then closes the frame. The frame closes even when cancelling
     * failed, after the error has been shown.
     */
    private void onCancelClicked(ActionEvent evt) {
        cancelInvoice();
        dispose();
    }

    private void onBillClicked(ActionEvent evt) {
        generateBill();
    }

    /**
     * If no invoice exists yet, one is created from the current client, the hide-quantities choice
     * and the RFC, so the legend has an invoice to apply to. Unticking only clears the flag and
     * never creates an invoice. The hide-quantities box is read only at creation time.
     */
    private void onResicoToggled(ItemEvent evt) {
        try{
            if(resicoCheck.isSelected()){
                if(invoiceService.getCurrent() == null){
                    Cliente cliente = clientPicker.getClient();
                    invoiceService.newFactura(hideQuantitiesCheck.isSelected(), cliente, ensureRfc());
                }
                invoiceService.setResicoLegend(true);
            }else
                invoiceService.setResicoLegend(false);
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * Errors from the service are shown rather than thrown, so onCancelClicked can go on to
     * dispose.
     */
    @Override
    protected void cancelInvoice() {
        try{
            invoiceService.cancel();
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * Returns the form to its starting state: default client, a reset service and an empty table.
     * Totals are recomputed from no rows, which shows 0.00 for each.
     */
    private void reset() {
        clientPicker.setClient(AppContext.current.defaultClient);
        invoiceService.reset();
        itemsModel.clear();
        itemsTable.tableChanged(new TableModelEvent(itemsModel));
        updateTotals();
    }
    /**
     * An empty table means nothing to bill, so no dialog opens. A failure in configure or generate
     * skips reset, so the items stay for another try. Once the Factura exists, printing, sending
     * and saving errors are caught by the inner handler and reset still runs.
     */
    protected void generateBill() {
        if(itemsTable.getRowCount()==0) return;

        try {
            final InvoiceDialog dialog = new InvoiceDialog(true, true, clientPicker.getClient());
            dialog.setVisible(true);
            if(!dialog.isAccepted())
                return;

            // Payment method and CFDI use are configured before generate; the payment form and
            // last digits go to generate itself.
            invoiceService.configure(dialog.getPaymentMethod(), (CatUsoCfdi)cfdiUseCombo.getSelectedItem());
            Factura factura = invoiceService.generate(dialog.getPaymentForm(), dialog.getLastDigits());
            JOptionPane.showMessageDialog(rootPane, Message.bundle.format("the bill has been generated", new Object[]{factura}));

            
            try {
                // Yes chooses ticket format and No the other layout; the answer is passed to the
                // cash drawer's print job.
                final boolean ticketFormat = JOptionPane.showConfirmDialog(null, Message.bundle.get("sure ticket format"), Message.bundle.get("print type"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                PrintJob pj = MainFrame.cashDrawer.createPrintJob(false, true, ticketFormat, 1, factura);
                // Waits for the print job's thread to finish before the job is shown, sent or its
                // PDF is read.
                pj.getThread().join();
                if (seeCheck.isSelected()) MainFrame.openFrame(pj, "sales->bill->billing", true);
                if (sendCheck.isSelected()) {
                    // A send failure only shows a message; extraction below still runs.
                    try {
                        BillListFrame.sendBill(pj.getPdf(), factura);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant send bill"));
                    }
                }

                if(extractButton.isSelected()){
                    JFileChooser fch = new JFileChooser();
                    fch.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if(fch.showSaveDialog(null) == JFileChooser.APPROVE_OPTION){
                        // Files are named from the Factura's string form, as dir/<factura>.xml and
                        // dir/<factura>.pdf. Try-with-resources closes all four streams even if a
                        // copy fails.
                        String path = fch.getSelectedFile().getAbsolutePath();
                        try(
                            ByteArrayInputStream xmlStr = new ByteArrayInputStream(factura.getXml());
                            ByteArrayInputStream pdfStr = new ByteArrayInputStream(pj.getPdf());
                            FileOutputStream xmlOut = new FileOutputStream(path + "/" + factura + ".xml");
                            FileOutputStream pdfOut = new FileOutputStream(path + "/" + factura + ".pdf");

                        ){
                            BillListFrame.copyStream(xmlStr, xmlOut);
                            BillListFrame.copyStream(pdfStr, pdfOut);
                            JOptionPane.showMessageDialog(rootPane, Message.bundle.format("extract bill", new Object[]{factura}));
                        }
                    }
                }
            }catch(Exception ex) {
                Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
                JOptionPane.showMessageDialog(rootPane, Message.bundle.get("cant print"));
            }
            reset();
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }


    /**
     * Runs when the picker's client changes: it selects that client's CFDI use in the combo and
     * clears the product entry. A null client leaves both untouched.
     */
    @Override
    public void notifyChanged() {
        Cliente client = clientPicker.getClient();
        if(client==null) return;
        cfdiUseCombo.setSelectedItem(client.getUsoCfdi());
        codeEntry.clear();
    }

    @Override
    public void onProductChanged() {}

    /**
     * Creates the invoice on the first confirmed product, then asks for a price in itemEditor. The
     * detail is built from that amount, the search field's quantity and its product, and the row
     * is appended locally rather than reloaded. If the price dialog is dismissed, nothing is
     * added, but an invoice created above stays current.
     */
    @Override
    public void onProductConfirmed() {
        try{
            if(invoiceService.getCurrent() == null){
                Cliente cliente = clientPicker.getClient();
                invoiceService.newFactura(hideQuantitiesCheck.isSelected(), cliente, ensureRfc());
            }
            itemEditor.setLabels("modify", "price");
            itemEditor.setVisible(true);
            if(!itemEditor.isAccepted())
                return;
            FacturaDet fd = invoiceService.addDetail(itemEditor.getAmount(), codeEntry.getQuantity(), codeEntry.getProduct());
            itemsModel.addRow(fd);
            updateTotals();
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * The RFC in the context settings wins whenever it is set; otherwise the cached choice is
     * kept. With neither, the picker is shown, but only if it has entries. Example: no settings
     * RFC and an empty picker means no dialog and an AppException, which stops invoice creation.
     */
    private Rfcs ensureRfc() throws AppException {
        if(AppContext.current.rfcSettings.getRfc() != null)
            rfc = AppContext.current.rfcSettings.getRfc();
        if(rfc==null) {
            RfcPicker rfcPicker = new RfcPicker();
            if(!rfcPicker.isEmpty()){
                rfcPicker.setVisible(true);
                if(rfcPicker.getSelected()!=null)
                    rfc = (Rfcs)rfcPicker.getSelected();
            }
        }
        if(rfc==null) throw new AppException("not specified rfc");
        return rfc;
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Acts only on double clicks, that is, click count 2 or more, using the selected row and
     * column. Column 0 removes the row after confirmation, 1 edits the description, 2 the quantity
     * and 4 the price. Any other column changes nothing but still refreshes.
     */
    public void onTableDoubleClick(MouseEvent evt) {
        try{
            if(evt.getClickCount() <= 1)
                return;

            int row = itemsTable.getSelectedRow();

            Object obj;
            FacturaDet fd;
            switch(itemsTable.getSelectedColumn()) {
                case 0:
                    if(JOptionPane.showConfirmDialog(null, Message.bundle.get("sure remove article"), Message.bundle.get("remove"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        invoiceService.removeDetail((FacturaDet)itemsModel.getRowObject(row));
                    break;
                case 1:
                    obj = itemsModel.getRowObject(row);
                    fd = (FacturaDet)obj;
                    String s = JOptionPane.showInputDialog(Basic.bundle.get("description"), fd.getDescription());
                    invoiceService.setDescription(s, (FacturaDet)itemsModel.getRowObject(row));
                    break;
                case 2:
                    itemEditor.setLabels("modify", "quantity");
                    itemEditor.setVisible(true);
                    if(!itemEditor.isAccepted())
                        return;
                    BigDecimal bd = itemEditor.getAmount();
                    // Zero or negative quantities are ignored. Returning here also skips the
                    // refresh below.
                    if(bd.compareTo(BigDecimal.ZERO)<=0)
                        return;
                    invoiceService.setQuantity(bd, (FacturaDet)itemsModel.getRowObject(row));
                    break;
                case 4://price
                    itemEditor.setLabels("modify", "price");
                    itemEditor.setVisible(true);
                    if(!itemEditor.isAccepted())
                        return;
                    BigDecimal discount = itemEditor.getAmount();
                    // The same rule applies to price: only amounts above zero are applied, so 0 or
                    // -5 leave the row unchanged.
                    if(discount.compareTo(BigDecimal.ZERO)<=0)
                        return;
                    invoiceService.setPrice(discount, (FacturaDet)itemsModel.getRowObject(row));
                    break;
            }
            // Rows are reloaded from the service instead of patched, so the table shows exactly
            // the service's detail list after any removal or edit.
            List<FacturaDet> lst = invoiceService.getDetails();
            itemsModel.setRows(lst);
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
            updateTotals();
        }catch(AppException ex){ExMessage.show(rootPane, ex);}
    }

    /**
     * Sums IVA and IEPS from BillRepGenerator.computeTaxes, and the line totals, over every row.
     * Each sum is rounded to two decimals HALF_UP only after adding. Example: line totals 10.125
     * and 5.2 add to 15.325, shown as 15.33.
     */
    private void updateTotals() {
            BigDecimal iva = BigDecimal.ZERO;
            BigDecimal ieps = BigDecimal.ZERO;
            BigDecimal total = BigDecimal.ZERO;

            // The double cast views the model's rows as FacturaDet without a compile-time check,
            // so every row must be a FacturaDet.
            for(FacturaDet d:(List<FacturaDet>)(List)itemsModel.getRows()){
            	TaxBreakdown taxes = BillRepGenerator.computeTaxes(d);
                iva = iva.add(taxes.getIva());
                ieps = ieps.add(taxes.getIeps());
                total = total.add(d.getTotal());
            }
            ivaLabel.setText("IVA: " + iva.setScale(2,RoundingMode.HALF_UP).toString());
            iepsLabel.setText("IEPS: " + ieps.setScale(2,RoundingMode.HALF_UP).toString());
            totalValueLabel.setText(total.setScale(2,RoundingMode.HALF_UP).toString());
    }

}
