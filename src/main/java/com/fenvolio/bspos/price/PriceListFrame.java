/*
 * Loads price-list rows for one of three filters (a category, a purchase order picked from a
 * dialog, or a sale found by id), prices each row against the price list chosen in the combo, and
 * shows the results in a table. Each time reloadRows runs, it reads every filter control, clears
 * the table model and refills it with ProductPrice rows. Those rows then feed the toolbar actions:
 * printing or emailing an XML report built by buildXml, and printing labels, barcodes or price
 * tags for one row or for all rows. The sale found by the last sale-id reload is kept in a field,
 * and onSendClicked uses it to pick the email recipient.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.common.error.AppException;
import com.fenvolio.common.mail.Attachment;
import com.fenvolio.common.mail.MailException;
import com.fenvolio.bspos.purchase.PurchaseOrderDialog;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.location.ProductLocationDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.printing.BarcodePrintDialog;
import com.fenvolio.bspos.printing.LabelPrintDialog;
import com.fenvolio.bspos.printing.PriceListPrintDialog;
import com.fenvolio.propsbs.branch.BranchMailer;
import com.fenvolio.propsbs.images.ImageLoader;
import com.fenvolio.propsbs.logic.BarcodeType;
import com.fenvolio.propsbs.service.DataService;
import com.fenvolio.propsbs.logic.UnitFilter;
import com.fenvolio.propsbs.validation.ValidationException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factor;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceListItem;
import com.fenvolio.propsbs.pricing.PricingException;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All working state lives in the component fields and the table model, so every action reads the
 * current selections at the moment it runs. Row indexes from table.getSelectedRow are passed
 * straight to tableModel.getRow, so the code assumes view order and model order are the same.
 */
public class PriceListFrame extends FormFrame 
{
    /**
     * One shared dialog prompts for the label count and the barcode count; setEntry relabels it
     * before each use.
     */
    private AmountInputDialog quantityDialog;
    /**
     * Holds the ProductPrice rows on screen. It is cleared at the start of every reload, so rows
     * never pile up across searches.
     */
    private ProductTableModel tableModel;
    /**
     * Set only when a purchase order is picked during a purchase-filter reload.
     */
    private PedidoDeCompra purchaseOrder;
    /**
     * Reset to null at the start of every sale-id reload and set only when Venta.findById returns
     * a sale. onSendClicked treats null as meaning no sale is loaded.
     */
    private Venta sale;
    private ButtonGroup filterGroup;
    private RadioButton categoryRadio;
    private RadioButton purchaseRadio;
    private RadioButton saleIdRadio;
    private ComboBox categoryCombo;
    private CashCutTable table;
    private CheckBox inventoryCheck;
    private JPanel filterPanel;
    private JScrollPane scrollPane;
    private JToolBar.Separator separatorAfterSend;
    private JToolBar.Separator separatorAfterPrintLabel;
    private JToolBar.Separator separatorAfterPrintBarcode;
    private JToolBar toolBar;
    private JToolBar labelToolBar;
    private CaptionLabel2 priceListLabel;
    private ComboBox priceListCombo;
    private ActionButton printButton;
    private ActionButton2 printBarcodeButton;
    private ActionButton2 printLabelButton;
    private ActionButton2 printPricesButton;
    private IntegerField saleIdField;
    private ActionButton2 searchButton;
    private CheckBox supplierQuantityCheck;
    private ActionButton sendButton;
    private CheckBox ticketCheck;
    private ComboBox searchModeCombo;

    /**
     * initialize catches AppException itself and shows it in a dialog. If a lookup fails there,
     * the later setup steps are skipped and the frame is still created.
     */
    public PriceListFrame() throws AppException
    {
        this.initialize();
    }

