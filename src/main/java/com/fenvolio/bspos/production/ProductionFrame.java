/*
 * Provides an abstract Swing window for recording a production run, where a subclass supplies the
 * product entry panel and the production type. The window drives a ProductionSession that holds
 * the production and its items. Products confirmed in the entry panel are added to the session,
 * and refreshTable copies the session's items into the detail table after each change. The session
 * can be swapped for an existing production or an active order; the old session is closed first
 * and the fields are reloaded. Producing passes lote and expiry to the session, can print barcode
 * labels for every row, and then closes the window.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.bspos.common.ProductionChooser;
import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.printing.BarcodePrintDialog;
import com.fenvolio.bspos.product.buttons.SelectComponentsDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.propsbs.process.ProductionChange;
import com.fenvolio.propsbs.process.ProductionSession;
import com.fenvolio.propsbs.persist.Produccion;
import com.fenvolio.propsbs.persist.ProduccionDet;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.stock.StockException;
import com.fenvolio.propsbs.item.OrderItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Implements ProductEntryListener so the entry panel created in init reports confirmed products
 * back to onProductConfirmed; subclasses only decide the panel and the production type.
 */
public abstract class ProductionFrame extends FormFrame implements ProductEntryListener
{

    /**
     * Table model whose rows are replaced as a whole from productionSession.getItems() in
     * refreshTable, so it never holds edits of its own.
     */
    private ProductionDetailTableModel detailModel;
    /**
     * Entry panel built by the subclass through createEntryPanel; it is placed inside
     * productEntryPanel and cleared after every table refresh.
     */
    private ProductEntryPanel productEntry;
    /**
     * Current session; changeProduction and loadActiveOrder close it and assign a new one, and
     * onClose closes whichever session is current when the window closes.
     */
    private ProductionSession productionSession;

    /**
     * Starts with a session that has no production yet, so the window opens in edit mode and the
     * production is begun lazily on the first confirmed product.
     */
    public ProductionFrame() throws AppException
    {
        productionSession=new ProductionSession(AppContext.current);
        init();
    }

    /**
     * Wraps an existing production, which makes init hide the editing controls and turn the window
     * into a read-only view.
     */
    public ProductionFrame(Produccion production) throws AppException
    {
        productionSession=new ProductionSession(production, AppContext.current);
        init();
    }
    
