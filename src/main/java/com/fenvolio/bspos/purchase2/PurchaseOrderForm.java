/*
 * A Swing window for editing one purchase order. It shows the order's detail rows in a table, adds
 * products through a search panel and a cost dialog, edits cells on double-click, imports rows
 * from a spreadsheet or XML, prints labels, barcodes and price lists, and finishes or saves the
 * order. Each change goes through a PurchaseOrderController built around the order. After each
 * change the form reloads the controller's details into the table model, fires a table-changed
 * event and recomputes the totals. The provider field and the product panel call back into the
 * form through the two listener interfaces it implements.
 */
package com.fenvolio.bspos.purchase2;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.expense.PurchaseExpenseForm;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.pricing.ProductCellRenderer;
import com.fenvolio.bspos.printing.BarcodePrintDialog;
import com.fenvolio.bspos.printing.LabelPrintDialog;
import com.fenvolio.bspos.printing.PriceListPrintDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.bspos.purchaseorder.PurchaseOrderFrame;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.purchases.PurchasesPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.catalog.ProductType;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.OrderItem;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.KardexSerial;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.PedidoDeCompraDet;
import com.fenvolio.propsbs.persist.PedidoDeCompraDetRevision;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.pricing.CostDistribution;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.pricing.PriceResult;
import com.fenvolio.propsbs.purchase.DetailEntry;
import com.fenvolio.propsbs.purchase.PurchaseException;
import com.fenvolio.propsbs.purchase.PurchaseOrderController;
import com.fenvolio.propsbs.purchase.ReceivedQuantity;
import com.fenvolio.propsbs.serial.SerialEditItem;
import com.fenvolio.propsbs.serial.SerialMovement;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * The form receives provider changes through onValueChanged and product-panel events through the
 * ProductEntryListener methods. Both listeners are registered in initialize.
 */
public class PurchaseOrderForm extends FormFrame implements ValueChangeListener, ProductEntryListener
{

    /**
     * A single dialog reused for several numeric prompts: quantity, label count, base price and
     * factor. Every use first calls setEntry to relabel it and then reads getAmount only when
     * isAccepted is true.
     */
    private final AmountInputDialog quantityDialog;
    /**
     * A single cost dialog reused when adding a product and when editing quantity or cost. If its
     * getDistribution returns non-null after acceptance, a CostDistribution is applied to the
     * affected row.
     */
    private final ProductCostDialog itemEntryDialog;
    /**
     * Used only by updateCostLabel to compute the price shown in costLabel for the selected price
     * list and the current store.
     */
    private final PriceCalculator priceCalculator;
    /**
     * Holds the order and its details. The form never edits rows directly; it calls the controller
     * and then refills itemsModel from getDetails.
     */
    private final PurchaseOrderController purchaseController;
    /**
     * May be null. A null value makes initialize hide the toolbars and entry panels. finishOrder
     * uses it without a null check, but it is reached only through finishButton, whose toolbar is
     * hidden in that case.
     */
    private final PurchaseOrderFrame parentWindow;
    private PurchaseDetailTableModel itemsModel;
    /**
     * A check box used as the cell editor of column 0 through DefaultCellEditor. Every item change
     * it reports recomputes the totals.
     */
    private CheckBox productCombo;
    /**
     * Read once from the settings in initialize. It controls whether existenceLabel is cleared and
     * refilled as products are entered.
     */
    private boolean showExistence;
    /**
     * Holds the single edit-serials item. It is shown by the platform's popup trigger on a row or
     * by Shift+F10 on the selected row.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem editSerialsMenuItem = new JMenuItem(Basic.INSTANCE.get("edit serials"));

    /**
     * Everything initialize reads must exist before it runs. The controller has to be built before
     * initialize, because the table model and loadPurchase both take their rows from it.
     */
    public PurchaseOrderForm(PedidoDeCompra compra, PurchaseOrderFrame parent)
    {
        quantityDialog = new AmountInputDialog();
        itemEntryDialog = new ProductCostDialog();
        priceCalculator = new PriceCalculator(true, AppContext.CURRENT);
        purchaseController = new PurchaseOrderController(compra, AppContext.CURRENT);
        parentWindow = parent;
        initialize();
    }

