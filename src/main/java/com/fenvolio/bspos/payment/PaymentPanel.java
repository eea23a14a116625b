/*
 * Builds a Swing screen for a sale ticket and its payment. The screen has a customer panel, a code
 * lookup, a toolbar of actions, option combos and radios, an items table and a one-row totals
 * strip. The constructor runs initComponents, which creates every component, gives it starting
 * text and arranges it with two GroupLayouts; the constructor then pins a few sizes. No listeners
 * are attached here: the SaleDialogView and TicketView getters hand each component to outside
 * code, often under a getter name unlike the component's caption, and refresh redraws the table
 * after its rows change.
 */
package com.fenvolio.bspos.payment;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.m.productsearch.InventoryLookup;
import com.fenvolio.bspos.sale.SaleDialogView;
import com.fenvolio.bspos.sale.ui.detail.PaymentHandler;
import com.fenvolio.bspos.sale.ui.detail.PaymentListener;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.LinkLabel;
import com.fenvolio.propsui.components.RadioButton;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Holds no state beyond its components. Every field below is assigned once in initComponents and
 * never replaced, so a reference returned by a getter stays the live component for the panel's
 * whole life.
 */
public class PaymentPanel extends JPanel implements SaleDialogView, TicketView {
    
    /**
     * Joins countedRadio and creditRadio so that selecting one clears the other.
     */
    private ButtonGroup paymentTypeGroup;
    private ActionButton cancelButton;
    private ComboBox cfdiUseCombo;
    private CaptionLabel2 cfdiUseLabel;
    private ClientPanel customerPanel;
    private ValueLabel countLabel;
    private RadioButton countedRadio;
    private RadioButton creditRadio;
    private JScrollPane tableScrollPane;
    private CashCutTable itemsTable;
    private ValueLabel discountLabel;
    private CaptionLabel2 expiresLabel;
    private DateField expiresField;
    private ComboBox paymentCombo;
    private CaptionLabel2 financingLabel;
    private ValueLabel hitchLabel;
    private ValueLabel iepsLabel;
    private ValueLabel ivaLabel;
    private JToolBar.Separator toolBarSeparator;
    private JToolBar toolBar;
    private CaptionLabel2 codeLabel;
    private ActionButton2 outstandingButton;
    private ActionButton paymentButton;
    private ComboBox periodCombo;
    private CaptionLabel2 periodLabel;
    private ComboBox priceListCombo;
    private CaptionLabel2 priceListLabel;
    private ActionButton2 printButton;
    private CheckBox printPriceButton;
    private InventoryLookup codeField;
    private TextField installmentsField;
    private LinkLabel ellipsisButton;
    /**
     * Declared as ValueLabel but filled with an AmountLabel in initComponents, so at runtime it
     * holds that subtype.
     */
    private ValueLabel totalValueLabel;
    private JPanel totalsPanel;
    private CaptionLabel totalCaptionLabel;
    private ComboBox financingCombo;
 
    /**
     * Must call initComponents first: every field is null until then, and the size calls below
     * would throw a NullPointerException.
     */
    public PaymentPanel() {
        initComponents();
        // Only outstandingButton gets the highlight text color; the other toolbar buttons keep
        // their default look.
        outstandingButton.setForeground(Colors.HIGHLIGHT);
        // The border is removed and the viewport made non-opaque so that, together with the
        // non-opaque scroll pane and table, the panel's own background shows behind the rows.
        tableScrollPane.setBorder(null);
        tableScrollPane.getViewport().setOpaque(false);
        // Giving preferred, minimum and maximum the same value asks for a fixed size. The 500 px
        // width matches the 500 px the horizontal layout gives customerPanel, and its vertical
        // entry uses PREFERRED_SIZE bounds, so it stays 110 px tall.
        customerPanel.setPreferredSize(new java.awt.Dimension(500,110));
        customerPanel.setMaximumSize(new java.awt.Dimension(500,110));
        customerPanel.setMinimumSize(new java.awt.Dimension(500,110));
        // codeField's horizontal layout entry takes its minimum and preferred width from the
        // component (550 px) but caps it at Short.MAX_VALUE. It can therefore widen past 550 px
        // but never shrink below it.
        codeField.setPreferredSize(new java.awt.Dimension(550,32));
        codeField.setMaximumSize(new java.awt.Dimension(550,32));
        codeField.setMinimumSize(new java.awt.Dimension(550,32));
        // Runs after initComponents, so these 175 by 26 bounds replace the 250 by 32767 maximum
        // set there. Moving these calls before initComponents would let the earlier value win.
        cfdiUseCombo.setPreferredSize(new java.awt.Dimension(175,26));
        cfdiUseCombo.setMaximumSize(new java.awt.Dimension(175,26));
        cfdiUseCombo.setMinimumSize(new java.awt.Dimension(175,26));        
    }
    
