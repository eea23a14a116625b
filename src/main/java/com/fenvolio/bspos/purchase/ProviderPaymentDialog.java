/*
 * Shows a provider's account statement for a date range and opens the purchase behind a chosen
 * row. A provider change reaches onApply through onValueChanged. onApply clears the
 * TransactionTableModel and adds an opening-balance row dated at the start of the range. It then
 * adds each transaction of the range, passing a running balance from row to row through
 * applyBalance. Selecting rows totals their charges and credits into the three labels at the
 * bottom, and a double click resolves the row's reference to a Compra and opens a PurchaseView.
 * initLayout must create the components before createComponents wires the model and listeners onto
 * them.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.payment.PurchasePaymentChooser;
import com.fenvolio.bspos.provider.ProviderField;
import com.fenvolio.bspos.provider.ValueChangeListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.account.AccountTransaction;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Serves as its own ValueChangeListener for the provider field and as the FilterDataSource
 * attached to the date panel.
 */
public class ProviderPaymentDialog extends FormFrame implements ValueChangeListener, FilterDataSource{

    private ValueLabel balanceLabel;
    private CashCutTable table;
    private ValueLabel inLabel;
    private JScrollPane scrollPane;
    private ValueLabel outLabel;
    /**
     * Holds the statement rows, with the opening-balance row first and the range's transactions
     * after it, in the order onApply adds them.
     */
    private TransactionTableModel model;
    private QueryPanel dateRangePanel;
    private ProviderField providerSelector;

    public ProviderPaymentDialog() {

        createComponents();
    }