    /**
     * Runs buildComponents first, because every component field is null until then. Only after
     * that are the combos filled and the table model attached.
     */
    private void initialize()
    {
        try 
        {
            this.buildComponents();
            this.quantityDialog = new AmountInputDialog();
            this.searchModeCombo.addItem(UnitFilter.ALL);
            this.searchModeCombo.addItem(UnitFilter.UNITS);
            this.searchModeCombo.addItem(UnitFilter.PACKAGES);
            // The model is attached before any rows exist; rows are only added later by
            // reloadRows.
            this.tableModel = new ProductTableModel();
            this.table.setModel(this.tableModel);
            this.tableModel.attachTo(this.table);
            // A null entry goes in first as a blank choice. If it is selected, reloadRows passes a
            // null category to findByCategory.
            this.categoryCombo.addItem(null);
            
            // Casting through the raw List lets the finder's result be iterated as Categoria.
            for(Categoria c : (List<Categoria>) (List) Categoria.findAll())
                this.categoryCombo.addItem(c);
            
            // The null entry counts as an item, so more than one item means at least one real
            // category exists. Index 1 selects the first real category.
            if(this.categoryCombo.getItemCount() > 1)
                this.categoryCombo.setSelectedIndex(1);
            
            // This flag comes from the current user's permission and is passed to
            // ListaDePrecio.findAll, so which lists are offered depends on who is logged in.
            boolean showUsb = AppContext.current.user.hasPermission("price list, list that requires authorization");
            
            this.priceListCombo.setModel(new DefaultComboBoxModel(ListaDePrecio.findAll(showUsb).toArray()));        
            // Runs after buildComponents, so the key-like texts set there ("send", "print", "price
            // list:") are already on the components.
            Basic.translateAll(this.getComponents());
            // A double click opens the location editor for the selected row; single clicks are
            // ignored.
            this.table.addMouseListener(new MouseAdapter() 
            {
                @Override
                public void mouseClicked(MouseEvent evt) 
                {
                    if(evt.getClickCount() < 2)
                        return;
                    
                    editSelectedProduct();
                }
            });
        } 
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Creates every component, wires each listener to its on* handler, lays out the filter panel
     * and the content pane with GroupLayout, then packs. It has to finish before anything else
     * touches the component fields.
     */
    private void buildComponents()
    {
        this.filterGroup = new ButtonGroup();
        this.toolBar = new JToolBar();
        this.sendButton = new ActionButton();
        this.separatorAfterSend = new JToolBar.Separator();
        this.printButton = new ActionButton();
        this.priceListLabel = new CaptionLabel2();
        this.priceListCombo = new ComboBox();
        this.ticketCheck = new CheckBox();
        this.scrollPane = new JScrollPane();
        this.table = new CashCutTable();
        this.filterPanel = new JPanel();
        this.saleIdRadio = new RadioButton();
        this.saleIdField = new IntegerField();
        this.categoryRadio = new RadioButton();
        this.categoryCombo = new ComboBox();
        this.purchaseRadio = new RadioButton();
        this.searchButton = new ActionButton2();
        this.searchModeCombo = new ComboBox();
        this.labelToolBar = new JToolBar();
        this.printLabelButton = new ActionButton2();
        this.separatorAfterPrintLabel = new JToolBar.Separator();
        this.printBarcodeButton = new ActionButton2();
        this.separatorAfterPrintBarcode = new JToolBar.Separator();
        this.printPricesButton = new ActionButton2();
        this.supplierQuantityCheck = new CheckBox();
        this.inventoryCheck = new CheckBox();

        this.toolBar.setRollover(true);
        this.toolBar.setName("*");

        // Send and print share the right-hand toolbar, with a separator between them.
        this.sendButton.setText("send");
        this.sendButton.setFocusable(false);
        this.sendButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.sendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.sendButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onSendClicked(evt);
            }
        });
        this.toolBar.add(this.sendButton);
        this.toolBar.add(this.separatorAfterSend);

        this.printButton.setText("print");
        this.printButton.setFocusable(false);
        this.printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onPrintClicked(evt);
            }
        });
        this.toolBar.add(this.printButton);

        this.priceListLabel.setText("price list:");

        // A new price-list selection triggers a full reload, so prices always match the list shown
        // in the combo.
        this.priceListCombo.addItemListener(new ItemListener() 
        {
            @Override
            public void itemStateChanged(ItemEvent evt) 
            {
                onPriceListChanged(evt);
            }
        });

        this.ticketCheck.setText("ticket");
        
        this.scrollPane.setViewportView(this.table);

        this.filterPanel.setBorder(BorderFactory.createTitledBorder("product filter"));

        // All three filter radios share filterGroup, so exactly one filter is active. Each radio's
        // change runs onFilterChanged.
        this.filterGroup.add(this.saleIdRadio);
        this.saleIdRadio.setText("sale Id");
        this.saleIdRadio.addItemListener(new ItemListener() 
        {
            @Override
            public void itemStateChanged(ItemEvent evt) 
            {
                onFilterChanged(evt);
            }
        });

        this.saleIdField.setText("integerFieldC1");
        // Pressing Enter in the sale-id field switches to the sale filter and searches at once.
        this.saleIdField.addKeyListener(new KeyAdapter() 
        {
            @Override
            public void keyPressed(KeyEvent evt) 
            {
                onKeyPressed(evt);
            }
        });

        this.filterGroup.add(this.categoryRadio);
        // The category filter is the starting choice, so inventoryCheck starts out enabled.
        this.categoryRadio.setSelected(true);
        this.categoryRadio.setText("category");
        this.categoryRadio.addItemListener(new ItemListener() 
        {
            @Override
            public void itemStateChanged(ItemEvent evt) 
            {
                onFilterChanged(evt);
            }
        });

        this.filterGroup.add(this.purchaseRadio);
        this.purchaseRadio.setText("by purchase");
        this.purchaseRadio.addItemListener(new ItemListener() 
        {
            @Override
            public void itemStateChanged(ItemEvent evt) 
            {
                onFilterChanged(evt);
            }
        });

        this.searchButton.setText("search");
        this.searchButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onSearchClicked(evt);
            }
        });

        // Lays out the filter panel as one left-to-right row: sale radio and id field, category
        // radio and combo, purchase radio, search button.
        GroupLayout layout = new GroupLayout(this.filterPanel);
        this.filterPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.saleIdRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.saleIdField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(this.categoryRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.categoryCombo, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(this.purchaseRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(this.searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(this.saleIdRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.saleIdField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.categoryRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.categoryCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.purchaseRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(this.searchButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );

        // The left-hand toolbar holds the label, barcode and price-tag print buttons.
        this.labelToolBar.setRollover(true);

        this.printLabelButton.setText("print label");
        this.printLabelButton.setFocusable(false);
        this.printLabelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.printLabelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printLabelButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onPrintLabels(evt);
            }
        });
        this.labelToolBar.add(this.printLabelButton);
        this.labelToolBar.add(this.separatorAfterPrintLabel);

        this.printBarcodeButton.setText("print barcode");
        this.printBarcodeButton.setFocusable(false);
        this.printBarcodeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.printBarcodeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printBarcodeButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onPrintBarcodes(evt);
            }
        });
        this.labelToolBar.add(this.printBarcodeButton);
        this.labelToolBar.add(this.separatorAfterPrintBarcode);

        this.printPricesButton.setText("print prices");
        this.printPricesButton.setFocusable(false);
        this.printPricesButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.printPricesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printPricesButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent evt) 
            {
                onPrintPrices(evt);
            }
        });
        this.labelToolBar.add(this.printPricesButton);

        this.supplierQuantityCheck.setText("see supplier quantity");

        this.inventoryCheck.setText("in inventory");

        // From top to bottom: the toolbars with the inventory checkbox, then the price-list and
        // options row, then the filter panel, then the table's scroll pane, which takes the
        // remaining height.
        GroupLayout layout1 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout1.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.scrollPane)
                            .addGroup(layout1.createSequentialGroup()
                                .addComponent(this.labelToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(this.inventoryCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout1.createSequentialGroup()
                                .addComponent(this.priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(this.priceListCombo, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.searchModeCombo, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.ticketCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(this.supplierQuantityCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(this.labelToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.inventoryCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(this.priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.priceListCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.ticketCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.searchModeCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.supplierQuantityCheck, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(this.scrollPane)
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the layout above.
        pack();
    }

    private void onPrintClicked(ActionEvent evt)
    {
        this.printPriceList();
    }

    /**
     * Reloads using whichever filter is selected. With the purchase filter, this opens the
     * purchase-order dialog on every search.
     */
    private void onSearchClicked(ActionEvent evt) 
    {
        this.reloadRows();
    }

    /**
     * Needs rows in the table. With the sale filter, it mails the client of the sale loaded by the
     * last reload; otherwise a client selection frame picks the recipients. The report is
     * generated once, and the same bytes are then mailed to each client in turn.
     */
    private void onSendClicked(ActionEvent evt) 
    {
        if(this.table.getRowCount() <= 0)
        {
            JOptionPane.showMessageDialog(PriceListFrame.this, Message.instance.translate("there are not price to send"));
            return;
        }
        
        // Filled from one of two sources below: the loaded sale's client or the clients chosen in
        // the selection frame.
        List<Cliente> clientes = new ArrayList();
        
        if(this.saleIdRadio.isSelected())
        {
            // sale is null whenever no sale-id reload has found a sale, so the user is sent back
            // to the id field.
            if(this.sale == null)
            {
                this.saleIdField.requestFocusInWindow();                
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("sale not exist"));
                return;
            }
            
            clientes.add(this.sale.getClient());
        }
        else
        {
            ClientSelectFrame frame = new ClientSelectFrame();
            frame.setVisible(true);
            
            // Cancelling the client selection returns before any report is generated.
            if(!frame.isAccepted())
                return;
            
            clientes.addAll(frame.getSelectedClients());
        }
        
        try
        {
            ListaDePrecio lista = (ListaDePrecio)this.priceListCombo.getSelectedItem();
            // The report uses the same tableModel rows the user sees, formatted by buildXml with
            // the supplier-quantity checkbox. The second argument here is false, while
            // printPriceList passes true.
            PrintJob dj = MainFrame.cashDrawer.printReport(
                this.ticketCheck.isSelected(), false, buildXml(this.supplierQuantityCheck.isSelected(), lista, this.tableModel.getRows()));
            // Waits for the print job's thread to end, so getBytes below reads the job's output
            // only after the job has finished.
            dj.getThread().join();
            
            for(Cliente cliente : clientes)
            {
                try
                {
                    // A client whose email fails validation throws ValidationException and is
                    // skipped below without any message.
                    cliente.validateEmail();
                    PriceListFrame.sendByEmail(dj.getBytes(), cliente.getEmail());
                }
                catch(ValidationException ex)
                {
                    continue;
                }
                catch(Exception ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    ExMessage.show(rootPane, ex);
                }
            }
        }
        catch(PrintException ex)
        {
            ExMessage.show(rootPane, ex);
        }
        catch (InterruptedException | ParserConfigurationException | TransformerException ex)
        {
           Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Only Enter is handled. The sale radio is selected before reloading so reloadRows takes the
     * sale branch; selecting it also fires onFilterChanged, which disables inventoryCheck.
     */
    private void onKeyPressed(KeyEvent evt) 
    {
        if(evt.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        
        this.saleIdRadio.setSelected(true);
        
        this.reloadRows();
    }

    /**
     * A selection change fires a DESELECTED event for the old item and a SELECTED event for the
     * new one. Acting only on SELECTED reloads once per change instead of twice.
     */
    private void onPriceListChanged(ItemEvent evt) 
    {
        if(evt.getStateChange() != ItemEvent.SELECTED)
            return;
        
        this.reloadRows();
    }

    /**
     * With no row selected, it asks before printing labels for every row, one label each. With a
     * row selected, it asks for a quantity and prints that many labels for that product. Either
     * way, it first asks which label format to use.
     */
    private void onPrintLabels(ActionEvent evt) 
    {
        int row = this.table.getSelectedRow();

        if(row < 0)
        {
            int opc = JOptionPane.showConfirmDialog(rootPane, 
                Message.instance.translate("sure print all labels"), Message.instance.translate("label print"), JOptionPane.OK_CANCEL_OPTION);

            if(opc != JOptionPane.OK_OPTION)
                return;
        }
            
        try
        {
            // This prompt has no parent and uses literal text instead of translated keys. YES
            // picks format 1; NO or closing the prompt picks the other format.
            boolean format1 = JOptionPane.showConfirmDialog(null, 
                "Formato 1", "Formato", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            LabelPrintDialog labelPrintDialog = new LabelPrintDialog();
                
            if(row < 0)
            {
                // Walks from the last row to the first, so printables are created in reverse table
                // order.
                for(int i = this.table.getRowCount() - 1; i >= 0; i--)
                {
                    ProductPrice pp = (ProductPrice)this.tableModel.getRow(i);
                    // The product is looked up again by its key, so the printable gets the stored
                    // Producto rather than the row's price-list item.
                    Producto p = Producto.findByKey(pp.getProduct().getProductKey());
                    labelPrintDialog.createPrintable(format1, 1, true, p);
                }
                
                // The all-rows path returns here, so it never shows the quantity prompt.
                return;
            }
                    
            this.quantityDialog.setEntry("labels", "quantity");
            this.quantityDialog.setVisible(true);
                
            if(!this.quantityDialog.isAccepted())
                return;
                
            ProductPrice pp = (ProductPrice)this.tableModel.getRow(row);
            Producto p = Producto.findByKey(pp.getProduct().getProductKey());
            // intValue drops any fraction of the amount entered, so 2.7 prints 2 labels.
            labelPrintDialog.createPrintable(format1, this.quantityDialog.getAmount().intValue(), true, p);
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Same flow as onPrintLabels, but there is no format prompt. The all-rows path sizes each
     * product's print run from its supplier quantity. The single-row path asks for a count and
     * skips products whose barcode type is NONE.
     */
    private void onPrintBarcodes(ActionEvent evt) 
    {
        int row = this.table.getSelectedRow();

        if(row < 0)
        {
            int opc = JOptionPane.showConfirmDialog(rootPane, 
                Message.instance.translate("sure print all codes"), Message.instance.translate("code print"), JOptionPane.OK_CANCEL_OPTION);

            if(opc != JOptionPane.OK_OPTION)
                return;
        }
            
        try 
        {
            BarcodePrintDialog labelPrintDialog = new BarcodePrintDialog();
                
            if(row < 0)
            {
                for(int i = this.table.getRowCount() - 1; i >= 0; i--)
                {
                    ProductPrice pp = (ProductPrice)this.tableModel.getRow(i);
                    Producto p = Producto.findByKey(pp.getProduct().getProductKey());
                    // Count example: a supplier quantity of 12 gives 12 barcodes, and a null
                    // supplier quantity gives 1. The NONE barcode check below applies only to the
                    // single-row path.
                    labelPrintDialog.createPrintable(null, null, pp.getProduct().getSupplierQuantity() == null ? 1 : pp.getProduct().getSupplierQuantity(), true, p);
                }
                
                return;
            }
            
            Producto p = Producto.findByKey(((ProductPrice)this.tableModel.getRow(row)).getProduct().getProductKey());
            
            // Returns silently, before the quantity prompt, when the product has no barcode type.
            if(p.getBarcodeType().equals(BarcodeType.NONE))
                return;
                    
            this.quantityDialog.setEntry("labels", "quantity");
            this.quantityDialog.setVisible(true);
                
            if(!this.quantityDialog.isAccepted())
                return;
                
            labelPrintDialog.createPrintable(null, null, this.quantityDialog.getAmount().intValue(), true, p);
        } 
        catch (AppException | ParserConfigurationException | TransformerException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Prints price tags against the price list selected in the combo, which is read once before
     * any row. The confirmation for all rows reuses the label-print messages, and no quantity is
     * asked, so each product gets one printable.
     */
    private void onPrintPrices(ActionEvent evt) 
    {
        try
        {
            ListaDePrecio lista = (ListaDePrecio)this.priceListCombo.getSelectedItem();
            PriceListPrintDialog printDialog = new PriceListPrintDialog();
            int row = this.table.getSelectedRow();
        
            if(row < 0)
            {
                int opc = JOptionPane.showConfirmDialog(rootPane, 
                    Message.instance.translate("sure print all labels"), Message.instance.translate("label print"), JOptionPane.OK_CANCEL_OPTION);

                if(opc != JOptionPane.OK_OPTION)
                    return;
                
                for(int i = this.table.getRowCount() - 1; i >= 0; i--)
                {
                    ProductPrice pp = (ProductPrice)this.tableModel.getRow(i);
                    Producto p = Producto.findByKey(pp.getProduct().getProductKey());
                    printDialog.createPrintable(true, p, lista);
                }
            }
            else
            {
                ProductPrice pp = (ProductPrice)this.tableModel.getRow(row);
                Producto p = Producto.findByKey(pp.getProduct().getProductKey());
                printDialog.createPrintable(true, p, lista);
            }
        }
        catch(AppException ex) 
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Only the category branch of reloadRows passes the inventory flag on, so the checkbox is
     * enabled only while that radio is selected. Its checked state is kept while it is disabled.
     */
    private void onFilterChanged(ItemEvent evt) 
    {
        this.inventoryCheck.setEnabled(categoryRadio.isSelected());
    }

    /**
     * Prints the visible rows with true as the second printReport argument. Unlike onSendClicked,
     * it does not wait for the job to finish. XML errors are only logged, without a dialog.
     */
    private void printPriceList()
    {
        if(this.table.getRowCount() <= 0)
        {
            JOptionPane.showMessageDialog(PriceListFrame.this, Message.instance.translate("there are not price to print"));
            return;
        }
        
        try 
        {
            ListaDePrecio lista = (ListaDePrecio)this.priceListCombo.getSelectedItem();
            MainFrame.cashDrawer.printReport(
                this.ticketCheck.isSelected(), true, buildXml(this.supplierQuantityCheck.isSelected(), lista, this.tableModel.getRows()));
        }
        catch(PrintException ex) 
        {
            ExMessage.show(rootPane, ex);
        } 
        catch (ParserConfigurationException | TransformerException ex) 
        {
           Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Reads every filter control at call time and clears the table before checking whether the
     * chosen filter can run. A cancelled purchase dialog or an unknown sale therefore leaves the
     * table empty. Each item found is priced with the selected list; items whose pricing fails are
     * dropped, so the table can show fewer rows than were found.
     */
    private void reloadRows()
    {
        try
        {

            // Set before any rows are added, so every new row uses the current checkbox state.
            this.tableModel.setShowSupplierQuantity(this.supplierQuantityCheck.isSelected());
            this.tableModel.clear();
            UnitFilter mode = (UnitFilter)this.searchModeCombo.getSelectedItem();
            Categoria c = (Categoria)this.categoryCombo.getSelectedItem();
            ListaDePrecio lista = (ListaDePrecio)this.priceListCombo.getSelectedItem();
            boolean inv = this.inventoryCheck.isSelected();

            List rows = null;
        
            // Only the category branch passes the unit mode and the inventory flag to its finder.
            // The purchase branch applies the mode through filterByType, and the sale branch
            // applies no unit filter.
            if(this.categoryRadio.isSelected())
                rows = ListaDePrecioDet.findByCategory(mode, c, lista, AppContext.current.branch, inv);
            else if(purchaseRadio.isSelected())
            {
                // The purchase-order dialog opens on every reload. A null selection, such as a
                // cancel, ends the reload with the table already cleared.
                PurchaseOrderDialog pod = new PurchaseOrderDialog();
                pod.setVisible(true);
            
                if(pod.getSelection() == null)
                    return;
            
                this.purchaseOrder = (PedidoDeCompra)pod.getSelection();
                rows = PriceListFrame.filterByType(
                    mode, ListaDePrecioDet.findByPurchaseOrder(this.purchaseOrder, lista, AppContext.current.branch), lista);
            }
            else
            {
                Integer saleId = this.saleIdField.getInteger();
                // Reset before the lookup so that any failure leaves it null, which is the state
                // onSendClicked checks for.
                this.sale = null;

                if(saleId == null)
                {
                    this.saleIdField.requestFocusInWindow();                
                    JOptionPane.showMessageDialog(rootPane, Message.instance.translate("sale not exist"));
                    return;
                }

                // A NumberFormatException from the lookup is swallowed; sale stays null and the
                // user sees "sale not exist".
                try
                {
                    this.sale = Venta.findById(saleId);
                }
                catch(NumberFormatException ex){}

                if(this.sale == null)
                {
                    JOptionPane.showMessageDialog(rootPane, Message.instance.translate("sale not exist"));
                    return;
                }

                rows = ListaDePrecioDet.findBySale(this.sale, lista, AppContext.current.branch);
            }

            // Guards against a finder that returns null; in that case the table stays empty.
            if(rows == null)
                return;

            // One calculator, built from the current context, prices every item in the loop.
            PriceCalculator pc = new PriceCalculator(AppContext.current);

            for(PriceListItem k : (List<PriceListItem>) rows)
            {
                try
                {
                    // Each row pairs the calculated price with its item. A PricingException skips
                    // only that item.
                    this.tableModel.addRow(new ProductPrice(pc.calculate(k, lista), k));
                }
                catch(PricingException ex)
                {
                    continue;
                }
            }

            // An event over the whole model makes the table redraw all of its rows after the bulk
            // add.
            this.table.tableChanged(new TableModelEvent(this.tableModel));
        }
        catch(AppException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Runs on a double click. It loads the stored product for the selected row, lets the user pick
     * a location, and saves that location through DataService with the current context only if the
     * dialog was accepted.
     */
    private void editSelectedProduct()
    {
        try
        {
            int row = this.table.getSelectedRow();
        
            ProductPrice pp = (ProductPrice)this.tableModel.getRow(row);
            Producto prod = Producto.findByKey(pp.getProduct().getProductKey());
            ProductLocationDialog lp = new ProductLocationDialog(prod);
            lp.setVisible(true);
            
            if(lp.isAccepted())
                new DataService(prod).saveLocation(lp.getSelectedLocation(), AppContext.current);
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Mails one PDF attachment, named from the translated "price list" key plus ".pdf", through
     * the current branch's mailer, then shows a success message with no parent window. Mail
     * failures are logged and turned into AppException, so callers see a single exception type.
     */
    public static void sendByEmail(byte[] attachData, String email) throws AppException
    {
        try 
        {
            List<Attachment> attachments = new ArrayList();
            attachments.add(new Attachment(
                Message.instance.translate("price list") + ".pdf", 
                attachData, "application/pdf"));
        
            BranchMailer.send(
                AppContext.current.branch, 
                attachments, 
                Message.instance.translate("price list") + " " + String.valueOf(AppContext.current.company), 
                Message.instance.translate("price list"), 
                email);
            JOptionPane.showMessageDialog(null, Message.instance.translate("send price list"));
        } 
        catch (AuthenticationFailedException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException("email authentication failed");
        }
        catch (MessagingException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException("email service cant connect");
        }
        catch (MailException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException(ex.getMessage());
        }
    }
    
    /**
     * Builds a DOM document with a root price_list element that carries the branch name and list
     * name, plus one detalle element per ProductPrice, in list order. Each detalle holds the
     * product key, name, description, promotion summary, unit, formatted price and an optional
     * thumbnail.
     */
    public static Document buildXml(
        boolean supplierQuantity, ListaDePrecio lista, List<ProductPrice> data) 
            throws ParserConfigurationException, TransformerConfigurationException, TransformerException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder(); 
        Document doc = builder.newDocument();
        Element raiz = doc.createElement("price_list");
        
        doc.appendChild(raiz);
        raiz.setAttribute("nombre_sucursal", AppContext.current.branch.getName());
        raiz.setAttribute("lista_de_precio", lista.getName());
        
        for(ProductPrice pp : data) 
        {
            String img = null;
            
            // Only products with an image get a 100 by 100 thumbnail. An IOException is logged and
            // the row is still written with img left null.
            try 
            {
                if(pp.getProduct().getImage() != null)
                    img = ImageThumbnail.createThumbnail(ImageLoader.load(pp.getProduct().getImage()), 100, 100);
            } 
            catch (IOException ex) 
            {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
            
            Element elem = doc.createElement("detalle");
            raiz.appendChild(elem);
            elem.setAttribute("clave_producto", String.valueOf(pp.getProduct().getProductKey()));                
            // The ", Surtido: N" suffix is added only when the flag is on and the supplier
            // quantity is not null; for example, a name of "Soap" with quantity 12 becomes "Soap,
            // Surtido: 12".
            elem.setAttribute("nombre_producto", 
                String.valueOf(
                    pp.getProduct().getName() + 
                    (pp.getProduct().getSupplierQuantity() == null || !supplierQuantity ? "" :
                        ", Surtido: " + pp.getProduct().getSupplierQuantity())));
            // String.valueOf turns a null value into the literal text "null" in these attributes.
            elem.setAttribute("descripcion", String.valueOf(pp.getProduct().getDescription()));                
            elem.setAttribute("promocion", String.valueOf(pp.getPriceSummary()));                
            elem.setAttribute("unidad_m", String.valueOf(pp.getProduct().getUnit()));                
            // The price is written as "$ " followed by its value, so a value that prints as 12.5
            // yields "$ 12.5".
            elem.setAttribute("precio", String.valueOf("$ " + String.valueOf(pp.getPrice().getValue())));
            elem.setAttribute("imagen", img);
        }
        
        return doc;
    }
    
    /**
     * Prices a sale's items the same way the sale branch of reloadRows does, but has no per-item
     * catch, so one pricing failure ends the whole call. No unit filter is applied.
     */
    public static List rowsFromSale(Venta sale, ListaDePrecio lista) throws AppException
    {
        PriceCalculator pc = new PriceCalculator(AppContext.current);
        List<ProductPrice> rows = new ArrayList();
        List<PriceListItem> details = (List<PriceListItem>) (List) ListaDePrecioDet.findBySale(sale, lista, AppContext.current.branch);
            
        for(PriceListItem k : details)
            rows.add(new ProductPrice(pc.calculate(k, lista), k));
        
        return rows;
    }
    
    /**
     * Compares product ids by their String.valueOf text, so ids of different numeric types that
     * print the same text count as equal. A null item is never found.
     */
    private static boolean containsProduct(List items, PriceListItem item)
    {
        for(Object o : items)
        {
            if(item != null && o instanceof PriceListItem
                && String.valueOf(((PriceListItem)o).getProductId()).equals(String.valueOf(item.getProductId())))
                return true;
        }
        
        return false;
    }
    
    /**
     * Adds to each row its linked product through a conversion factor, one lookup as child and one
     * as parent. Each added entry must be active and not already present in rows or among earlier
     * additions. The list is then sorted and filtered by unit type. The caller's rows list is
     * changed in place, and with ALL that same list is returned.
     */
    public static List filterByType(UnitFilter type, List<PriceListItem> rows, ListaDePrecio lista) throws AppException
    {
        List supplierRows = new ArrayList();
        
        // Adds the products linked to each row through a conversion factor
        for(PriceListItem k : rows)
        {
            // For example, a unit product whose factor parent is a box brings in the box's
            // price-list entry, so both the unit and the box appear.
            Factor f = Factor.findByChild(Producto.findById(k.getProductId()));
            
            if(f != null && f.getParent().isActive())
            {
                ListaDePrecioDet ldp = ListaDePrecioDet.findByProduct(f.getParent(), lista, AppContext.current.branch);
                
                // Additions are collected apart from rows and appended only after the loop. This
                // avoids changing the list being iterated, and the added entries are not
                // themselves expanded.
                if(!containsProduct(rows, ldp) && !containsProduct(supplierRows, ldp))
                    supplierRows.add(ldp);
            }
            
            f = Factor.findByParent(Producto.findById(k.getProductId()));
            
            if(f != null && f.getChild().isActive())
            {
                ListaDePrecioDet ldp = ListaDePrecioDet.findByProduct(f.getChild(), lista, AppContext.current.branch);
                
                if(!containsProduct(rows, ldp) && !containsProduct(supplierRows, ldp))
                    supplierRows.add(ldp);
            }
        }
        
        // The linked entries are appended before sorting, so they end up mixed into the name
        // order.
        rows.addAll(supplierRows);
        
        // Sorts by name, then by unit when names are equal, so a product's unit and package
        // entries sit next to each other.
        Collections.sort(rows, new Comparator()
        {
            public int compareItems(PriceListItem ldp1, PriceListItem ldp2)
            {
                int cmp = ldp1.getName().compareTo(ldp2.getName());
                
                if(cmp != 0)
                    return cmp;
                
                return ldp1.getUnit().compareTo(ldp2.getUnit());
            }

            @Override
            public int compare(Object o1, Object o2) 
            {
                return compareItems((PriceListItem)o1, (PriceListItem)o2);
            }
        });
        
        List<PriceListItem> filteredRows = new ArrayList();
        
        // UNITS keeps only non-package items and PACKAGES keeps only package items, each in a new
        // list. Any other mode returns the sorted input list itself.
        switch(type)
        {
            case UNITS:
                
                for(PriceListItem k : rows)
                {
                    if(!k.isPackage())
                        filteredRows.add(k);
                }
                
                return filteredRows;
                
            case PACKAGES:
                
                for(PriceListItem k : rows)
                {
                    if(k.isPackage())
                        filteredRows.add(k);
                }
                
                return filteredRows;
                
            default:
                
                return rows;
        }
    }
}