    /**
     * Steps run in a fixed order. Components come first because every component field is null
     * until initComponents runs. The model and columns come next, then focus order and
     * localization before pack, and then the mode-dependent wiring and the data load.
     */
    private void initialize()
    {
        initComponents();
        productCombo = new CheckBox();
        // The setting is read under this exact key. If it is disabled, the existence label stays
        // at its placeholder text.
        showExistence = AppContext.CURRENT.settings.isEnabled("purchase, see existence when receive");
        // Pinning the preferred, maximum and minimum size to 650 by 32 matches the fixed 650 width
        // the horizontal layout gives productPanel, so the panel cannot stretch or shrink.
        productPanel.setPreferredSize(new java.awt.Dimension(650, 32));
        productPanel.setMaximumSize(new java.awt.Dimension(650, 32));
        productPanel.setMinimumSize(new java.awt.Dimension(650, 32));
        // Registering the form here routes product-panel events to onProductChanged and
        // onProductConfirmed, and provider changes to onValueChanged.
        productPanel.setListener(this);
        providerField.setListener(this);

        // The model reads rows from the controller. install applies the model's own setup to the
        // table after setModel, so setModel must come first.
        itemsModel = new PurchaseDetailTableModel(purchaseController);
        itemsTable.setModel(itemsModel);
        itemsModel.install(itemsTable);

        // Columns 4, 5 and 6 are fixed at 30, 20 and 20 pixels. These are the indices
        // onTableDoubleClick maps to batch, elaboration-date and expiration-date editing.
        itemsTable.getColumnModel().getColumn(4).setPreferredWidth(30);
        itemsTable.getColumnModel().getColumn(4).setMaxWidth(30);
        itemsTable.getColumnModel().getColumn(4).setMinWidth(30);
        itemsTable.getColumnModel().getColumn(5).setPreferredWidth(20);
        itemsTable.getColumnModel().getColumn(5).setMaxWidth(20);
        itemsTable.getColumnModel().getColumn(5).setMinWidth(20);
        itemsTable.getColumnModel().getColumn(6).setPreferredWidth(20);
        itemsTable.getColumnModel().getColumn(6).setMaxWidth(20);
        itemsTable.getColumnModel().getColumn(6).setMinWidth(20);
        // Column 8 is drawn by ProductRowRenderer, which colors it by comparing each row's
        // reviewed quantity with its quantity.
        itemsTable.getColumnModel().getColumn(8).setCellRenderer(new ProductRowRenderer());
        initPopupMenu();
        initTableKeys();

        // Tab order runs from the provider code to the product code to the quantity entry, the
        // sequence needed to add a row from the keyboard.
        FocusOrder order = new FocusOrder();
        order.append(providerField.getCodeComponent());
        order.append(productPanel.getCodeComponent());
        order.append(productPanel.getQuantityComponent());
        setFocusTraversalPolicy(order);
        // Localizing before pack lets the window size itself to the final texts rather than to the
        // keys set in initComponents.
        Basic.localize(getComponents());
        pack();

        // With a parent window the table becomes editable and reacts to selection and clicks.
        // Without one, only the order's data and totals are shown.
        if (parentWindow != null)
        {
            // Column 0 is edited with the check box and drawn with ProductCellRenderer. Column 1
            // uses SupplierCellEditor.
            itemsTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(productCombo));
            itemsTable.getColumnModel().getColumn(0).setCellRenderer(new ProductCellRenderer());
            itemsTable.getColumnModel().getColumn(1).setCellEditor(new SupplierCellEditor());
            // updateTotals splits totals by each row's isCredit flag, so any change reported by
            // the column 0 editor triggers a recount.
            productCombo.addItemListener((ItemEvent e) -> updateTotals());
            itemsTable.getSelectionModel().addListSelectionListener(new SelectedRowListener());
            // This listener fires on every click. onTableDoubleClick itself discards anything
            // below two clicks.
            itemsTable.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    onTableDoubleClick(e);
                }
            });
        } else
        {
            // The finish button lives only on mainToolBar, so hiding it also removes finishing.
            // The description and block values become view-only.
            actionToolBar.setVisible(false);
            mainToolBar.setVisible(false);
            providerField.setVisible(false);
            productPanel.setVisible(false);
            descriptionField.setEnabled(false);
            blockCheck.setEnabled(false);
        }
        // Registered in both modes. A double-click on the grand total opens the per-product cost
        // breakdown; single clicks are ignored.
        totalValue.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() < 2)
                {
                    return;
                }
                showProductCosts();
            }

        });
        // An AppException from any step stops the remaining steps of this block. If findAll fails,
        // loadPurchase never runs and the labels keep the placeholder texts set in initComponents.
        try
        {
            // The setting passed to findAll decides which price lists the combo offers.
            boolean arutorize = AppContext.CURRENT.settings.isEnabled("price list, list that requires authorization");
            priceListCombo.setModel(new DefaultComboBoxModel<>(ListaDePrecio.findAll(arutorize).toArray()));
            loadPurchase();
            // A missing base price list only produces a warning, and the form still opens. The
            // message key is formatted with the list name "LISTA BASE".
            ListaDePrecio defaultPriceList = ListaDePrecio.findBase();
            if (defaultPriceList == null)
            {
                JOptionPane.showMessageDialog(this, Message.INSTANCE.format("can't find the list", new Object[]
                {
                    "LISTA BASE"
                }));
            }
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Creates every component, wires each button, check box and field to its on-handler, and
     * builds the GroupLayout. The texts set here are later run through Basic.localize in
     * initialize.
     */
    private void initComponents()
    {

        mainToolBar = new javax.swing.JToolBar();
        finishButton = new ActionButton();
        actionToolBar = new javax.swing.JToolBar();
        xmlButton = new ActionButton2();
        importButton = new ActionButton2();
        separatorAfterImport = new javax.swing.JToolBar.Separator();
        printLabelButton = new ActionButton2();
        separatorAfterPrintLabel = new javax.swing.JToolBar.Separator();
        printBarcodeButton = new ActionButton2();
        separatorAfterPrintBarcode = new javax.swing.JToolBar.Separator();
        printPricesButton = new ActionButton2();
        separatorAfterPrintPrices = new javax.swing.JToolBar.Separator();
        expenseButton = new ActionButton2();
        separatorAfterExpense = new javax.swing.JToolBar.Separator();
        paymentButton = new ActionButton2();
        productPanel = new AllProductSearch();
        providerField = new ProviderField();
        idLabel = new CaptionLabel2();
        userLabel = new CaptionLabel2();
        codeLabel = new CaptionLabel2();
        idValue = new InfoLabel();
        userValue = new InfoLabel();
        providerLabel = new CaptionLabel2();
        dateLabel = new CaptionLabel2();
        dateValue = new InfoLabel();
        tableScroll = new javax.swing.JScrollPane();
        itemsTable = new CashCutTable();
        totalValue = new ValueLabel();
        totalCaption = new CaptionLabel();
        creditTotal = new ValueLabel();
        creditCaption = new CaptionLabel();
        cashTotal = new ValueLabel();
        cashCaption = new CaptionLabel();
        countValue = new ValueLabel();
        priceListCombo = new ComboBox();
        costLabel = new ValueLabel();
        ivaCheck = new CheckBox();
        iepsCheck = new CheckBox();
        costIncludeLabel = new CaptionLabel2();
        discountField = new NumericField();
        discountLabel = new CaptionLabel2();
        priceButton = new ActionButton2();
        existenceLabel = new InfoLabel();
        serieField = new TextField();
        serieLabel = new CaptionLabel2();
        descriptionLabel = new CaptionLabel2();
        descriptionField = new TextField();
        receivedButton = new ActionButton2();
        blockCheck = new CheckBox();
        menuBar = new javax.swing.JMenuBar();

        mainToolBar.setRollover(true);

        // finishButton is the only component on mainToolBar.
        finishButton.setText("finish");
        finishButton.setFocusable(false);
        finishButton.setHorizontalTextPosition(SwingConstants.CENTER);
        finishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        finishButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onFinishClicked(evt);
            }
        });
        mainToolBar.add(finishButton);

        actionToolBar.setRollover(true);

        // The XML, import, print, expense and payment buttons all sit on actionToolBar, so hiding
        // that toolbar removes every one of them.
        xmlButton.setText("xml");
        xmlButton.setFocusable(false);
        xmlButton.setHorizontalTextPosition(SwingConstants.CENTER);
        xmlButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        xmlButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onXmlClicked(evt);
            }
        });
        actionToolBar.add(xmlButton);

        importButton.setText("import");
        importButton.setFocusable(false);
        importButton.setHorizontalTextPosition(SwingConstants.CENTER);
        importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onImportClicked(evt);
            }
        });
        actionToolBar.add(importButton);
        actionToolBar.add(separatorAfterImport);

        printLabelButton.setText("print label");
        printLabelButton.setFocusable(false);
        printLabelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printLabelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printLabelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onPrintLabelClicked(evt);
            }
        });
        actionToolBar.add(printLabelButton);
        actionToolBar.add(separatorAfterPrintLabel);

        printBarcodeButton.setText("print barcode");
        printBarcodeButton.setFocusable(false);
        printBarcodeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printBarcodeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printBarcodeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onPrintBarcodeClicked(evt);
            }
        });
        actionToolBar.add(printBarcodeButton);
        actionToolBar.add(separatorAfterPrintBarcode);

        printPricesButton.setText("print prices");
        printPricesButton.setFocusable(false);
        printPricesButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printPricesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printPricesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onPrintPricesClicked(evt);
            }
        });
        actionToolBar.add(printPricesButton);
        actionToolBar.add(separatorAfterPrintPrices);

        expenseButton.setText("expense");
        expenseButton.setFocusable(false);
        expenseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        expenseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        expenseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onExpenseClicked(evt);
            }
        });
        actionToolBar.add(expenseButton);
        actionToolBar.add(separatorAfterExpense);

        paymentButton.setText("payment");
        paymentButton.setFocusable(false);
        paymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
        paymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        paymentButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onPaymentClicked(evt);
            }
        });
        actionToolBar.add(paymentButton);

        // The quantity box must be visible because onProductConfirmed reads the row quantity from
        // it.
        productPanel.setSearchVisible(true);
        productPanel.setQuantityVisible(true);

        idLabel.setText("id:");

        userLabel.setText("user:");

        codeLabel.setText("code:");

        // The id, user and date placeholders stay visible until loadPurchase replaces them.
        idValue.setText("id");

        userValue.setText("user");

        providerLabel.setText("provider:");

        dateLabel.setText("date:");

        dateValue.setText("date");

        tableScroll.setViewportView(itemsTable);

        // The total, credit, cash and count placeholders are replaced by updateTotals.
        totalValue.setText("total");

        totalCaption.setText("total:");

        creditTotal.setText("credit");

        creditCaption.setText("credit:");

        cashTotal.setText("cash");

        cashCaption.setText("cash:");

        countValue.setText("count");

        // The combo fires one event for the deselected item and one for the newly selected item.
        // onPriceListChanged acts only on the second.
        priceListCombo.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                PurchaseOrderForm.this.onPriceListChanged(evt);
            }
        });

        costLabel.setText("price");

        // A ChangeListener on a button fires on any model change (armed, pressed, rollover,
        // selected). The controller's setIvaIncluded can therefore be called several times per
        // click, and also when loadPurchase calls setSelected.
        ivaCheck.setText("iva");
        ivaCheck.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                PurchaseOrderForm.this.onIvaChanged(evt);
            }
        });

        // Same wiring as ivaCheck, sending the IEPS flag to setIepsIncluded.
        iepsCheck.setText("ieps");
        iepsCheck.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                PurchaseOrderForm.this.onIepsChanged(evt);
            }
        });

        costIncludeLabel.setText("the cost include");

        // The placeholder text is replaced by setValue in loadPurchase. The value is sent to the
        // controller only when the field loses focus.
        discountField.setText("numericFieldC1");
        discountField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                PurchaseOrderForm.this.onDiscountFocusLost(evt);
            }
        });

        discountLabel.setText("discount:");

        priceButton.setText("price");
        priceButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onPriceClicked(evt);
            }
        });

        existenceLabel.setText("existance");

        serieLabel.setText("serie:");

        descriptionLabel.setText("description:");

        // The received button fills each row's reviewed quantity from the order's revision
        // records.
        receivedButton.setText("received");
        receivedButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PurchaseOrderForm.this.onReceivedClicked(evt);
            }
        });

        blockCheck.setText("block");

        setJMenuBar(menuBar);

        // The horizontal layout is a single column holding, in order: the action toolbar row, the
        // item table, the count/price/totals row, the header block (labels, id, user, description,
        // provider, discount, serie, date, check boxes and mainToolBar), and the product search
        // row with the existence label and received button.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(tableScroll)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(countValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(priceButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(cashCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cashTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(creditCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(creditTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(codeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(providerLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(99, 99, 99)
                                        .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(userValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(providerField, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(blockCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(costIncludeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(ivaCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(iepsCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(23, 23, 23)
                                        .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                                        .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(discountField, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(serieLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(dateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(serieField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(dateValue, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(productPanel, GroupLayout.PREFERRED_SIZE, 650, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(existenceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(receivedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // Top to bottom: the toolbar row (toolbars 35 pixels high), the id/discount/date row, the
        // provider/serie row, the product row, then the table, which starts at 448 pixels and
        // takes all extra height, and the totals row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(mainToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(iepsCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(costIncludeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(blockCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(providerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(serieField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(serieLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(existenceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(receivedButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(countValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cashCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cashTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    private void onFinishClicked(ActionEvent evt)
    {
        finishOrder();
    }

    /**
     * With no row selected, this asks for confirmation and then creates a price printable for
     * every row, walking from the last row to the first. Otherwise it prints only the selected
     * row's product. Both use the price list selected in the combo.
     */
    private void onPrintPricesClicked(ActionEvent evt)
    {
        try
        {
            ListaDePrecio priceList = (ListaDePrecio) priceListCombo.getSelectedItem();
            PriceListPrintDialog priceDialog = new PriceListPrintDialog();
            int selectedRowIndex = itemsTable.getSelectedRow();
            if (selectedRowIndex < 0)
            {
                if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure print all labels"), Message.INSTANCE.get("label print"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                {
                    return;
                }
                for (int i = itemsTable.getRowCount() - 1; i >= 0; i--)
                {
                    priceDialog.createPrintable(true, ((PedidoDeCompraDet) itemsModel.getRow(i)).getProduct(), priceList);
                }
            } else
            {
                priceDialog.createPrintable(true, ((PedidoDeCompraDet) itemsModel.getRow(selectedRowIndex)).getProduct(), priceList);
            }
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The confirmation is asked before the try block, so cancelling leaves without creating a
     * dialog. With no selection, every row prints as many barcodes as its quantity truncated to an
     * int; for example, a quantity of 2.75 prints 2.
     */
    private void onPrintBarcodeClicked(ActionEvent evt)
    {
        int selectedRow = itemsTable.getSelectedRow();
        if (selectedRow < 0)
        {
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure print all codes"), Message.INSTANCE.get("code print"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            {
                return;
            }
        }
        try
        {
            BarcodePrintDialog dialog = new BarcodePrintDialog();
            if (selectedRow < 0)
            {
                for (int i = itemsTable.getRowCount() - 1; i >= 0; i--)
                {
                    PedidoDeCompraDet item = (PedidoDeCompraDet) itemsModel.getRow(i);
                    dialog.createPrintable(null, null, item.getQuantity().intValue(), true, item.getProduct());
                }
            } else
            {
                PedidoDeCompraDet item = (PedidoDeCompraDet) itemsModel.getRow(selectedRow);
                // Serial products skip the count prompt. They print one barcode per serial
                // recorded as an ENTRY movement of the "order purchase" document for this detail's
                // id, using the serial's own code.
                if (item.getProductRef().getType().equals(ProductType.SERIAL))
                {
                    List<KardexSerial> serials = (List<KardexSerial>) (List) KardexSerial.find(SerialMovement.ENTRY, "order purchase", item.getId());
                    for (KardexSerial serial : serials)
                    {
                        MainFrame.cashDrawer.print(true, 1, BigDecimal.ZERO, serial.getSerial().getCode(), item.getProductRef());
                    }
                } else
                {
                    // For other products the user chooses the label count. Cancelling the dialog
                    // prints nothing.
                    quantityDialog.setEntry("labels", "quantity");
                    quantityDialog.setVisible(true);
                    if (quantityDialog.isAccepted())
                    {
                        dialog.createPrintable(null, null, quantityDialog.getAmount().intValue(), true, item.getProduct());
                    }
                }
            }
        } catch (AppException | ParserConfigurationException | TransformerException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The format question is asked once for the whole run. Yes selects format true, while No or
     * closing the dialog selects false.
     */
    private void onPrintLabelClicked(ActionEvent evt)
    {
        int selectedRow = itemsTable.getSelectedRow();
        if (selectedRow < 0)
        {
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("sure print all labels"), Message.INSTANCE.get("label print"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            {
                return;
            }
        }
        try
        {
            int option = JOptionPane.showConfirmDialog(null, "Formato 1", "Formato", JOptionPane.YES_NO_OPTION);
            boolean format = option == JOptionPane.YES_OPTION;
            LabelPrintDialog dialog = new LabelPrintDialog();
            if (selectedRow < 0)
            {
                // As with barcodes, printing all rows uses each row's quantity truncated to an int
                // as the label count, walking the rows from last to first.
                for (int i = itemsTable.getRowCount() - 1; i >= 0; i--)
                {
                    PedidoDeCompraDet item = (PedidoDeCompraDet) itemsModel.getRow(i);
                    dialog.createPrintable(format, item.getQuantity().intValue(), true, item.getProduct());
                }
            } else
            {
                // A single selected row always asks for the count rather than using its quantity.
                quantityDialog.setEntry("labels", "quantity");
                quantityDialog.setVisible(true);
                if (quantityDialog.isAccepted())
                {
                    PedidoDeCompraDet item = (PedidoDeCompraDet) itemsModel.getRow(selectedRow);
                    dialog.createPrintable(format, quantityDialog.getAmount().intValue(), true, item.getProduct());
                }
            }
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Only .xls files are offered. Cancelling the chooser returns before anything is read.
     */
    private void onImportClicked(ActionEvent evt)
    {
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Exel", "xls");
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(filter);
        fileChooser.setDialogTitle("Archivo de Compra");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        try
        {
            // The controller reads the spreadsheet into the order and returns text describing
            // products it could not place, which is shown first in the result dialog.
            String lostProducts = purchaseController.importFile(new FileInputStream(fileChooser.getSelectedFile().toString()));
            ImportResultDialog dialog = new ImportResultDialog();
            dialog.append(lostProducts);
            dialog.append("Se realizó la importación de:" + fileChooser.getSelectedFile());
            dialog.setVisible(true);
            // The import may add or change any number of rows, so the whole model is reloaded from
            // the controller and the totals recomputed.
            itemsModel.setRows(purchaseController.getDetails());
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
            updateTotals();
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } catch (FileNotFoundException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * A selection change needs a selected row whose product can be priced. Without one, costLabel
     * keeps its previous text.
     */
    private void onPriceListChanged(java.awt.event.ItemEvent evt)
    {
        if (evt.getStateChange() == ItemEvent.SELECTED)
        {
            int index = itemsTable.getSelectedRow();
            if (index < 0)
            {
                return;
            }
            PedidoDeCompraDet det = (PedidoDeCompraDet) itemsModel.getRow(index);
            updateCostLabel(det.getProduct());
        }
    }

    /**
     * Errors from the controller are shown but the check box stays as the user left it, so the box
     * and the order can disagree until the next successful change.
     */
    private void onIvaChanged(javax.swing.event.ChangeEvent evt)
    {
        try
        {
            purchaseController.setIvaIncluded(ivaCheck.isSelected());
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void onIepsChanged(javax.swing.event.ChangeEvent evt)
    {
        try
        {
            purchaseController.setIepsIncluded(iepsCheck.isSelected());
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * The discount is committed only on focus loss. Failures are logged rather than shown, so the
     * user gets no message if the controller rejects the value.
     */
    private void onDiscountFocusLost(java.awt.event.FocusEvent evt)
    {
        try
        {
            purchaseController.setDiscount(discountField.getValue());
        } catch (AppException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Does nothing without a selected row. The dialog receives the row's product and the list
     * currently selected in the combo.
     */
    private void onPriceClicked(ActionEvent evt)
    {
        int selectedRow = itemsTable.getSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }
        PedidoDeCompraDet detail = (PedidoDeCompraDet) itemsModel.getRow(selectedRow);
        ProductPriceDialog dialog = new ProductPriceDialog(detail.getProduct(), (ListaDePrecio) priceListCombo.getSelectedItem());
        dialog.setVisible(true);
    }

    /**
     * Matches each row to the order's revision records by product. Matched records set the row's
     * reviewed quantity and are removed. Whatever remains was received but not ordered and is
     * listed in an error dialog. Example: rows for products A and B with records A:5 and C:2 give
     * A a reviewed quantity of 5, leave B unchanged, and report C with quantity 2.
     */
    private void onReceivedClicked(ActionEvent evt)
    {
        try
        {
            List returns = PedidoDeCompraDetRevision.findByOrder(purchaseController.getOrder());
            for (PedidoDeCompraDet det : (List<PedidoDeCompraDet>) (List) itemsModel.getRows())
            {
                // indexOf compares through ReceivedQuantity.equals against a probe built from the
                // product id alone. Because matched records are removed, a second row with the
                // same product finds no record.
                int index = returns.indexOf(new ReceivedQuantity(det.getProductRef().getId()));
                if (index >= 0)
                {
                    det.setReviewedQuantity(((ReceivedQuantity) returns.get(index)).getQuantity());
                    returns.remove(index);
                }
            }
            String notRequestedText = "";
            for (ReceivedQuantity det : (List<ReceivedQuantity>) returns)
            {
                // Each leftover record adds one line of the form product, "Cantidad:", quantity.
                notRequestedText += Producto.find(det.getProductId()) + ",  Cantidad: " + det.getQuantity() + "\n";
            }
            if (!notRequestedText.isEmpty())
            {
                JOptionPane.showMessageDialog(this, notRequestedText, "Recibido", JOptionPane.ERROR_MESSAGE);
            }

            // Forces a repaint so ProductRowRenderer recolors column 8 with the new reviewed
            // quantities.
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void onExpenseClicked(ActionEvent evt)
    {
        PurchaseExpenseForm dialog = new PurchaseExpenseForm(purchaseController.getOrder());
        dialog.setVisible(true);
    }

    /**
     * Opens the order's payments panel inside the main frame under the given menu path.
     */
    private void onPaymentClicked(ActionEvent evt)
    {
        try
        {
            PurchasesPanel panel = new PurchasesPanel(purchaseController.getOrder());
            MainFrame.openFrame(panel, "purchase->provider->credits");
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Nothing changes unless the dialog is accepted. After loadXml the whole table and the totals
     * are rebuilt from the controller's details.
     */
    private void onXmlClicked(ActionEvent evt)
    {
        XmlImportDialog dialog = new XmlImportDialog();
        dialog.setVisible(true);
        if (dialog.isAccepted())
        {
            try
            {
                purchaseController.loadXml(dialog.getXml());
                itemsModel.setRows(purchaseController.getDetails());
                itemsTable.tableChanged(new TableModelEvent(itemsModel));
                updateTotals();
            } catch (AppException ex)
            {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    /**
     * Component fields are assigned only in initComponents. Any code that touches them before
     * initialize has run sees null.
     */
    private com.fenvolio.propsui.components.CashCutTable itemsTable;
    private com.fenvolio.propsui.components.ActionButton finishButton;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JToolBar actionToolBar;
    private com.fenvolio.propsui.components.ActionButton2 xmlButton;
    private com.fenvolio.propsui.components.ActionButton2 importButton;
    private javax.swing.JToolBar.Separator separatorAfterImport;
    private com.fenvolio.propsui.components.ActionButton2 printLabelButton;
    private javax.swing.JToolBar.Separator separatorAfterPrintLabel;
    private com.fenvolio.propsui.components.ActionButton2 printBarcodeButton;
    private javax.swing.JToolBar.Separator separatorAfterPrintBarcode;
    private com.fenvolio.propsui.components.ActionButton2 printPricesButton;
    private javax.swing.JToolBar.Separator separatorAfterPrintPrices;
    private com.fenvolio.propsui.components.ActionButton2 expenseButton;
    private javax.swing.JToolBar.Separator separatorAfterExpense;
    private com.fenvolio.propsui.components.ActionButton2 paymentButton;
    private ProviderField providerField;
    private AllProductSearch productPanel;
    private com.fenvolio.propsui.components.CaptionLabel2 providerLabel;
    private com.fenvolio.propsui.components.InfoLabel idValue;
    private com.fenvolio.propsui.components.CaptionLabel2 idLabel;
    private com.fenvolio.propsui.components.InfoLabel userValue;
    private com.fenvolio.propsui.components.CaptionLabel2 userLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 dateLabel;
    private com.fenvolio.propsui.components.InfoLabel dateValue;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JMenuBar menuBar;
    private com.fenvolio.propsui.components.ValueLabel cashTotal;
    private com.fenvolio.propsui.components.CaptionLabel cashCaption;
    private com.fenvolio.propsui.components.ValueLabel creditTotal;
    private com.fenvolio.propsui.components.CaptionLabel creditCaption;
    private com.fenvolio.propsui.components.ValueLabel totalValue;
    private com.fenvolio.propsui.components.CaptionLabel totalCaption;
    private com.fenvolio.propsui.components.ValueLabel countValue;
    private com.fenvolio.propsui.components.ComboBox priceListCombo;
    private com.fenvolio.propsui.components.ValueLabel costLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 codeLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 discountLabel;
    private com.fenvolio.propsui.components.NumericField discountField;
    private com.fenvolio.propsui.components.CheckBox ivaCheck;
    private com.fenvolio.propsui.components.CheckBox iepsCheck;
    private com.fenvolio.propsui.components.CaptionLabel2 costIncludeLabel;
    private com.fenvolio.propsui.components.ActionButton2 priceButton;
    private com.fenvolio.propsui.components.InfoLabel existenceLabel;
    private com.fenvolio.propsui.components.ActionButton2 receivedButton;
    private com.fenvolio.propsui.components.TextField descriptionField;
    private com.fenvolio.propsui.components.CaptionLabel2 descriptionLabel;
    private com.fenvolio.propsui.components.TextField serieField;
    private com.fenvolio.propsui.components.CaptionLabel2 serieLabel;
    private com.fenvolio.propsui.components.CheckBox blockCheck;

    /**
     * Runs when the provider field changes. If rows exist, the user must confirm before the
     * provider is applied to every row. Declining leaves the rows with their old provider, while
     * the field keeps the new one, and finishOrder and saveBeforeClose send that value to the
     * controller.
     */
    @Override
    public void onValueChanged()
    {
        productPanel.clear();
        if (itemsModel.getItemCount() > 0)
        {
            if (JOptionPane.showConfirmDialog(rootPane, Message.INSTANCE.get("put the provider to everything"), Message.INSTANCE.get("provider"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        Proveedor provider = providerField.getProvider();
        try
        {
            // The loop is bounded by the table's row count but reads rows from the model, so it
            // assumes the two counts are equal.
            for (int i = 0; i < itemsTable.getRowCount(); i++)
            {
                PedidoDeCompraDet det = (PedidoDeCompraDet) itemsModel.getRow(i);
                purchaseController.setProvider(provider, det);
            }
            itemsModel.setRows(purchaseController.getDetails());
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * A new product in the search panel makes the shown existence stale, so the label is reset to
     * "..." until the next confirmed product.
     */
    @Override
    public void onProductChanged()
    {
        if (showExistence)
        {
            clearExistence();
        }
    }

    @Override
    public void onIdEntered(Integer id)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Adds one row from the product panel. The cost dialog is shown first, and serial products
     * then need their serials captured. The DetailEntry is built with the serials (null for other
     * products), the provider, cost mode, cost, quantity and product. Any distribution is applied
     * to the returned item, and the table, totals, cost label and existence are refreshed.
     */
    @Override
    public void onProductConfirmed()
    {
        try
        {
            Producto product = productPanel.getProduct();
            BigDecimal quantity = productPanel.getQuantity();
            itemEntryDialog.setProduct(product);
            itemEntryDialog.setVisible(true);
            // Cancelling the cost dialog adds nothing and leaves the search panel as it was.
            if (!itemEntryDialog.isAccepted())
            {
                return;
            }
            List serials = null;
            if (product.getType().equals(ProductType.SERIAL))
            {
                // The capture dialog expects as many serials as the quantity truncated to an int;
                // for example, a quantity of 3 asks for 3. A null or empty result aborts the add
                // with a PurchaseException.
                serials = SerialCaptureDialog.capture("Capture Serials", new SerialCaptureCallback(), quantity.intValue());
                if (serials == null || serials.isEmpty())
                {
                    throw new PurchaseException("there are not serial captured");
                }
            }
            DetailEntry detail = new DetailEntry(serials, providerField.getProvider(), itemEntryDialog.getCostMode(), itemEntryDialog.getCost(), quantity, product);
            OrderItem item = purchaseController.addDetail(detail);
            // The distribution is applied after addDetail, because it needs the OrderItem the
            // controller created for the new row.
            if (itemEntryDialog.getDistribution() != null)
            {
                CostDistribution costDistribution = new CostDistribution(AppContext.CURRENT);
                costDistribution.apply(itemEntryDialog.getDistribution(), itemEntryDialog.getDistributionMode(), item);
            }
            itemsModel.setRows(purchaseController.getDetails());
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
            if (itemsModel.getRowCount() >= 0)
            {
                // Selecting the last row fires SelectedRowListener, which may update costLabel
                // before the explicit update below.
                itemsTable.changeSelection(itemsTable.getRowCount() - 1, 0, false, false);
            }
            updateTotals();
            updateCostLabel(product);
            if (showExistence)
            {
                updateExistence(product);
            }
        } catch (AppException | PurchaseException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * With no order the method returns early and every label keeps its placeholder. Otherwise each
     * header field is copied from the order, the date is formatted as day/month/year, and the rows
     * and totals are loaded.
     */
    private void loadPurchase()
    {
        PedidoDeCompra compra = purchaseController.getOrder();
        if (compra == null)
        {
            return;
        }
        idValue.setText(compra.getId().toString());
        descriptionField.setText(compra.getDescription());
        descriptionField.setToolTipText(compra.getDescription());
        dateValue.setText(new SimpleDateFormat("dd/MM/yyyy").format(compra.getDate()));
        userValue.setText(compra.getUser().toString());
        ivaCheck.setSelected(compra.isIvaIncluded());
        iepsCheck.setSelected(compra.isIepsIncluded());
        discountField.setValue(compra.getDiscount());
        providerField.setProvider(compra.getProvider());
        serieField.setText(compra.getSerie());
        blockCheck.setSelected(compra.isBlocked());
        itemsModel.setRows(purchaseController.getDetails());
        itemsTable.tableChanged(new TableModelEvent(itemsModel));
        updateTotals();
    }

    /**
     * Double-click editing keyed by the selected column: 9 quantity, 10 factor, 11 base price, 12
     * cost, 4 batch, 5 elaboration date, 6 expiration date, 2 remove row, 3 observation. Any other
     * column just refreshes the table. Cancelling a dialog returns before the refresh, but the
     * finally block still clears the product panel.
     */
    public void onTableDoubleClick(MouseEvent e)
    {
        if (e.getClickCount() < 2)
        {
            return;
        }
        // The first click of the pair has already selected the cell, so the selected row and
        // column identify the cell that was double-clicked.
        int row = itemsTable.getSelectedRow();
        int column = itemsTable.getSelectedColumn();
        try
        {
            PedidoDeCompraDet det = (PedidoDeCompraDet) itemsModel.getRow(row);
            switch (column)
            {
                case 9:
                    quantityDialog.setEntry("modify", "quantity");
                    quantityDialog.setVisible(true);
                    if (!quantityDialog.isAccepted())
                    {
                        return;
                    }
                    // A row with a null or zero quantity has no cost yet. The cost dialog runs
                    // first, and setCostData stores its mode and cost with a zero third argument
                    // before the new quantity is set. Cancelling the cost dialog also discards the
                    // quantity just entered.
                    if (det.getQuantity() == null || det.getQuantity().compareTo(BigDecimal.ZERO) == 0)
                    {
                        itemEntryDialog.setProduct(det.getProduct());
                        itemEntryDialog.setVisible(true);
                        if (!itemEntryDialog.isAccepted())
                        {
                            return;
                        }
                        purchaseController.setCostData(itemEntryDialog.getCostMode(), itemEntryDialog.getCost(), BigDecimal.ZERO, det);
                        if (itemEntryDialog.getDistribution() != null)
                        {
                            CostDistribution costDistribution = new CostDistribution(AppContext.CURRENT);
                            costDistribution.apply(itemEntryDialog.getDistribution(), itemEntryDialog.getDistributionMode(), det);
                        }
                    }
                    purchaseController.setQuantity(quantityDialog.getAmount(), det);
                    break;
                case 11:
                    // Factor, base price and cost can be edited only on rows with a non-zero
                    // quantity. Otherwise the case breaks out and the table is refreshed without
                    // changes.
                    if (det.getQuantity() == null || det.getQuantity().compareTo(BigDecimal.ZERO) == 0)
                    {
                        break;
                    }
                    quantityDialog.setEntry("modify", "base price");
                    quantityDialog.setVisible(true);
                    if (!quantityDialog.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setBasePrice(quantityDialog.getAmount(), det);
                    break;
                case 12:
                    if (det.getQuantity() == null || det.getQuantity().compareTo(BigDecimal.ZERO) == 0)
                    {
                        break;
                    }
                    // The dialog is preloaded with the row's current cost and cost mode, so
                    // accepting without edits sends the same cost back to setCost.
                    itemEntryDialog.setProductValues(det.getProduct(), det.getCost(), det.getCostMode());
                    itemEntryDialog.setVisible(true);
                    if (!itemEntryDialog.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setCost(itemEntryDialog.getCost(), det);
                    if (itemEntryDialog.getDistribution() != null)
                    {
                        CostDistribution costDistribution = new CostDistribution(AppContext.CURRENT);
                        costDistribution.apply(itemEntryDialog.getDistribution(), itemEntryDialog.getDistributionMode(), det);
                    }
                    break;
                case 10:
                    if (det.getQuantity() == null || det.getQuantity().compareTo(BigDecimal.ZERO) == 0)
                    {
                        break;
                    }
                    quantityDialog.setEntry("modify", "factor");
                    quantityDialog.setVisible(true);
                    if (!quantityDialog.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setFactor(quantityDialog.getAmount(), det);
                    break;
                case 4:
                    BatchEntryDialog dialog = new BatchEntryDialog(det.getBatch());
                    dialog.setVisible(true);
                    if (!dialog.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setBatch(dialog.getBatch(), det);
                    break;
                case 5:
                    ElaborationDateDialog dialog1 = new ElaborationDateDialog(det.getElaborationDate());
                    dialog1.setVisible(true);
                    if (!dialog1.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setElaborationDate(dialog1.getDate(), det);
                    break;
                case 6:
                    ExpirationDateDialog dialog2 = new ExpirationDateDialog(det.getExpirationDate());
                    dialog2.setVisible(true);
                    if (!dialog2.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setExpirationDate(dialog2.getDate(), det);
                    break;
                case 2:
                    // A row with a positive requested quantity cannot be removed. A null or zero
                    // requested quantity lets removeDetail proceed.
                    if (det.getRequestedQuantity() != null && det.getRequestedQuantity().compareTo(BigDecimal.ZERO) > 0)
                    {
                        JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant remove if has request quantity"));
                        return;
                    }
                    purchaseController.removeDetail(det);
                    break;
                case 3:
                    LabelInputDialog labelInputDialog = new LabelInputDialog();
                    labelInputDialog.show("row observation", "observation", det.getObservation());
                    labelInputDialog.setVisible(true);
                    if (!labelInputDialog.isAccepted())
                    {
                        return;
                    }
                    purchaseController.setObservation(labelInputDialog.getText(), det);
                    break;
            }
            // The model is reloaded from the controller after every handled case, so removals and
            // recalculated values appear. The cost label then shows the edited row's product.
            itemsModel.setRows(purchaseController.getDetails());
            itemsTable.tableChanged(new TableModelEvent(itemsModel));
            updateTotals();
            updateCostLabel(det.getProduct());
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } finally
        {
            // Clearing the search panel in finally resets it after every double-click: accepted,
            // cancelled or failed.
            productPanel.clear();
        }
    }

    /**
     * Finishing is refused until the controller reports that every row has a cost. On success the
     * header values go to finish under the same keys saveBeforeClose uses, the window closes, and
     * the parent window is shown and reloaded. If finish throws, the window stays open with the
     * error shown.
     */
    private void finishOrder()
    {
        try
        {
            if (purchaseController.hasAllCosts())
            {
                HashMap<String, Object> values = new HashMap<>();
                values.put("description", descriptionField.getText());
                values.put("serie", serieField.getText());
                values.put("provider", providerField.getProvider());
                values.put("block", blockCheck.isSelected());
                purchaseController.finish(values);
                dispose();
                parentWindow.setVisible(true);
                parentWindow.reload();
            } else
            {
                JOptionPane.showMessageDialog(this, Message.INSTANCE.get("all products must have cost price"));
            }
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Sums each row's total into credit or cash according to isCredit, and adds up the non-null
     * quantities. The IVA, IEPS and discount inputs stay enabled only while the quantity sum is
     * zero. Example: a credit row with total 100 and quantity 2 plus a cash row with total 50 and
     * quantity 1 give credit 100, cash 50, total 150, count 3, and all three inputs disabled.
     */
    private void updateTotals()
    {
        int flag = 0;
        BigDecimal cantidad = BigDecimal.ZERO;
        BigDecimal credito = BigDecimal.ZERO;
        BigDecimal efectivo = BigDecimal.ZERO;
        for (PedidoDeCompraDet det : (List<PedidoDeCompraDet>) (List) itemsModel.getRows())
        {
            if (det.isCredit())
            {
                credito = credito.add(det.getTotal());
            } else
            {
                efectivo = efectivo.add(det.getTotal());
            }
            if (det.getQuantity() != null)
            {
                cantidad = cantidad.add(det.getQuantity());
            }
            if (flag == 0)
            {
                flag = det.getQuantity() != null && det.getQuantity().compareTo(BigDecimal.ZERO) > 0 ? 1 : 0;
            }
        }
        ivaCheck.setEnabled(cantidad.compareTo(BigDecimal.ZERO) == 0);
        iepsCheck.setEnabled(cantidad.compareTo(BigDecimal.ZERO) == 0);
        discountField.setEnabled(cantidad.compareTo(BigDecimal.ZERO) == 0);
        countValue.setText(cantidad.toString());
        creditTotal.setText(credito.toString());
        cashTotal.setText(efectivo.toString());
        totalValue.setText(credito.add(efectivo).toString());
    }

    /**
     * Shows the price of the product in the selected price list.
     */
    private void updateCostLabel(Producto detail)
    {
        try
        {
            ListaDePrecio selected = (ListaDePrecio) priceListCombo.getSelectedItem();
            // The price depends on the product, the list selected in the combo and the current
            // store. A null result clears the label, and an AppException leaves the previous text
            // in place.
            PriceResult price = priceCalculator.calculate(detail, selected, AppContext.CURRENT.store);
            costLabel.setText(price == null ? "" : price.toString());
        } catch (AppException ignore)
        {
        }
    }

    /**
     * Hook from FormFrame. The header values are saved only while the order's status is exactly
     * "active". The order is handed to the parent window whenever one exists, whatever its status.
     */
    @Override
    protected void saveBeforeClose()
    {
        try
        {
            if (purchaseController.getOrder().getStatus().equals("active"))
            {
                // Uses the same four keys as finishOrder, so both paths store description, serie,
                // provider and block the same way.
                HashMap<String, Object> values = new HashMap<>();
                values.put("description", descriptionField.getText());
                values.put("serie", serieField.getText());
                values.put("provider", providerField.getProvider());
                values.put("block", blockCheck.isSelected());
                purchaseController.save(values);
            }
            if (parentWindow != null)
            {
                parentWindow.addOrder(purchaseController.getOrder());
            }
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void updateExistence(Producto product)
    {
        try
        {
            // Existence is rounded to two decimals half-up before display; for example, 3.456
            // shows as 3.46 and 2.005 as 2.01.
            BigDecimal existence = Inventario.getExistence(product, AppContext.CURRENT.store).setScale(2, RoundingMode.HALF_UP);
            existenceLabel.setText(existence.toString());
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void clearExistence()
    {
        existenceLabel.setText("...");
    }

    /**
     * The dialog receives the controller itself, so it reads the order's live detail data rather
     * than the table model.
     */
    private void showProductCosts()
    {
        CostDetailDialog dialog = new CostDetailDialog(purchaseController);
        dialog.setVisible(true);
    }

    /**
     * Updates costLabel for the newly selected row. It ignores intermediate events while the
     * selection is still adjusting, and rows whose price info is null.
     */
    private class SelectedRowListener implements ListSelectionListener
    {

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            int index = itemsTable.getSelectedRow();
            if (e.getValueIsAdjusting() || index < 0)
            {
                return;
            }
            PedidoDeCompraDet det = (PedidoDeCompraDet) itemsModel.getRow(index);
            if (det.getPriceInfo() == null)
            {
                return;
            }
            updateCostLabel(det.getProduct());
        }

    }

    /**
     * Colors the row by comparing the reviewed quantity with the ordered quantity.
     */
    class ProductRowRenderer extends DefaultTableCellRenderer
    {

        /**
         * One renderer instance draws every cell of column 8, so each branch sets both colors to
         * stop a row inheriting the previous row's colors. Example: ordered 10 with 8 reviewed
         * shows red, 12 reviewed shows the excess color, and 10 reviewed or no reviewed quantity
         * shows black.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
        {
            // The row index passed in is the view row, which is used directly as the model row.
            PedidoDeCompraDet detail = (PedidoDeCompraDet) itemsModel.getRow(row);
            if (detail.getReviewedQuantity() != null && detail.getQuantity() != null)
            {
                if (detail.getReviewedQuantity().compareTo(detail.getQuantity()) < 0)
                {
                    this.setForeground(Color.RED);
                } else if (detail.getReviewedQuantity().compareTo(detail.getQuantity()) > 0)
                {
                    this.setForeground(Colors.EXCESS);
                } else
                {
                    this.setForeground(Color.BLACK);
                }
            } else
            {
                this.setForeground(Color.BLACK);
            }
            // DefaultTableCellRenderer's setForeground and setBackground store these as its
            // unselected colors. The super call applies them to rows that are not selected and
            // uses the table's selection colors for selected rows.
            if (selected)
            {
                this.setBackground(Color.LIGHT_GRAY);
            } else if (row % 2 == 0)
            {
                this.setBackground(Color.WHITE);
            } else
            {
                this.setBackground(table.getBackground());
            }
            this.setHorizontalAlignment(SwingConstants.RIGHT);
            return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        }
    }

    /**
     * The single menu item's action runs editSerials against the currently selected row.
     */
    private void initPopupMenu()
    {
        popupMenu.add(editSerialsMenuItem);
        editSerialsMenuItem.addActionListener(e -> editSerials());
    }

    /**
     * Popup triggers are checked on both press and release, because platforms differ on which
     * mouse event is the trigger. Right-clicking a row selects it first, so editSerials acts on
     * the row under the pointer.
     */
    private void initTableKeys()
    {
        itemsTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handlePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                handlePopup(e);
            }

            private void handlePopup(MouseEvent e)
            {
                if (!e.isPopupTrigger())
                {
                    return;
                }
                // A click below the last row gives -1 and shows no menu.
                int row = itemsTable.rowAtPoint(e.getPoint());
                if (row < 0)
                {
                    return;
                }
                itemsTable.setRowSelectionInterval(row, row);
                boolean enabled = itemsTable.getSelectedRow() >= 0;
                editSerialsMenuItem.setEnabled(enabled);
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
        // Shift+F10 opens the same menu from the keyboard while focus is anywhere inside the
        // table. The menu appears under column 0 of the selected row, 16 pixels in from its left
        // edge.
        itemsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_DOWN_MASK), "showSerialsPopupMenu");
        itemsTable.getActionMap().put("showSerialsPopupMenu", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int row = itemsTable.getSelectedRow();
                if (row < 0)
                {
                    return;
                }
                Rectangle cell;
                try
                {
                    // If the cell rectangle cannot be computed, the key press is ignored rather
                    // than opening the menu at an undefined spot.
                    cell = itemsTable.getCellRect(row, 0, true);
                } catch (Exception ignore)
                {
                    return;
                }
                editSerialsMenuItem.setEnabled(true);
                popupMenu.show(itemsTable, cell.x + 16, cell.y + cell.height);
            }
        });
    }

    /**
     * Converts the selected view row to a model row before reading it. The id passed on comes from
     * getProductIdAt, which returns the detail row's own id. With no serials it shows an
     * information message; a null result from the edit dialog means cancel, and otherwise the
     * edited list goes to the controller.
     */
    private void editSerials()
    {
        try
        {
            int index = itemsTable.getSelectedRow();
            if (index < 0)
            {
                return;
            }
            int modelRow = itemsTable.convertRowIndexToModel(index);
            Integer productId = getProductIdAt(modelRow);
            List<SerialEditItem> serials = loadSerials(productId);
            if (serials == null || serials.isEmpty())
            {
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(itemsTable), "No serials found for this row.", "Information", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            List updated = SerialEditDialog.edit("Edit serials", serials);
            if (updated == null)
            {
                return;
            }
            saveSerials(productId, updated);
        } catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Protected so a subclass can override it. The value returned is the detail's getId, the same
     * id the barcode printing uses to look up serials.
     */
    protected Integer getProductIdAt(int row)
    {
        PedidoDeCompraDet det = (PedidoDeCompraDet) itemsModel.getRow(row);
        return det.getId();
    }

    /**
     * Looks up the serial movements filed under the "order purchase" document for the given id and
     * copies each serial's number, alternate serial, model, color, status and code into an edit
     * item. No matches give an empty list.
     */
    protected List<SerialEditItem> loadSerials(Integer productId) throws AppException
    {
        List<SerialEditItem> list = new ArrayList<>();
        List<KardexSerial> serials = (List<KardexSerial>) (List) KardexSerial.findByDocument("order purchase", productId);
        for (KardexSerial serial : serials)
        {
            list.add(new SerialEditItem(serial.getSerial().getSerialNumber(), serial.getSerial().getAltSerial(), serial.getSerial().getModel(), serial.getSerial().getColor(), serial.getSerial().getStatus(), serial.getSerial().getCode()));
        }
        return list;
    }

    /**
     * Hands the edited items and the id from getProductIdAt to the controller's updateSerials.
     */
    protected void saveSerials(Integer productId, List<SerialEditItem> items) throws AppException
    {
        purchaseController.updateSerials(productId, items);
    }
}