    /**
     * Depends on initLayout having created table, providerSelector and dateRangePanel. It then
     * installs the model, fixes the provider field's size, and registers the reload, totals and
     * double-click handlers.
     */
    private void createComponents(){

        initLayout();
        model = new TransactionTableModel();
        table.setModel(model);
        model.applyColumns(table);

        // With this dialog registered, each provider change calls onValueChanged, which reloads
        // the table for the new provider.
        providerSelector.setChangeListener(this);
        // Preferred, minimum and maximum are all 400 by 32, and the layout places the field at its
        // preferred size, so its size stays fixed.
        providerSelector.setPreferredSize(new Dimension(400,32));
        providerSelector.setMinimumSize(new Dimension(400,32));
        providerSelector.setMaximumSize(new Dimension(400,32));
        dateRangePanel.attach(this);

        // The focus order holds only the provider code field.
        FocusOrder order = new FocusOrder();
        order.add(providerSelector.getCodeComponent());
        setFocusTraversalPolicy(order);

        // Translation runs once every component exists, and pack follows so the window is sized
        // from the final texts.
        Basic.translateComponents( getComponents() );
        pack();

        table.getSelectionModel().addListSelectionListener( new SelectionTotalsListener() );

        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                // Single clicks only select. Any click whose count is two or more, including a
                // third click in the same burst, opens the selected row's purchase.
                if(e.getClickCount() < 2) return;
                openSelectedPurchase();
            }

        });
    }

    /**
     * Stacks the provider field and date panel at the top left, lets the table fill the middle,
     * and right-aligns the in, out and balance labels at the bottom.
     */
    private void initLayout(){

        providerSelector = new ProviderField();
        dateRangePanel = new QueryPanel();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        balanceLabel = new ValueLabel();
        outLabel = new ValueLabel();
        inLabel = new ValueLabel();

        scrollPane.setViewportView(table);

        // These are placeholder texts: onApply resets the three labels to 0.00 and the selection
        // listener overwrites them with totals.
        balanceLabel.setText("balance");

        outLabel.setText("out");

        inLabel.setText("in");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The 0-to-Short.MAX_VALUE gap after the top controls takes the spare width so they stay
        // at preferred size on the left. The flexible leading gap in the bottom row pushes the
        // totals to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 414, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(inLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(outLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Only the scroll pane is added with its own default sizes, so it takes the extra height
        // while the rows above and below keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(providerSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(balanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(outLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(inLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * A purchase-module row that is not a payment references a Compra directly. A purchase-module
     * payment row references a PagoProveedor, whose CompraPagoProveedor links lead to the
     * purchase. Rows of any other module do nothing.
     */
    private void openSelectedPurchase(){

        int selectedRow = table.getSelectedRow();

        // The table's selected index is used directly as the model row index.
        AccountTransaction pt = (AccountTransaction) model.getRow(selectedRow);
        Compra purchase;

        try {

            // The operation string decides how getReferenceId is read: here as a Compra id, and in
            // the branch below as a PagoProveedor id.
            if( pt.getModule().equals("purchase") && ! pt.getOperation().equals("pay") ){

                purchase = Compra.find( pt.getReferenceId() );
                PurchaseView pv = new PurchaseView( purchase );
                pv.setVisible( true );

            }else if( pt.getModule().equals( "purchase" ) && pt.getOperation().equals("pay") ){

                // pay stays null when the chooser closes without a selection, and the check below
                // then skips opening a view.
                CompraPagoProveedor pay = null;
                PagoProveedor payment = PagoProveedor.find( pt.getReferenceId() );
                
                // a payment covering several purchases lets the user pick one
                if( payment.getPurchasePayments().size() > 1 ){

                    ChooserDialog pcd = new PurchasePaymentChooser( payment.getPurchasePayments() );
                    pcd.setVisible( true );
                    pay = (CompraPagoProveedor) pcd.getSelected();

                }else{

                    // With a single link the purchase opens without asking the user.
                    pay = (CompraPagoProveedor) payment.getPurchasePayments().get(0);
                }

                if( pay != null ){

                    purchase = pay.getPurchase();
                    PurchaseView pv = new PurchaseView( purchase );
                    pv.setVisible( true );
                }

            }

        } catch (AppException ex) {
            // A failed lookup is shown as an error dialog over this window, and no view opens.
            ExMessage.showError( rootPane, ex);
        }

    }

    @Override
    public void onValueChanged() {

        onApply();
    }

    /**
     * Without a provider it prompts for one, moves focus to the code field and returns with the
     * table untouched. Otherwise it rebuilds the rows. The value returned by each row's
     * applyBalance becomes the input to the next row's, so rows must be processed in the order
     * getTransactions returns them.
     */
    @Override
    public void onApply() {

        Proveedor provider = providerSelector.getProvider();

        if( provider == null ){

            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("select provider"));
            providerSelector.focusCodeField();
            return;
        }

        try {

            // Clearing first makes a reload replace the previous provider's rows instead of
            // appending to them.
            model.clear();

            // opening balance row, then a running balance through each transaction of the range
            BigDecimal balanceTotal = Proveedor.getBalance(DateUtil.toCutoffDate(dateRangePanel.getFromDate()), provider, AppContext.INSTANCE.branch);
            // The opening balance is taken at the cutoff of the start date and is carried by a row
            // dated at the range start, which always comes first.
            AccountTransaction pt = new AccountTransaction(dateRangePanel.getFromDate());
            balanceTotal = pt.applyBalance(balanceTotal);

            model.addRow(pt);

            List<AccountTransaction> ctpList = Proveedor.getTransactions(dateRangePanel.getFromDate(), dateRangePanel.getToDate(), provider, AppContext.INSTANCE.branch);

            for(AccountTransaction ct : ctpList ){

                balanceTotal = ct.applyBalance(balanceTotal);
                model.addRow(ct);

            }

            // A full-change event makes the table show the new rows at once.
            table.tableChanged(new TableModelEvent(model));
            // Totals from an earlier selection do not describe the new rows, so the labels are
            // reset.
            inLabel.setText("0.00");
            outLabel.setText("0.00");
            balanceLabel.setText("0.00");

        } catch (AppException ex) {

            ExMessage.showError(rootPane, ex);
        }
    }

    /**
     * Shows the charge, payment and balance totals of the selected rows.
     */
    private class SelectionTotalsListener implements ListSelectionListener{

        /**
         * Events that are still adjusting are skipped, so totals are computed once per finished
         * change. An empty selection is also skipped, so clearing the selection leaves the last
         * totals on screen. Each selected row adds its charge to in and its credit to out, and a
         * null counts as nothing. Example: one selected row with charge 10.005 and credit 3 shows
         * in 10.01, out 3.00 and balance 7.01.
         */
        public void valueChanged(ListSelectionEvent e) {

            if( ! e.getValueIsAdjusting() && table.getSelectedRow() >= 0 ){

                BigDecimal totalIn = BigDecimal.ZERO;
                BigDecimal totalOut = BigDecimal.ZERO;

                for(int i = 0; i < table.getRowCount(); i++ ){

                    if( ! table.getSelectionModel().isSelectedIndex(i) ){
                        continue;
                    }

                    AccountTransaction pt = (AccountTransaction) model.getRow(i);
                    if(pt.getCharge() != null) totalIn = totalIn.add( pt.getCharge() );
                    if(pt.getCredit() != null) totalOut = totalOut.add( pt.getCredit() );
                }

                inLabel.setText( totalIn.setScale(2, RoundingMode.HALF_UP).toString() );
                outLabel.setText( totalOut.setScale(2, RoundingMode.HALF_UP).toString() );
                // The balance subtracts out from the in total after that total has been rounded to
                // two places.
                balanceLabel.setText( totalIn.setScale(2, RoundingMode.HALF_UP).subtract( totalOut ).toString() );
            }
        }

    }

    /**
     * These FilterDataSource methods all return null.
     */
    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int columnIndex) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int columnIndex) {
        return null;
    }

    @Override
    public TextLabel getLabel() {
        return null;
    }

}