    /**
     * Creates every component before configuring any, because the layout groups at the end refer
     * to all of them together.
     */
    private void initComponents() {

        paymentTypeGroup = new ButtonGroup();
        customerPanel = new ClientPanel();
        totalsPanel = new JPanel();
        countLabel = new ValueLabel();
        discountLabel = new ValueLabel();
        ivaLabel = new ValueLabel();
        iepsLabel = new ValueLabel();
        hitchLabel = new ValueLabel();
        totalValueLabel = new com.fenvolio.propsui.components.AmountLabel();
        totalCaptionLabel = new CaptionLabel();
        codeField = new InventoryLookup();
        toolBar = new JToolBar();
        outstandingButton = new ActionButton2();
        printButton = new ActionButton2();
        paymentButton = new ActionButton();
        toolBarSeparator = new JToolBar.Separator();
        cancelButton = new ActionButton();
        expiresField = new DateField();
        tableScrollPane = new JScrollPane();
        itemsTable = new CashCutTable();
        printPriceButton = new CheckBox();
        financingLabel = new CaptionLabel2();
        periodLabel = new CaptionLabel2();
        cfdiUseLabel = new CaptionLabel2();
        priceListLabel = new CaptionLabel2();
        countedRadio = new RadioButton();
        creditRadio = new RadioButton();
        financingCombo = new ComboBox();
        paymentCombo = new ComboBox();
        periodCombo = new ComboBox();
        cfdiUseCombo = new ComboBox();
        priceListCombo = new ComboBox();
        ellipsisButton = new LinkLabel();
        expiresLabel = new CaptionLabel2();
        installmentsField = new TextField();
        codeLabel = new CaptionLabel2();

        // Switches on the name, address, email and tax id sections of the customer panel.
        customerPanel.setShowName(Boolean.TRUE);
        customerPanel.setOpaque(false);
        customerPanel.setShowAddress(Boolean.TRUE);
        customerPanel.setShowEmail(Boolean.TRUE);
        customerPanel.setShowTaxId(Boolean.TRUE);

        totalsPanel.setOpaque(false);

        // The totals labels only get starting text here. Each one is handed out through a getter
        // below, so outside code can replace the text.
        countLabel.setText("count");

        discountLabel.setText("discount");

        ivaLabel.setText("iva");

        iepsLabel.setText("ieps");

        hitchLabel.setText("hitch");

        totalValueLabel.setText("0.00");

        totalCaptionLabel.setText("total:");

        // Lays the totals strip out as a single row. Count and discount sit on the left, then a
        // gap takes all spare width, pushing iva, ieps, hitch, the total caption and the amount to
        // the right edge, with 18 px between most neighbours.
        GroupLayout totalsLayout = new GroupLayout(totalsPanel);
        totalsPanel.setLayout(totalsLayout);
        totalsLayout.setHorizontalGroup(
            totalsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, totalsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(totalCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All texts in the row share one baseline. The top gap is at least 8 px and may grow,
        // which keeps the row at the bottom when the strip is taller than it needs.
        totalsLayout.setVerticalGroup(
            totalsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, totalsLayout.createSequentialGroup()
                .addContainerGap(8, Short.MAX_VALUE)
                .addGroup(totalsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(countLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(discountLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ivaLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(iepsLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hitchLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalValueLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalCaptionLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Non-opaque so the panel background shows through; setSearchEnabled(true) turns on the
        // lookup's search.
        codeField.setOpaque(false);
        codeField.setSearchEnabled(true);

        // Buttons appear left to right in the order they are added, with a separator before
        // cancel. None takes focus, so clicking one leaves keyboard focus in the field being
        // edited.
        toolBar.setRollover(true);
        toolBar.setOpaque(false);

        outstandingButton.setText("outstanding balance");
        outstandingButton.setFocusable(false);
        outstandingButton.setHorizontalTextPosition(SwingConstants.CENTER);
        outstandingButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(outstandingButton);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(printButton);

        paymentButton.setText("payment");
        paymentButton.setFocusable(false);
        paymentButton.setHorizontalTextPosition(SwingConstants.CENTER);
        paymentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(paymentButton);
        toolBar.add(toolBarSeparator);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(cancelButton);

        tableScrollPane.setOpaque(false);

        itemsTable.setOpaque(false);
        tableScrollPane.setViewportView(itemsTable);

        printPriceButton.setText("print price");

        financingLabel.setText("financing:");

        periodLabel.setText("period:");

        cfdiUseLabel.setText("cfdi use:");

        priceListLabel.setText("price list:");

        // Preselects counted. Because both radios share paymentTypeGroup, the screen opens with
        // counted on and credit off.
        paymentTypeGroup.add(countedRadio);
        countedRadio.setSelected(true);
        countedRadio.setText("counted");

        paymentTypeGroup.add(creditRadio);
        creditRadio.setText("credit");

        // The constructor later overrides this maximum with 175 by 26.
        cfdiUseCombo.setMaximumSize(new java.awt.Dimension(250, 32767));

        // The horizontal layout entry for priceListCombo uses PREFERRED_SIZE bounds around 163,
        // which fixes its width at 163 px.
        priceListCombo.setMaximumSize(new java.awt.Dimension(250, 32767));

        ellipsisButton.setText("...");

        expiresLabel.setText("expires:");

        codeLabel.setText("code:");

        // Horizontally, the totals strip spans the full width, the table has 6 px margins on each
        // side, and the toolbar is pushed to the right. In the form block, customerPanel (500 px)
        // and the "..." link (144 px) share a line, with the code row below. Below that runs the
        // row of financing combo (130 px), radios, installments (28 px) and price list (163 px).
        // To the right, trailing-aligned captions face a column of combos and the date field that
        // may stretch. printPriceButton starts 512 px from the left, just past the customer panel.
        GroupLayout panelLayout  = new GroupLayout(this);
        setLayout(panelLayout);
        panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(totalsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(panelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(tableScrollPane)
                .addGap(6, 6, 6))
            .addGroup(GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createSequentialGroup()
                                .addComponent(customerPanel, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ellipsisButton, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addGroup(GroupLayout.Alignment.LEADING, panelLayout.createSequentialGroup()
                                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(codeField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                                .addGroup(panelLayout.createSequentialGroup()
                                    .addComponent(financingCombo, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(countedRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(creditRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(installmentsField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(cfdiUseLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(expiresLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(periodLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(panelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(financingLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(periodCombo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(expiresField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                    .addComponent(cfdiUseCombo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                    .addComponent(paymentCombo, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(panelLayout.createSequentialGroup()
                .addGap(512, 512, 512)
                .addComponent(printPriceButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the toolbar (35 px) and two rows (link with expires, print price with cfdi
        // use) stack beside customerPanel. Below follow the period row, the payment and code row,
        // the table and the totals strip, with 9 px left at the bottom. The table is the only item
        // with an unbounded maximum here, so all extra height goes to it, growing from its
        // preferred 208 px.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelLayout.createSequentialGroup()
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(ellipsisButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(expiresLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(expiresField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(printPriceButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cfdiUseLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(cfdiUseCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(customerPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(periodCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(periodLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priceListLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(installmentsField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedRadio, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(financingCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(paymentCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(financingLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalsPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(9, 9, 9))
        );
    }

    /**
     * Exposes the "..." link label, placed right of the customer panel, as the client label.
     */
    @Override
    public JLabel getClientLabel() {
        return ellipsisButton;
    }

    /**
     * Hands the client straight to customerPanel, which shows the sections switched on in
     * initComponents.
     */
    @Override
    public void setClient(Cliente cliente) {
        customerPanel.setClient(cliente);
    }

    /**
     * The client name and client address getters return the counted and credit radios. These share
     * one ButtonGroup, so selecting through either getter clears the other.
     */
    @Override
    public RadioButton getClientNameField() {
        return countedRadio;
    }

    @Override
    public RadioButton getClientAddressField() {
        return creditRadio;
    }

    /**
     * Returns the table inside tableScrollPane; refresh redraws it after its rows change.
     */
    @Override
    public JTable getDetailsTable() {
        return itemsTable;
    }

    /**
     * The code, product, quantity, credit and amount label getters return the count, iva, ieps,
     * discount and hitch labels of the totals strip, in that order.
     */
    @Override
    public JLabel getCodeLabel() {
        return countLabel;
    }

    /**
     * Returns the AmountLabel that shows the total, which starts at 0.00.
     */
    @Override
    public JLabel getUnitLabel() {
        return totalValueLabel;
    }

    /**
     * The price field getter returns the payment toolbar button.
     */
    @Override
    public ActionButton2 getPriceField() {
        return paymentButton;
    }

    @Override
    public JLabel getProductLabel() {
        return ivaLabel;
    }

    @Override
    public JLabel getQuantityLabel() {
        return iepsLabel;
    }

    /**
     * The comment field getter returns the print price check box.
     */
    @Override
    public CheckBox getCommentField() {
        return printPriceButton;
    }

    @Override
    public JLabel getCreditLabel() {
        return discountLabel;
    }

    /**
     * The credit, tax, discount and payment field getters return the financing, payment, price
     * list and period combos, in that order.
     */
    @Override
    public ComboBox getCreditField() {
        return financingCombo;
    }

    @Override
    public ComboBox getTaxField() {
        return paymentCombo;
    }

    @Override
    public ComboBox getDiscountField() {
        return priceListCombo;
    }

    @Override
    public ComboBox getPaymentField() {
        return periodCombo;
    }

    @Override
    public JLabel getAmountLabel() {
        return hitchLabel;
    }

    /**
     * The amount field getter returns the outstanding balance button, the one drawn in the
     * highlight color.
     */
    @Override
    public ActionButton2 getAmountField() {
        return outstandingButton;
    }

    /**
     * The change field and change label getters return the cfdi use combo and its caption.
     */
    @Override
    public ComboBox getChangeField() {
        return cfdiUseCombo;
    }

    @Override
    public JLabel getChangeLabel() {
        return cfdiUseLabel;
    }

    /**
     * Returns the same customerPanel that setClient fills.
     */
    @Override
    public ClientPanel getInfoPanel() {
        return customerPanel;
    }

    /**
     * The client selector getter returns the code lookup, whose search is enabled in
     * initComponents.
     */
    @Override
    public InventoryLookup getClientSelector() {
        return codeField;
    }

    /**
     * The total field getter returns the cancel toolbar button.
     */
    @Override
    public ActionButton2 getTotalField() {
        return cancelButton;
    }

    /**
     * Accepts the handler and ignores it, so nothing passed here is ever called back, and no
     * AppException is thrown.
     */
    @Override
    public void addDetail(PaymentListener handler) throws AppException {
        // This view has no detail editor.
    }

    /**
     * The panel has no subtotal or cash button. This getter and getCashField both return null, so
     * callers must check before using the result.
     */
    @Override
    public ActionButton2 getSubtotalField() {
        return null;
    }

    @Override
    public ActionButton2 getCashField() {
        return null;
    }

    /**
     * The search field getter returns the installments text field, laid out 28 px wide.
     */
    @Override
    public JTextField getSearchField() {
        return installmentsField;
    }

    /**
     * The search panel getter returns the totals strip.
     */
    @Override
    public JPanel getSearchPanel() {
        return totalsPanel;
    }

    /**
     * The tax, discount and payment label getters return the financing, price list and period
     * captions.
     */
    @Override
    public JLabel getTaxLabel() {
        return financingLabel;
    }

    @Override
    public JLabel getDiscountLabel() {
        return priceListLabel;
    }

    @Override
    public JLabel getPaymentLabel() {
        return periodLabel;
    }

    /**
     * The status label and date field getters return the expires caption and its date field.
     */
    @Override
    public JLabel getStatusLabel() {
        return expiresLabel;
    }

    @Override
    public DateField getDateField() {
        return expiresField;
    }

    /**
     * Returns null, consistent with addDetail keeping no handler.
     */
    @Override
    public PaymentHandler getSaleDetailsEditor() {
        return null;
    }

    /**
     * The note field getter returns the print toolbar button.
     */
    @Override
    public ActionButton2 getNoteField() {
        return printButton;
    }

    /** Vuelve a pintar los renglones (la vista del ticket de {@link SaleWindow#initFormState()}). */
    @Override
    public void refresh() {
        // revalidate comes first so the table's size inside the scroll pane is recomputed after
        // rows are added or removed. repaint then redraws the rows even when the size stays the
        // same.
        itemsTable.revalidate();
        itemsTable.repaint();
    }
}
