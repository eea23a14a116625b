/*
 * Provides a window for building a purchase for a provider, one product at a time, and then paying
 * for it or handing it to the cash register. Every action goes through a single PurchaseManager.
 * While no purchase is open its getPurchase() returns null, and the first confirmed product
 * creates one from the current tax checks, pay radio and provider. Each change to items is
 * followed by refreshTable, which copies the manager's details into the table model and recomputes
 * the total label. Saving, cancelling, paying or sending to the cash register ends with
 * purchaseManager.clear() and loadDefaultProvider, so the next product starts a new purchase. The
 * constructors require a default provider in AppContext, and the id constructor loads an existing
 * Compra only after the window is fully set up.
 */
package com.fenvolio.bspos.purchase3;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.pending.PurchaseSelectDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.payment2.PaymentDialog;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.bspos.purchase2.ProductCostDialog;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.purchase.PurchaseException;
import com.fenvolio.propsbs.purchase.PurchaseItem;
import com.fenvolio.propsbs.purchase.PurchaseManager;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsui.border.FormBorder;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

/**
 * Registers as ValueChangeListener so provider changes reach onValueChanged, and as
 * ProductEntryListener so the product search panel can report a confirmed product.
 */
public class PurchaseFrame extends FormFrame
    implements
    ValueChangeListener,
    ProductEntryListener
{
    /**
     * Holds the open purchase and its details. A null getPurchase() means nothing is open, and
     * most handlers below test that before acting.
     */
    private PurchaseManager purchaseManager;
    /**
     * One instance, reused for every quantity edit made from the table.
     */
    private AmountInputDialog quantityDialog;
    /**
     * One instance shared by onProductConfirmed, when a product has no fixed cost, and by cost
     * edits from the table. Its values are reset through setProduct or setProductValues before
     * each use.
     */
    private ProductCostDialog costDialog;
    /**
     * Rows shown in the table. Only refreshTable fills it, from purchaseManager.getDetails(), or
     * empties it when no purchase is open.
     */
    private PurchaseDetailTableModel detailModel;

    @SuppressWarnings("unchecked")

    // Creates new form PurchaseFrame
    public PurchaseFrame()
        throws
        PurchaseException
    {
        // The manager must exist before setupWindow runs, because setupWindow ends in
        // loadDefaultProvider, which reaches purchaseManager.getPurchase() and getTotal() through
        // refreshTable.
        purchaseManager= new PurchaseManager( AppContext.instance);
        // Throws PurchaseException when AppContext has no default provider, so no frame is
        // returned to the caller.
        setupWindow();
    }

    /**
     * Opens the frame on an existing purchase looked up by id. PurchaseException comes from setup
     * and AppException from the lookup or load.
     */
    public PurchaseFrame( Integer purchaseId)
        throws
        PurchaseException,
        AppException
    {
        purchaseManager= new PurchaseManager( AppContext.instance);
        setupWindow();
        // Setup must finish first, since loadPurchase fills fields that initComponents creates. If
        // the lookup yields null, loadPurchase returns at once and the frame stays on the default
        // provider with an empty table.
        loadPurchase( Compra.find( purchaseId));
    }

    /**
     * Builds the widgets, then wires focus, listeners, the table model and dialogs. It loads the
     * default provider last, so refreshTable and the total label see a fully built frame.
     */
    private void setupWindow()
        throws
        PurchaseException
    {
        // Must come first, because every later step uses the fields this call creates.
        initComponents();
        // Under Swing, pressing the window's close button then does nothing by itself, so any
        // closing has to be done in code.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
        // Menu captions set in initComponents, such as "open" and "save", are passed here as keys
        // for display text.
        Basic.translateMenus( getJMenuBar().getComponents());

        // Both branches use the configured border color. The image is passed only when the setting
        // enables it, and null is passed otherwise.
        if( AppContext.instance.settings.isBorderImageEnabled())
        {
            ((JPanel)rootPane.getContentPane()).setBorder(
                new FormBorder(
                    true,
                    AppContext.instance.settings.getBorderColor(),
                    AppContext.instance.settings.getBorderImage()
                )
            );
        }
        else
        {
            ((JPanel)rootPane.getContentPane()).setBorder(
                new FormBorder(
                    true,
                    AppContext.instance.settings.getBorderColor(),
                    null
                )
            );
        }

        // The scroll pane gets no frame of its own, and its viewport does not paint a background
        // behind the table.
        tableScroll.setBorder( null);
        tableScroll.getViewport().setOpaque( false);

        // The traversal policy is built from just the product code field and the quantity field.
        FocusOrder focusOrder;
        focusOrder= new FocusOrder();
        focusOrder.add( productPanel.getCodeField());
        focusOrder.add( productPanel.getQuantityField());
        setFocusTraversalPolicy( focusOrder);

        // From here on, provider changes call onValueChanged and product panel events reach this
        // frame.
        providerField.setChangeListener( this);
        productPanel.setListener( this);

        // The model is set on the table before attach(table) is called with that same table.
        detailModel= new PurchaseDetailTableModel();
        table.setModel( detailModel);
        detailModel.attach( table);

        // Both dialogs are created once here and reused by the handlers below.
        quantityDialog= new AmountInputDialog();
        costDialog= new ProductCostDialog();
        Basic.translate( getComponents());
        // Every click is forwarded, and onTableClick itself ignores anything that is not a double
        // click.
        table.addMouseListener(
            new MouseAdapter(){
                @Override
                public void mouseClicked(
                        MouseEvent e)
                    {
                        onTableClick( e);
                    }
            }
        );

        // Checked before loadDefaultProvider, which would otherwise put a null provider into
        // providerField.
        if( AppContext.instance.defaultProvider == null)
        {
            throw new PurchaseException("select default provider");
        }
        loadDefaultProvider();

        // Called after the border and the table model are set, so the window sizes to its final
        // content.
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Groups creditRadio and countedRadio so that only one of them can be selected at a time.
        paymentGroup = new javax.swing.ButtonGroup();
        providerField = new com.fenvolio.bspos.provider.ProviderField();
        toolBar = new javax.swing.JToolBar();
        paymentButton = new com.fenvolio.propsui.components.ActionButton();
        toolBarSeparator = new javax.swing.JToolBar.Separator();
        cancelButton = new com.fenvolio.propsui.components.ActionButton();
        creditRadio = new com.fenvolio.propsui.components.RadioButton();
        countedRadio = new com.fenvolio.propsui.components.RadioButton();
        productPanel = new com.fenvolio.bspos.productsearch.AllProductSearch();
        tableScroll = new javax.swing.JScrollPane();
        table = new com.fenvolio.propsui.components.CashCutTable();
        totalValue = new com.fenvolio.propsui.components.ValueLabel();
        totalLabel = new com.fenvolio.propsui.components.CaptionLabel();
        codeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        idLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        supplierLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        costIncludeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        ivaCheck = new com.fenvolio.propsui.components.CheckBox();
        iepsCheck = new com.fenvolio.propsui.components.CheckBox();
        menuBar = new javax.swing.JMenuBar();
        operationsMenu = new javax.swing.JMenu();
        openItem = new javax.swing.JMenuItem();
        saveItem = new javax.swing.JMenuItem();

        providerField.setOpaque(false);

        toolBar.setRollover(true);
        toolBar.setOpaque(false);

        paymentButton.setText("payment");
        paymentButton.setFocusable(false);
        paymentButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        paymentButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        paymentButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPaymentClick(evt);
            }
        });
        toolBar.add(paymentButton);
        toolBar.add(toolBarSeparator);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancelClick(evt);
            }
        });
        toolBar.add(cancelButton);

        paymentGroup.add(creditRadio);
        creditRadio.setText("credit");

        paymentGroup.add(countedRadio);
        // The item listener is added after this setSelected call, so the initial selection does
        // not reach onPayModeChanged.
        countedRadio.setSelected(true);
        countedRadio.setText("counted");
        countedRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPayModeChanged(evt);
            }
        });

        productPanel.setAddButtonVisible(true);
        productPanel.setOpaque(false);
        productPanel.setQuantityVisible(true);

        tableScroll.setViewportView(table);

        totalValue.setText("total");

        totalLabel.setText("total:");

        codeLabel.setText("code:");

        idLabel.setText("id");

        supplierLabel.setText("supplier:");

        costIncludeLabel.setText("the cost include");

        // Both tax checks start selected, and their listeners are added afterwards, so the start
        // state does not reach the manager. New purchases are then created with both flags true
        // unless the user changes them.
        ivaCheck.setSelected(true);
        ivaCheck.setText("iva");
        ivaCheck.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onIvaChanged(evt);
            }
        });

        iepsCheck.setSelected(true);
        iepsCheck.setText("ieps");
        iepsCheck.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onIepsChanged(evt);
            }
        });

        operationsMenu.setText("operations");

        openItem.setText("open");
        openItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openPurchase(evt);
            }
        });
        operationsMenu.add(openItem);

        saveItem.setText("save");
        saveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savePurchase(evt);
            }
        });
        operationsMenu.add(saveItem);

        menuBar.add(operationsMenu);

        setJMenuBar(menuBar);

        // The top row holds the supplier caption, provider field, id label, tax checks and
        // toolbar. The second row holds the product panel and the pay radios. The table takes the
        // remaining height, and the total sits at the bottom right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tableScroll)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(codeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(supplierLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(providerField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                .addComponent(costIncludeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ivaCheck, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(iepsCheck, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(productPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 577, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 97, Short.MAX_VALUE)
                                .addComponent(countedRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(creditRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(providerField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(supplierLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(iepsCheck, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(ivaCheck, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(costIncludeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(productPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedRadio, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(totalValue, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets the user pick a pending purchase and load it, but only when the table currently shows
     * no rows.
     */
    private void openPurchase(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openPurchase
        // The guard counts rows in the table model, not the manager's details, so an open purchase
        // with no rows does not block it.
        if( !detailModel.getDetails().isEmpty())
        {
            JOptionPane.showMessageDialog(
                rootPane,
                Message.instance.get( "first end current purchase")
            );
            return;
        }

        try{
            // Building the dialog gives it the list to choose from, and isEmpty is asked before
            // showing it so an empty list only produces a message.
            PurchaseSelectDialog pendingDialog= new PurchaseSelectDialog();
            if( pendingDialog.isEmpty())
            {
                JOptionPane.showMessageDialog(
                    rootPane,
                    Message.instance.get( "not pending purchase")
                );
                return;
            }
            // getSelected is read after setVisible returns, and a null selection means the user
            // picked nothing, so the current state is kept.
            pendingDialog.setVisible( true);
            if( pendingDialog.getSelected() == null)
            {
                return;
            }
            // The selection is cast to Compra and loaded. loadPurchase fills the provider, id
            // label, pay radio and table.
            loadPurchase( (Compra)pendingDialog.getSelected());
        }catch( AppException e){
            JOptionPane.showMessageDialog(
                rootPane,
                Message.instance.get( "cant open purchase")
            );
            // After a failed open, the provider field, the counted radio and the table are reset
            // to the default state.
            loadDefaultProvider();
        }
    }//GEN-LAST:event_openPurchase

    /**
     * Stores the open purchase without paying for it, then starts fresh. Does nothing when no
     * purchase is open.
     */
    private void savePurchase(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePurchase
        try{
            if( purchaseManager.getPurchase() == null)
            {
                return;
            }
            purchaseManager.save();
            // Clearing after a successful save makes the next confirmed product create a new
            // purchase instead of adding to the saved one.
            purchaseManager.clear();
            JOptionPane.showMessageDialog(
                rootPane,
                Message.instance.get( "purchase save")
            );
            // Runs only when save and clear did not throw. On an AppException the purchase stays
            // open and the error is shown.
            loadDefaultProvider();
        }
        catch( AppException e)
        {
            ExMessage.show(
                rootPane,
                e
            );
        }
    }//GEN-LAST:event_savePurchase

    /**
     * Reacts only to SELECTED events from countedRadio while a purchase is open. With no purchase
     * open, the radio is read instead when onProductConfirmed creates one.
     */
    private void onPayModeChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onPayModeChanged
        if( evt.getStateChange() == ItemEvent.SELECTED
            && purchaseManager.getPurchase() != null)
        {
            try{
                String condition;

                condition= "counted";
                if( countedRadio.isSelected())
                {
                    condition= "counted";
                }
                else
                {
                    condition= "credit";
                }
                purchaseManager.setPayCondition( condition);
            }catch( AppException e)
            {
                ExMessage.show(
                    rootPane,
                    e
                );
            }
        }
    }//GEN-LAST:event_onPayModeChanged

    /**
     * Opens the payment flow only for a purchase that exists and has at least one detail. The null
     * check on getDetails() comes before size() so a missing list cannot be dereferenced.
     */
    private void onPaymentClick(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onPaymentClick
        if( purchaseManager.getPurchase() == null
            || purchaseManager.getDetails() == null
            || purchaseManager.getDetails().size() == 0
        )
        {
            return;
        }

        chargeSale();
    }//GEN-LAST:event_onPaymentClick

    private void onCancelClick(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCancelClick
        // confirmCancel may ask for a permission login first, and cancelOperation runs only when
        // it returns true.
        if( confirmCancel())
        {
            cancelOperation();
        }
    }//GEN-LAST:event_onCancelClick

    /**
     * A change listener on a check box is called on every change of the button model, such as
     * press or rollover, not only on selection. setIvaIncluded can therefore receive the same
     * value several times, and this handler does not test for an open purchase.
     */
    private void onIvaChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_onIvaChanged
        try {
            purchaseManager.setIvaIncluded( ivaCheck.isSelected());
        } catch (AppException ex) {
            ExMessage.show(
                rootPane,
                ex
            );
        }
    }//GEN-LAST:event_onIvaChanged

    private void onIepsChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_onIepsChanged
        try {
            // Same pattern as onIvaChanged, passing the ieps check's current state to the manager
            // on each model change.
            purchaseManager.setIepsIncluded( iepsCheck.isSelected());
        } catch (AppException ex) {
            ExMessage.show(
                rootPane,
                ex
            );
        }
    }//GEN-LAST:event_onIepsChanged

    // <editor-fold defaultstate="collapsed" desc="ValueChangeListener"
    // Implementation for ValueChangeListener

    @Override
    public void onValueChanged()
    {
        // Returns focus to the product code field so entry can continue right after a provider is
        // picked.
        productPanel.focusCode();

        // Only an open purchase is updated. Otherwise the new provider is read from providerField
        // when onProductConfirmed creates the purchase.
        if( purchaseManager.getPurchase() != null)
        {
            try {
                purchaseManager.setProvider(
                    providerField.getProvider()
                );
            } catch (AppException ex) {
                ExMessage.show(
                    rootPane,
                    ex
                );
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ProductEntryListener
    // Implementation for ProductEntryListener

    @Override
    public void onProductChanged()
    {
    }

    /**
     * Adds the product selected in the search panel to the purchase, creating the purchase first
     * when none is open. The cost comes either from the product's fixed cost or from the cost
     * dialog, and the quantity comes from the panel.
     */
    @Override
    public void onProductConfirmed()
    {
        try{
                // Lazy creation: the purchase takes the iva and ieps flags, the pay condition from
                // the radios and the provider at the moment of the first confirmed product.
                if( purchaseManager.getPurchase() == null)
                {
                    String payCondition;

                    payCondition= "counted";
                    if( countedRadio.isSelected())
                    {
                        payCondition= "counted";
                    }
                    else
                    {
                        payCondition= "credit";
                    }

                    purchaseManager.create(
                        ivaCheck.isSelected(),
                        iepsCheck.isSelected(),
                        payCondition,
                        providerField.getProvider()
                    );

                    // The id is shown right after creation so the user can see which purchase rows
                    // are being added to.
                    idLabel.setText(
                        "#: "
                        + purchaseManager.getPurchase().getId()
                    );
                }

                // Also applies to a purchase loaded through openPurchase or the id constructor. A
                // printed purchase accepts no new items.
                if( purchaseManager.getPurchase().isPrinted() == true)
                {
                    JOptionPane.showMessageDialog(
                        rootPane,
                        Message.instance.get( "can't modify printed purchase")
                    );
                    return;
                }

                Producto product;
                BigDecimal costPrice, factor;

                product= productPanel.getSelectedProduct();
                // With a fixed cost, the factor is left null and no dialog appears.
                if( product.getFixedCost() != null)
                {//el producto tiene precio específico, no pedir precio de costo
                    costPrice= product.getFixedCost();
                    factor= null;
                }
                else
                {
                    costDialog.setProduct( product);
                    costDialog.setVisible( true);
                    // Cancelling the dialog adds nothing, but a purchase created just above stays
                    // open with its current rows.
                    if( costDialog.isAccepted() == false)
                    {
                        return;
                    }
                    costPrice= costDialog.getCostPrice();
                    factor= costDialog.getFactor();
                }
                // Covers both branches, so a missing cost from either source adds no item.
                if( costPrice == null)
                {
                    return;
                }

                // The item is built with a null first argument, the factor (null for fixed cost),
                // the cost, the panel's quantity and the product.
                purchaseManager.addItem(
                    new PurchaseItem(
                        null,
                        factor,
                        costPrice,
                        productPanel.getQuantity(),
                        product
                    )
                );

                // Refreshes rows and total and puts focus back on the code field for the next
                // product.
                refreshTable();
        }
        catch( AppException e)
        {
            ExMessage.show(
                rootPane,
                e
            );
        }
    }
    // </editor-fold>

    private void loadDefaultProvider()
    {
        // Resets the form for a new purchase: default provider, counted pay mode, and an empty
        // table with its total when no purchase is open.
        providerField.setProvider( AppContext.instance.defaultProvider);
        countedRadio.setSelected( true);
        refreshTable();
    }

    /**
     * Mirrors the manager into the table and the total label. Call it after every change to the
     * purchase or its items.
     */
    protected void refreshTable()
    {
        if( purchaseManager.getPurchase() != null)
        {
            detailModel.setDetails( purchaseManager.getDetails());
        }
        else
        {
            detailModel.clear();
        }
        // A TableModelEvent built from the source alone marks all rows as changed, so the table
        // redraws every row rather than a range.
        table.tableChanged(
            new TableModelEvent(
                detailModel
            )
        );
        
        productPanel.focusCode();
        // Depends on purchaseManager.getTotal(), which is read even when no purchase is open.
        refreshTotal();
    }

    private void refreshTotal()
    {
        // Rounds to two places with HALF_UP, so 12.345 shows as "12.35" and 7 shows as "7.00".
        // chargeSale later parses this same text back into a BigDecimal.
        totalValue.setText(
                purchaseManager.getTotal().setScale( 2, RoundingMode.HALF_UP).toString()
        );
    }

    /**
     * Cancels the open purchase through the manager, then clears and resets the form. Does nothing
     * when no purchase is open.
     */
    @Override
    protected void cancelOperation() {
        try
        {
            if( purchaseManager.getPurchase() != null)
            {
                purchaseManager.cancel();
                purchaseManager.clear();
                loadDefaultProvider();
            }
        }
        catch( AppException e)
        {
            ExMessage.show(
                rootPane,
                e
            );
        }
    }

    @Override
    protected boolean confirmCancel() {
        try{
            // A purchase with no open record or no rows in the table can be dropped without
            // asking.
            if( purchaseManager.getPurchase() == null
                || detailModel.getRowCount() <= 0
            )
            {
                return true;
            }

            // Otherwise a permission login is shown with a description made of the purchase id and
            // provider, under the "on sale, cancel sale" action key. Cancelling goes ahead only if
            // it returns true.
            if( LoginDialog.hasPermission(
                    Basic.instance.get("purchase")
                    +" ID:"
                    + purchaseManager.getPurchase().getId()
                    + ", "
                    + Basic.instance.get( "provider")
                    +": "
                    + purchaseManager.getPurchase().getProvider(),
                "on sale, cancel sale")
            )
            {
                return true;
            }

            return false;
        }catch( RuntimeException e)
        {
            // A RuntimeException here is shown to the user and the cancel is refused by falling
            // through to false.
            ExMessage.show(
                rootPane,
                e
            );
        }

        return false;
    }

    /**
     * Completes the open purchase by one of two paths. With payAtCashRegister it saves, tells the
     * user the id, sends or prints, logs an audit entry and resets. Otherwise it asks permission
     * for unprinted purchases, collects payments in PaymentDialog, pays through the manager,
     * prints, and resets.
     */
    private void chargeSale()
    {
        BigDecimal listedTotal;
        boolean credit;

        try
        {
            // Parses the two-decimal text written by refreshTotal, so the dialog gets the rounded
            // total rather than the manager's exact one.
            listedTotal= new BigDecimal( totalValue.getText());
            credit= creditRadio.isSelected();
            if( AppContext.instance.payAtCashRegister)
            {
                try {
                    // The inner try/finally starts only after this save, so if saving throws, the
                    // purchase is not cleared and stays on screen.
                    purchaseManager.save();
                    try {
                        JOptionPane.showMessageDialog(
                            rootPane,
                            Message.instance.format(
                                "go to cash register",
                                 new Object[]{
                                    purchaseManager.getPurchase().getId()
                                 }
                            )
                        );
                        try {
                            // Without print-on-save, the purchase is sent to the cash drawer. With
                            // it, the purchase is marked printed before being printed with the
                            // configured number of copies.
                            if( AppContext.instance.settings.isPrintOnSave() == false)
                            {
                                MainFrame.cashDrawer.sendPurchase(
                                    purchaseManager.getPurchase()
                                );
                            }
                            else
                            {
                                purchaseManager.markPrinted();
                                MainFrame.cashDrawer.printPurchase(
                                    true,
                                    AppContext.instance.settings.getPrintCopies(),
                                    purchaseManager.getPurchase()
                                );
                            }
                        }
                        catch( AppException e)
                        {
                            // A send or print failure is shown but does not stop the audit entry
                            // below.
                            ExMessage.show(
                                rootPane,
                                e
                            );
                        }

                        // Records the purchase id under the "pending purchase" note with the
                        // "purchase->provider->purchase" path.
                        new com.fenvolio.propsbs.audit.AuditLog(
                                AppContext.instance
                        ).create(
                            Basic.instance.get( "purchase") + ", ID:" + purchaseManager.getPurchase().getId(),
                            Inote.instance.get( "pending purchase"),
                            purchaseManager.getPurchase().getId(),
                            "purchase->provider->purchase"
                        );
                    }
                    finally
                    {
                        // Runs whether or not the message, printing or audit step threw, so a
                        // saved purchase is always cleared from the form here.
                        purchaseManager.clear();
                        loadDefaultProvider();
                    }
                }
                catch( AppException ex)
                {
                    ExMessage.show(
                        rootPane,
                        ex
                    );
                }
                // The cash-register path ends here, with or without errors, and never reaches
                // PaymentDialog.
                return;
            }

            // Only unprinted purchases require the "purchase, make purchase" permission. A printed
            // one goes straight to the payment dialog.
            if( purchaseManager.getPurchase().isPrinted() == false)
            {
                if( LoginDialog.hasPermission(
                    Basic.instance.get("purchase to")
                    +": "+providerField.getProvider(),
                    "purchase, make purchase")
                )
                {
                }
                else
                {
                    return;
                }
            }

            // Built with the credit flag read from the radio, the parsed total and the purchase's
            // provider.
            PaymentDialog paymentDialog= new PaymentDialog(
                    credit,
                    listedTotal,
                    purchaseManager.getPurchase().getProvider()
            );
            paymentDialog.setCopies(
                AppContext.instance.settings.getPrintCopies()
            );
            // The copies are set from the settings first and then reset according to whether the
            // purchase is already printed.
            paymentDialog.resetCopies(
                purchaseManager.getPurchase().isPrinted()
            );
            paymentDialog.setVisible( true);
            if( paymentDialog.isAccepted() == false)
            {
                return;
            }

            HashMap detail;

            // Carries the pay condition, the payments and the observation into
            // purchaseManager.pay. After pay returns, the same map is read for "payment list".
            detail= new HashMap();
            detail.put(
                    "pay condition",
                    credit? "credit" : "counted"
            );
            detail.put(
                    "mpayment",
                    paymentDialog.getPayments()
            );
            detail.put(
                    "observation",
                    paymentDialog.getObservation()
            );
            purchaseManager.pay( detail);
            List paymentList;
            paymentList= (List)detail.get( "payment list");
            // When the purchase is not on credit, each payment receipt prints one copy fewer than
            // the dialog's count. For example, a count of 2 gives 1 copy for a counted purchase
            // and 2 for a credit one.
            int paymentCopies= paymentDialog.getPaymentCopies();
            if( creditRadio.isSelected() == false)
            {
                paymentCopies--;
            }
            try {
                // Prints each payment, then the purchase with the dialog's copy count. The first
                // AppException skips any remaining prints.
                for( PagoProveedor singlePayment: (List<PagoProveedor>)paymentList)
                {
                    MainFrame.cashDrawer.printPayment(
                        true,
                        paymentCopies,
                        singlePayment
                    );
                }
                MainFrame.cashDrawer.printPurchase(
                    true,
                    paymentDialog.getCopies(),
                    purchaseManager.getPurchase()
                );
            }
            catch( AppException e)
            {
                ExMessage.show(
                    rootPane,
                    e
                );
            }
            finally
            {
                // Reached only after pay succeeded, so the purchase is cleared even if printing
                // failed. A failure in pay goes to the outer catch and leaves the purchase open.
                purchaseManager.clear();
                loadDefaultProvider();
            }
        }
        catch( AppException ex)
        {
            ExMessage.show(
                rootPane,
                ex
            );
        }
    }

    /**
     * Edits a row on double click according to the column clicked: column 0 removes the row,
     * column 2 changes its quantity and column 4 changes its cost. Other columns do nothing.
     */
    private void onTableClick(
        MouseEvent evt)
    {
        if( evt.getClickCount() > 1)
        {
            try {
                int column= table.getSelectedColumn();
                int row= table.getSelectedRow();

                // A negative row means no row is selected, so there is nothing to edit.
                if( row < 0)
                {
                    return;
                }

                // Printed purchases cannot be edited, matching the check in onProductConfirmed.
                if( purchaseManager.getPurchase().isPrinted() == true)
                {
                    JOptionPane.showMessageDialog(
                        rootPane,
                        Message.instance.get( "can't modify printed purchase")
                    );
                    return;
                }

                // The row index is used directly on the model, so it is the same index the table
                // reports for the selection.
                CompraDet saleDetail= (CompraDet)detailModel.getDetail(
                        row
                );
                switch( column)
                {
                    case 0:
                    {
                        // Removal happens at once, without a confirmation dialog.
                        purchaseManager.removeDetail( saleDetail);
                        refreshTable();
                    }
                    break;

                    case 2:
                    {
                        // The shared amount dialog is labelled for this edit, and the new amount
                        // is applied only if the user accepts.
                        quantityDialog.setEntry(
                                "modify",
                                "quantity"
                        );
                        quantityDialog.setVisible( true);
                        if( quantityDialog.isAccepted() == false)
                        {
                            return;
                        }
                        purchaseManager.setQuantity(
                            quantityDialog.getAmount(),
                            saleDetail
                        );
                        refreshTable();
                    }
                    break;

                    case 4:
                    {
                        // The dialog is prefilled with the row's product, current cost and factor,
                        // so accepting without changes passes the same values back.
                        costDialog.setProductValues(
                            saleDetail.getProduct(),
                            saleDetail.getCostPrice(),
                            saleDetail.getFactor()
                        );
                        costDialog.setVisible( true);
                        if( costDialog.isAccepted() == false)
                        {
                            return;
                        }
                        purchaseManager.setCost(
                            costDialog.getCostPrice(),
                            costDialog.getFactor(),
                            saleDetail
                        );
                        refreshTable();
                    }
                }
            }
            catch( AppException e)
            {
                ExMessage.show(
                    rootPane,
                    e
                );
            }
        }
    }

    private void loadPurchase(
        Compra purchase)
        throws
        AppException
    {
        // A null purchase leaves the frame as it is. The id constructor relies on this when the
        // lookup finds nothing.
        if( purchase == null)
        {
            return;
        }

        providerField.setProvider( purchase.getProvider());
        // The purchase is loaded before the radios are set, so the radio listener sees an open
        // purchase and can pass a counted condition to the manager.
        purchaseManager.load( purchase);
        idLabel.setText(
            "#: "
            +purchase.getId()
        );
        // Only "counted" selects the counted radio, and any other stored condition selects credit.
        if( purchase.getPayCondition().equals("counted"))
        {
            countedRadio.setSelected( true);
        }
        else
        {
            creditRadio.setSelected( true);
        }
        refreshTable();
    }

    @Override
    public void onIdEntered( Integer id)
    {
        onProductSelected( id);
    }

    @Override
    public void onProductSelected( Integer productId)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // <editor-fold defaultstate="collapsed" desc="VAriables">
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.fenvolio.propsui.components.CaptionLabel2 codeLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 costIncludeLabel;
    /**
     * countedRadio and creditRadio belong to paymentGroup, and only countedRadio has an item
     * listener.
     */
    private com.fenvolio.propsui.components.RadioButton countedRadio;
    private com.fenvolio.propsui.components.RadioButton creditRadio;
    private com.fenvolio.propsui.components.CaptionLabel2 idLabel;
    private com.fenvolio.propsui.components.CheckBox iepsCheck;
    private com.fenvolio.propsui.components.CheckBox ivaCheck;
    private javax.swing.JMenu operationsMenu;
    private javax.swing.JMenuBar menuBar;
    private com.fenvolio.propsui.components.ActionButton cancelButton;
    private javax.swing.JToolBar.Separator toolBarSeparator;
    private javax.swing.JToolBar toolBar;
    private com.fenvolio.bspos.provider.ProviderField providerField;
    private com.fenvolio.bspos.productsearch.AllProductSearch productPanel;
    private com.fenvolio.propsui.components.ActionButton paymentButton;
    private javax.swing.ButtonGroup paymentGroup;
    private javax.swing.JMenuItem saveItem;
    private javax.swing.JMenuItem openItem;
    private com.fenvolio.propsui.components.CaptionLabel2 supplierLabel;
    private javax.swing.JScrollPane tableScroll;
    private com.fenvolio.propsui.components.CashCutTable table;
    /**
     * Its text starts as "total" and is replaced by refreshTotal with the rounded total, which
     * chargeSale parses back into a number.
     */
    private com.fenvolio.propsui.components.ValueLabel totalValue;
    private com.fenvolio.propsui.components.CaptionLabel totalLabel;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>

}
