/*
 * Builds a window for recording a return of goods to a provider when no single purchase is given.
 * The user picks a provider and then a product, and the purchase lines found for that pair fill
 * the upper table. Double-clicking a line's available quantity asks for an amount and checks it
 * against that line. The amount is then handed to the shared ProviderReturnService, whose
 * accumulated details refill the lower table and whose total feeds the total label. Saving stores
 * the observation and persists the return only when at least one detail exists, and closing the
 * window releases the service.
 */
package com.fenvolio.bspos.providerreturn;

import com.fenvolio.bspos.dialogs.AmountInputDialog;
import com.fenvolio.bspos.product2.ProductEntryListener;
import com.fenvolio.bspos.productsearch.AllProductSearch;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CompraDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.ProveedorDevolucion;
import com.fenvolio.propsbs.persist.ProveedorDevolucionDet;
import com.fenvolio.propsbs.service.ProviderReturnService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class NewProviderReturnDialog extends FormFrame
        implements ValueChangeListener, ProductEntryListener {

    /**
     * Purchase lines (CompraDet) loaded by addDetail for the chosen product and provider; column 6
     * of this model is the one onTableClicked reacts to.
     */
    private PurchaseDetailTableModel detailModel;
    /**
     * Mirrors the service's detail list: after each add it is refilled wholesale from
     * returnService.getDetails() rather than appended to, so its row count is what onSaveClicked
     * checks.
     */
    private ProviderReturnDetailTableModel returnModel;
    /**
     * One service for the whole window, carrying the provider, the accumulated details, the
     * observation and the total across every click until save or release.
     */
    private ProviderReturnService returnService;

    /**
     * The service is created before initialize, so it exists before any listener is registered; if
     * creating it throws AppException, no window is built.
     */
    public NewProviderReturnDialog() throws AppException {
        returnService = new ProviderReturnService(AppContext.DEFAULT);
        initialize();
    }

    /**
     * Components must exist before listeners and models attach to them; each model is installed on
     * its table and then given that table to configure.
     */
    private void initialize() {
        initComponents();
        // Provider changes arrive in onValueChanged and product events in onProductChanged.
        providerSelector.setChangeListener(this);
        productSelector.setListener(this);
        detailModel = new PurchaseDetailTableModel();
        detailTable.setModel(detailModel);
        detailModel.configure(detailTable);
        returnModel = new ProviderReturnDetailTableModel();
        returnTable.setModel(returnModel);
        returnModel.configure(returnTable);
        Basic.localize(getComponents());
        pack();
        // Only the purchase-line table gets a click listener; the return table does not react to
        // clicks.
        detailTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                onTableClicked(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        detailScroll = new JScrollPane();
        codeLabel = new CaptionLabel2();
        productSelector = new AllProductSearch();
        observationLabel = new CaptionLabel2();
        observationField = new TextField();
        toolBar = new JToolBar();
        saveButton = new ActionButton();
        detailTable = new CashCutTable();
        returnScroll = new JScrollPane();
        returnTable = new CashCutTable();
        totalLabel = new ValueLabel();
        providerLabel = new CaptionLabel2();
        providerSelector = new ProviderField();

        toolBar.setRollover(true);

        saveButton.setText("save");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        toolBar.add(saveButton);
        providerSelector.setSearchVisible(Boolean.TRUE);
        providerLabel.setText("provider:");

        codeLabel.setText("code:");

        observationLabel.setText("observation:");

        detailScroll.setViewportView(detailTable);

        returnScroll.setViewportView(returnTable);

        totalLabel.setText("total");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the labels right-align in one column beside their fields. The stretchable
        // gap (118 up to Short.MAX_VALUE) between the selectors and the toolbar pushes the save
        // button to the right, and both tables span the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, 440, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 118, Short.MAX_VALUE)
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(observationField, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(detailScroll))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(returnScroll))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the purchase-line table is fixed at 160 pixels, while the return table
        // starts at 222 and takes all extra height when the window grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(productSelector, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(detailScroll, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(returnScroll, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * An empty return is refused with a message before anything reaches the service. The
     * observation is copied into the service only at save time, so whatever the field holds at
     * that moment is stored. On success the window is disposed; on AppException it stays open with
     * its rows intact.
     */
    private void onSaveClicked(ActionEvent evt) {
        try {
            if (returnModel.getRowCount() == 0){
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("add a least one product"));
                return;
            }
            returnService.setObservation(observationField.getText());
            returnService.save();
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("the devolution was made"));
            dispose();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Selection is read before the click count test; a single click only changes the selection and
     * returns here.
     */
    private void onTableClicked(MouseEvent e) {
        int index = detailTable.getSelectedRow();
        int column = detailTable.getSelectedColumn();

        if (e.getClickCount() <= 1)
            return;

        // a double click on the "available" column asks how much of it to return
        switch (column){
            case 6:
                AmountInputDialog dialog = new AmountInputDialog();
                dialog.setEntry("refund", "quantity");
                dialog.setVisible(true);
                BigDecimal cantidad = dialog.getAmount();

                // isReady is tested first, so a cancelled entry returns without its amount being
                // compared; a zero amount is dropped silently.
                if (!dialog.isReady() || cantidad.compareTo(BigDecimal.ZERO) == 0){
                    return;
                }

                // index is the row selected at the double click, so the amount applies to that
                // purchase line.
                CompraDet det = (CompraDet) detailModel.getRow(index);
                // Example: on a line showing 10 available, entering 12 shows "quantity not
                // available" and adds nothing, while entering 10 passes on.
                if (cantidad.compareTo(det.getAvailable()) > 0){
                    JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("quantity not available"));
                    return;
                }

                try {
                    // The provider is copied from the selector only on the first add; later adds
                    // reuse it. Because addDetail disables the selector before loading lines, the
                    // provider cannot change afterwards.
                    if (returnService.getProvider() == null){
                        returnService.setProvider(providerSelector.getProvider());
                    }
                    // If addDetail throws AppException, the error is shown and neither table nor
                    // the total changes.
                    ProveedorDevolucionDet prd = returnService.addDetail(cantidad, det);
                    // The purchase line attached to the new return detail is passed to the detail
                    // model. Both tables are then notified, so the returned and available figures
                    // and the new return row appear together.
                    detailModel.updateRow(prd.getPurchaseDetail());
                    returnModel.setRows(returnService.getDetails());
                    detailTable.tableChanged(new TableModelEvent(detailModel));
                    returnTable.tableChanged(new TableModelEvent(returnModel));
                    // The total is read from the service after every add, not summed from the
                    // table.
                    totalLabel.setText(returnService.getTotal().toString());
                } catch (AppException ex) {
                    ExMessage.show(rootPane, ex);
                }
                break;
        }
    }

    @Override
    public void onValueChanged() {
        if (providerSelector.getProvider()==null)
            return;

        productSelector.activate();
    }

    @Override
    public void onProductChanged() {
        try {
            addDetail();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onProductConfirmed() {
    }

    /**
     * Both a provider and a product are required; if either is missing, a prompt is shown and the
     * table is left unchanged. Otherwise the provider selector is disabled before loading, which
     * fixes the provider for the rest of this return, and the detail table is replaced with the
     * lines found for the pair.
     */
    private void addDetail() throws AppException {
        Proveedor provider = providerSelector.getProvider();
        Producto product = productSelector.getProduct();

        if (provider == null){
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("select provider"));
            return;
        }

        if (product == null){
            JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.translate("select product"));
            return;
        }
        providerSelector.setEnabled(false);

        detailModel.setRows(ProveedorDevolucion.findPurchaseDetails(product, provider,AppContext.DEFAULT.dataSource));
        detailTable.tableChanged(new TableModelEvent(detailModel));
    }

    @Override
    protected void onClosing() {
        try {
            returnService.release();
            super.onClosing();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public void onIdEntered(Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private ActionButton saveButton;
    private CashCutTable detailTable;
    private CashCutTable returnTable;
    private JScrollPane detailScroll;
    private JScrollPane returnScroll;
    private JToolBar toolBar;
    private CaptionLabel2 providerLabel;
    private CaptionLabel2 codeLabel;
    private CaptionLabel2 observationLabel;
    private ProviderField providerSelector;
    private TextField observationField;
    private AllProductSearch productSelector;
    private ValueLabel totalLabel;
}