    /**
     * Shared set-up for both constructors; initComponents must run first because every widget used
     * below is created there, and the session must already be assigned since hasProduction and
     * loadData read it.
     */
    private void init()
    {
        initComponents();
        productEntry=createEntryPanel();
        productEntry.setPreferredSize(new Dimension(420, 32));
        productEntry.setMaximumSize(new Dimension(420, 32));
        productEntry.setMinimumSize(new Dimension(420, 32));
        // Quantity input is enabled because onProductConfirmed reads productEntry.getQuantity()
        // for each added component.
        productEntry.setQuantityEnabled(true);
        // Registers this frame so the panel's confirm, change and id events reach the listener
        // methods below.
        productEntry.setListener(this);

        detailModel=new ProductionDetailTableModel();
        detailTable.setModel(detailModel);
        // configure is called after setModel so it works on a table that already uses this model.
        detailModel.configure(detailTable);

        // an already loaded production can only be viewed, not edited
        final boolean hasProduction=productionSession.getProduction()!=null;
        if(hasProduction){
            actionToolBar.setVisible(false);
            productionToolBar.setVisible(false);
            loteField.setEnabled(false);
            expirationField.setEnabled(false);
            codeLabel.setVisible(false);
            productEntry.setVisible(false);
        }
        // Replaces the placeholder GroupLayout from initComponents with BorderLayout so the
        // subclass panel fills the host panel.
        productEntryPanel.setLayout(new BorderLayout());
        productEntryPanel.add(productEntry, BorderLayout.CENTER);
        // Styling is applied before pack so the packed window size reflects the styled components'
        // preferred sizes.
        Basic.applyStyle(this.getComponents());
        pack();
        detailTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Single clicks only select; a double click opens the row detail in view mode or
                // offers removal in edit mode.
                if(e.getClickCount()<2) return;
                if(hasProduction) showDetail(); else removeSelectedComponent();
            }
        });
        // Called last, once the table model and entry panel exist, because it fills labels and may
        // refresh the table.
        loadData();
    }
    
    /**
     * Builds every widget, wires each toolbar button to its handler and lays out the content pane
     * with GroupLayout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        actionToolBar = new JToolBar();
        orderOfButton = new ActionButton2();
        separator1 = new JToolBar.Separator();
        inOperationButton = new ActionButton2();
        separator2 = new JToolBar.Separator();
        printBarcodeButton = new ActionButton2();
        productionToolBar = new JToolBar();
        produceButton = new ActionButton();
        loteField = new TextField();
        expirationField = new DateField();
        productEntryPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        detailTable = new CashCutTable();
        codeLabel = new CaptionLabel2();
        manufactureLabel = new CaptionLabel2();
        manufactureValue = new CaptionLabel();
        loteLabel = new CaptionLabel2();
        expirationLabel = new CaptionLabel2();
        printBarcodeCheck = new CheckBox();
        menuBar = new JMenuBar();

        actionToolBar.setRollover(true);

        // Each button only forwards to a private handler, which keeps the AppException handling
        // inside the handler methods.
        orderOfButton.setText("order of");
        orderOfButton.setFocusable(false);
        orderOfButton.setHorizontalTextPosition(SwingConstants.CENTER);
        orderOfButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        orderOfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOrderOf(evt);
            }
        });
        actionToolBar.add(orderOfButton);
        actionToolBar.add(separator1);

        inOperationButton.setFocusable(false);
        inOperationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        inOperationButton.setText("in operation");
        inOperationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        inOperationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onInOperation(evt);
            }
        });
        actionToolBar.add(inOperationButton);
        actionToolBar.add(separator2);

        printBarcodeButton.setText("print barcode");
        printBarcodeButton.setFocusable(false);
        printBarcodeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printBarcodeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printBarcodeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrintBarcode(evt);
            }
        });
        actionToolBar.add(printBarcodeButton);

        productionToolBar.setRollover(true);

        produceButton.setText("produce");
        produceButton.setFocusable(false);
        produceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        produceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        produceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onProduce(evt);
            }
        });
        productionToolBar.add(produceButton);

        // Placeholder layout giving the host panel a 420 by 30 size until init installs
        // BorderLayout and the real entry panel.
        GroupLayout productEntryPanelLayout = new GroupLayout(productEntryPanel);
        productEntryPanel.setLayout(productEntryPanelLayout);
        productEntryPanelLayout.setHorizontalGroup(
            productEntryPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 420, Short.MAX_VALUE)
        );
        productEntryPanelLayout.setVerticalGroup(
            productEntryPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
        );

        tableScrollPane.setViewportView(detailTable);

        codeLabel.setText("code:");

        manufactureLabel.setText("manufacture:");

        manufactureValue.setText("manufacture");

        loteLabel.setText("lote:");

        expirationLabel.setText("expiration:");

        printBarcodeCheck.setText("print barcode");

        setJMenuBar(menuBar);

        // Vertically the toolbars come first, then the lote row, then the manufacture and
        // expiration row, then the code entry row with the print checkbox, and finally the table,
        // which starts at 391 pixels and takes any extra height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(productionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(tableScrollPane, GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(manufactureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(productEntryPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                                .addComponent(printBarcodeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(manufactureValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(expirationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(expirationField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(loteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(loteField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(actionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(loteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(loteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(expirationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(manufactureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(manufactureValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(expirationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(productEntryPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(printBarcodeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Handles the produce button: builds the parameter map, asks the session to produce,
     * optionally prints labels and closes the window only if produce succeeds.
     */
    private void onProduce(ActionEvent evt)//GEN-FIRST:event_onProduce
    {//GEN-HEADEREND:event_onProduce
        try {
            // Keys "lote" and "expire date" are the names the session's produce call receives for
            // the typed lote and the chosen expiry.
            HashMap<String, Object> params=new HashMap<String, Object>();
            params.put("lote", loteField.getText());
            params.put("expire date", expirationField.getValue());
            productionSession.produce(params);
            BarcodePrintDialog dialog=new BarcodePrintDialog();
            if(printBarcodeCheck.isSelected()) {
                // Walks the table rows from last to first; each label set uses the row's own
                // production lote and expiry formatted as dd/MM/yyyy, and quantity intValue drops
                // the fraction, so 12.7 units give 12 labels.
                for (int i=detailTable.getRowCount()-1;i>=0; i--) {
                    final ProduccionDet item=(ProduccionDet) detailModel.getRow(i);
                    try {
                        dialog.createPrintable(item.getProduccion().getLote(), new SimpleDateFormat("dd/MM/yyyy").format(item.getProduccion().getExpireDate()), item.getQuantity().intValue(), true, item.getProduct());
                    } catch (ParserConfigurationException ex) {
                        ExMessage.show(rootPane, ex);
                    } catch (TransformerException ex) {
                        ExMessage.show(rootPane, ex);
                    }
                }
            }
            JOptionPane.showMessageDialog(rootPane, Message.bundle.get("operation was made"));
            // The window is disposed only after produce and any label printing have finished; an
            // exception from produce skips both.
            dispose();
        } catch (StockException ex) {
            // A stock shortage names the product by code and description and shows the available
            // amount rounded to two decimals half up, so 3.456 appears as 3.46.
            ExMessage.showWithArgs(rootPane, ex, new Object[]{ex.getProduct().getCode()+" "+ex.getProduct().getDescription(), ex.getAvailable().setScale(2, RoundingMode.HALF_UP).toString()});
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onProduce

    /**
     * Lets the user switch to another production of this type; errors from loading are shown in a
     * dialog.
     */
    private void onInOperation(ActionEvent evt)//GEN-FIRST:event_onInOperation
    {//GEN-HEADEREND:event_onInOperation
        try {
            changeProduction();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onInOperation

    /**
     * Lets the user start from an active production order; errors from loading are shown in a
     * dialog.
     */
    private void onOrderOf(ActionEvent evt)//GEN-FIRST:event_onOrderOf
    {//GEN-HEADEREND:event_onOrderOf
        try {
            loadActiveOrder();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onOrderOf

    /**
     * With no row selected, asks for confirmation and prints labels for every row using each row's
     * quantity; with a row selected, asks how many labels to print for that row only.
     */
    private void onPrintBarcode(ActionEvent evt)//GEN-FIRST:event_onPrintBarcode
    {//GEN-HEADEREND:event_onPrintBarcode
        final int row=detailTable.getSelectedRow();
        if(row<0) {
            if(JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure print all codes"), Message.bundle.get("code print"), JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;
        }
        try {
            BarcodePrintDialog dialog=new BarcodePrintDialog();
            if(row<0) {
                for (int i=detailTable.getRowCount()-1;i>=0; i--) {
                    final ProduccionDet item=(ProduccionDet)detailModel.getRow(i);
                    dialog.createPrintable(item.getProduccion().getLote(), item.getProduccion().getExpireDate().toString(), item.getQuantity().intValue(), true, item.getProduct());
                }
            } else {
                AmountInputDialog amountDialog=new AmountInputDialog();
                amountDialog.setEntry("labels", "quantity");
                amountDialog.setVisible(true);
                // If the amount dialog is not confirmed nothing is printed; the typed amount is
                // truncated to an int, so 5.9 prints 5 labels.
                if(amountDialog.isReady()) {
                    final ProduccionDet item=(ProduccionDet)detailModel.getRow(row);
                    dialog.createPrintable(item.getProduccion().getLote(), item.getProduccion().getExpireDate().toString(), amountDialog.getAmount().intValue(), true, item.getProduct());
                }
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        } catch (ParserConfigurationException ex) {
            ExMessage.show(rootPane, ex);
        } catch (TransformerException ex) {
            ExMessage.show(rootPane, ex);
        }
    }//GEN-LAST:event_onPrintBarcode

    @Override
    public void onProductChanged()
    {

    }

    @Override
    public void onIdEntered(Integer idProduct)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Called when the entry panel confirms a product: begins the production if needed, collects
     * optional components and adds the change to the session.
     */
    @Override
    public void onProductConfirmed()
    {
        try {
            // The production is begun here, at the first confirmed product, passing the subclass
            // type under the key "type"; later products reuse the production.
            if(productionSession.getProduction()==null){
                HashMap<String, Object> params=new HashMap<String, Object>();
                params.put("type", getProductionType());
                productionSession.begin(params);
            }
            final SelectComponentsDialog dialog=new SelectComponentsDialog(productEntry.getSelectedProduct());
            // The component dialog is shown only when the product has optional components, but its
            // selection is passed to the change either way.
            if(dialog.hasOptionals()){
                dialog.setVisible(true);
            }
            // Adds quantity, product, a new document number and the selected components as one
            // change, then refreshTable redraws the rows and clears the entry panel for the next
            // product.
            productionSession.add(new ProductionChange(productEntry.getQuantity(), productEntry.getSelectedProduct(), DocumentNumber.create(false, productEntry.getSelectedProduct()), dialog.getSelected()));
            refreshTable();
        } catch (StockException ex) {
            // Same shortage message as onProduce, showing product code, description and available
            // amount rounded to two decimals.
            ExMessage.showWithArgs(rootPane, ex, new Object[]{ex.getProduct().getCode()+" "+ex.getProduct().getDescription(), ex.getAvailable().setScale(2, RoundingMode.HALF_UP).toString()});
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Fills the header from the session's production, or shows only the current branch when there
     * is none.
     */
    private void loadData()
    {
        final Produccion production=productionSession.getProduction();
        if(production==null){
            manufactureValue.setText(AppContext.current.branch.toString());
            // Returns early for an empty session, so the table keeps whatever rows it last showed.
            return;
        }
        manufactureValue.setText(production.getLocation().getName());
        expirationField.setValue(production.getExpireDate());
        loteField.setText(production.getLote());
        // Refreshing here also clears the entry panel, keeping it empty after a production or
        // order is loaded.
        refreshTable();
    }

    /**
     * Double-click action in edit mode: only a click in column 0 offers to remove that row's item
     * from the session.
     */
    private void removeSelectedComponent()
    {
        final int col=detailTable.getSelectedColumn();
        final int row=detailTable.getSelectedRow();
        try {
            switch (col) {
                case 0:
                    // Declining the confirmation returns before the entry panel is cleared.
                    if(JOptionPane.showConfirmDialog(rootPane, Message.bundle.get("sure remove article"), Message.bundle.get("remove"), JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
                    productionSession.remove((OrderItem)detailModel.getRow(row));
                    refreshTable();
                    break;
            }
            // Runs for any column, so double-clicking a column other than 0 just clears the entry
            // panel.
            productEntry.clear();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }

    }
    
    /**
     * Default entry panel factory, delegating to the abstract hook that every subclass implements.
     */
    protected ProductEntryPanel createEntryPanel() { return createDetailModel(); }

    protected abstract ProductEntryPanel createDetailModel();

    /**
     * Shows productions of this type for the current branch; on a choice, closes the current
     * session and opens a new one around the chosen production.
     */
    private void changeProduction() throws AppException
    {
        final ProductionChooser chooser=new ProductionChooser(Produccion.findByType(getProductionType(), AppContext.current.branch.getId()));
        chooser.setVisible(true);
        // A cancelled chooser returns null, which leaves the current session and fields untouched.
        if(chooser.getSelection()==null) return;
        // The old session is closed before the field is reassigned, since no other reference to it
        // remains afterwards.
        productionSession.close();
        productionSession=new ProductionSession((Produccion)chooser.getSelection(), AppContext.current);
        loadData();
    }

    /**
     * Shows orders with status "active" of this type for the current branch, then builds a fresh
     * session without a production and loads the chosen order into it.
     */
    public void loadActiveOrder() throws AppException
    {
        final ProductionChooser chooser=new ProductionChooser(ProduccionOrden.findByStatus("active", getProductionType(), AppContext.current.branch.getId()));
        chooser.setVisible(true);
        if(chooser.getSelection()==null) return;
        productionSession.close();
        productionSession=new ProductionSession(AppContext.current);
        // The order is loaded into the new session before loadData reads it, so the header and
        // table reflect the order.
        productionSession.loadOrder((ProduccionOrden)chooser.getSelection());
        loadData();
    }
    
    /**
     * Type string used both as the "type" parameter when beginning a production and as the filter
     * for both choosers.
     */
    protected abstract String getProductionType();

    /**
     * Closes the current session when the window closes; a failure is shown but the close
     * continues.
     */
    @Override
    protected void onClose()
    {
        try {
            productionSession.close();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * View-mode double-click action: opens a detail window for the selected row when a production
     * exists and a row is selected.
     */
    private void showDetail()
    {
        if(productionSession.getProduction()==null) return;
        final int row=detailTable.getSelectedRow();
        if(row<0) return;
        try {
            new ProductionDetailFrame((ProduccionDet)detailModel.getRow(row)).setVisible(true);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    /**
     * Copies the session's current items into the model, signals the table that its whole content
     * changed so it repaints, and clears the entry panel.
     */
    private void refreshTable()
    {
        detailModel.setRows(productionSession.getItems());
        detailTable.tableChanged(new TableModelEvent(detailModel));
        productEntry.clear();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JToolBar actionToolBar;
    private CaptionLabel2 codeLabel;
    private CashCutTable detailTable;
    private DateField expirationField;
    private CaptionLabel2 expirationLabel;
    private ActionButton2 inOperationButton;
    /**
     * Its text is sent as the "lote" parameter on produce and set from the loaded production in
     * loadData.
     */
    private TextField loteField;
    private CaptionLabel2 loteLabel;
    private CaptionLabel2 manufactureLabel;
    private CaptionLabel manufactureValue;
    private JMenuBar menuBar;
    private ActionButton2 orderOfButton;
    /**
     * Host panel that receives the subclass entry panel in init.
     */
    private JPanel productEntryPanel;
    private JToolBar productionToolBar;
    private ActionButton produceButton;
    private ActionButton2 printBarcodeButton;
    /**
     * Read only in onProduce to decide whether labels are printed after producing.
     */
    private CheckBox printBarcodeCheck;
    private JToolBar.Separator separator1;
    private JToolBar.Separator separator2;
    private JScrollPane tableScrollPane;
    // End of variables declaration//GEN-END:variables
}
