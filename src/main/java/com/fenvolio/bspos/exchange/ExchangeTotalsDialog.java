/*
 * Dialog that shows, for the currency selected in a combo box, the session's movement list and its
 * totals. initialize fills the combo from Moneda.findAll and wires each combo action to
 * updateTotals. updateTotals reads the purchased, sold, purchase amount and sold amount sums from
 * MonedaDet for AppContext.INSTANCE.session, derives the total and utility, and reloads the table
 * rows. A listener on the table's selection sums the quantities of the selected rows into
 * quantityValue. The taken flag of each row can be toggled through CurrencyDetailTableModel.
 */
package com.fenvolio.bspos.exchange;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsbs.persist.MonedaDet;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DisplayLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Clase para obtener los movimientos de cada moneda, totales vendidos, comprados
 * y ganacia.
 */
public class ExchangeTotalsDialog extends BaseDialog {

    public ExchangeTotalsDialog() {
        // All setup and the first data load happen during construction, so the dialog is filled
        // before it is shown.
        initialize();
    }

    private void initialize() {
        // The whole setup sits in one try block. An AppException from Moneda.findAll or the first
        // updateTotals shows a message, and the steps after the failing one are skipped.
        try {
            createComponents();
            tableModel = new CurrencyDetailTableModel();
            // configureColumns receives the table after setModel, so the table already holds this
            // model when its columns are configured.
            table.setModel(tableModel);
            tableModel.configureColumns(table);
            // A DefaultComboBoxModel built from a non-empty array selects its first element, and
            // the closing updateTotals call relies on that. With no currencies nothing is
            // selected, and updateTotals returns without changing anything.
            currencyCombo.setModel(new DefaultComboBoxModel<>(Moneda.findAll().toArray()));
            // Each combo action reloads the sums and rows for the newly selected currency.
            currencyCombo.addActionListener(e -> updateTotals());
            Basic.translateComponents(getComponents());
            pack();
            setLocationRelativeTo(null);
            // The listener sits on the table's selection model and is the only code that writes
            // quantityValue.
            table.getSelectionModel().addListSelectionListener(new SelectionTotalsListener());
            // Loads figures and rows for whichever currency the combo selected when its model was
            // set.
            updateTotals();
        } catch (AppException exception) {
            ExMessage.show(rootPane, exception);
        }
    }

    /**
     * The texts given to the value labels here stay visible until updateTotals overwrites them.
     * quantityValue keeps its text until a row is selected.
     */
    private void createComponents() {
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        exchangeLabel = new CaptionLabel2();
        currencyCombo = new ComboBox();
        purchaseLabel = new CaptionLabel2();
        soldLabel = new CaptionLabel2();
        totalLabel = new CaptionLabel2();
        purchaseValue = new DisplayLabel();
        soldValue = new DisplayLabel();
        totalValue = new DisplayLabel();
        quantityLabel = new CaptionLabel2();
        quantityValue = new DisplayLabel();
        purchaseAmountValue = new DisplayLabel();
        purchaseAmountLabel = new CaptionLabel2();
        soldAmountLabel = new CaptionLabel2();
        utilityLabel = new CaptionLabel2();
        soldAmountValue = new DisplayLabel();
        utilityValue = new DisplayLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        scrollPane.setViewportView(table);
        exchangeLabel.setText("foreign exchange:");
        purchaseLabel.setText("purchase:");
        soldLabel.setText("sold:");
        totalLabel.setText("total:");
        purchaseValue.setHorizontalAlignment(SwingConstants.TRAILING);
        purchaseValue.setText("purchase");
        soldValue.setHorizontalAlignment(SwingConstants.TRAILING);
        soldValue.setText("sold");
        totalValue.setHorizontalAlignment(SwingConstants.TRAILING);
        totalValue.setText("total");
        quantityLabel.setText("quantity:");
        quantityValue.setHorizontalAlignment(SwingConstants.TRAILING);
        quantityValue.setText("quantity");
        purchaseAmountValue.setHorizontalAlignment(SwingConstants.TRAILING);
        purchaseAmountValue.setText("pamount");
        purchaseAmountLabel.setText("purchase amount:");
        soldAmountLabel.setText("sold amount:");
        utilityLabel.setText("utility:");
        soldAmountValue.setHorizontalAlignment(SwingConstants.TRAILING);
        soldAmountValue.setText("samount");
        utilityValue.setHorizontalAlignment(SwingConstants.TRAILING);
        utilityValue.setText("utility");
        // The currency row is at the top and the table fills the middle. Three rows of label and
        // value pairs sit at the bottom: purchase, quantity and purchase amount; sold and sold
        // amount; total and utility.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(purchaseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                                .addComponent(soldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                            )
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(purchaseValue, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addComponent(soldValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                                .addComponent(totalValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                            )
                            .addGap(18, 18, 18)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(quantityValue, GroupLayout.PREFERRED_SIZE, 81,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(purchaseAmountLabel, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                    .addGap(0, 0, Short.MAX_VALUE)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(soldAmountLabel, GroupLayout.Alignment.TRAILING,
                                            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                                        .addComponent(utilityLabel, GroupLayout.Alignment.TRAILING,
                                            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                                    )
                                )
                            )
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(purchaseAmountValue, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addComponent(soldAmountValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                                .addComponent(utilityValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                            )
                        )
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(exchangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(currencyCombo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        )
                    )
                    .addContainerGap()
                )
            );
            // The scroll pane is added with its default sizes. The rows around it use preferred
            // sizes and align on the text baseline.
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(exchangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(currencyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(scrollPane)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(purchaseLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(purchaseValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(quantityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(quantityValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(purchaseAmountValue, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(purchaseAmountLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(soldLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(soldValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(soldAmountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(soldAmountValue, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(totalValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(utilityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(utilityValue, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addContainerGap()
                )
            );
        pack();
    }

    @Override
    protected void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.translate("foreign exchange totals");
    }

    /**
     * Every figure and row shown here comes from the selected currency within
     * AppContext.INSTANCE.session.
     */
    private void updateTotals() {
        try {
            Moneda moneda = (Moneda) currencyCombo.getSelectedItem();
            // With no currency selected, the labels and the table are left exactly as they were.
            if (moneda == null) return;
            // All four sums are read before any label is written. An AppException from any of them
            // therefore leaves every label and the table unchanged and shows the message.
            BigDecimal purchase = MonedaDet.sumPurchased(moneda, AppContext.INSTANCE.session);
            BigDecimal sold = MonedaDet.sumSold(moneda, AppContext.INSTANCE.session);
            // Total and utility are plain sums of the values returned. Purchased 100.00 and sold
            // 40.00 give a total of 140.00, and a purchase amount of 1500.00 with a sold amount of
            // 700.00 gives a utility of 2200.00.
            BigDecimal total = purchase.add(sold);
            BigDecimal purchaseAmount = MonedaDet.sumPurchaseAmount(moneda, AppContext.INSTANCE.session);
            BigDecimal soldAmount = MonedaDet.sumSoldAmount(moneda, AppContext.INSTANCE.session);
            BigDecimal utility = purchaseAmount.add(soldAmount);
            // toString keeps each BigDecimal's own scale. No rounding is applied here, unlike the
            // table cells, which are shown at scale 2.
            purchaseValue.setText(purchase.toString());
            soldValue.setText(sold.toString());
            totalValue.setText(total.toString());
            purchaseAmountValue.setText(purchaseAmount.toString());
            soldAmountValue.setText(soldAmount.toString());
            utilityValue.setText(utility.toString());
            // The rows are replaced as a whole. quantityValue is not reset here and keeps the
            // previous selection's sum until the selection changes again.
            tableModel.setRows(MonedaDet.findByMoneda(moneda, AppContext.INSTANCE.session));
            // A TableModelEvent built from only its source tells the table that all row data
            // changed, so the table requeries the row count and every value.
            table.tableChanged(new TableModelEvent(tableModel));
        } catch (AppException exception) {
            ExMessage.show(rootPane, exception);
        }
    }
    //<editor-fold defaultstate="collapsed" desc="Nested classes">

    private class SelectionTotalsListener implements ListSelectionListener {

        /**
         * Recomputes the quantity sum of all selected rows each time a selection change settles.
         */
        public void valueChanged(ListSelectionEvent event) {
            // Intermediate events are skipped while a drag or shift-click is still changing the
            // selection, so only the final selection is summed.
            if (event.getValueIsAdjusting()) return;
            // With no row selected the method returns early, so clearing the selection leaves the
            // last sum on screen.
            if (table.getSelectedRow() < 0) return;
            int rowCount = table.getRowCount();
            // The sum starts at zero with scale 0. Adding 10.00 and then 2.50 yields 12.50,
            // because BigDecimal addition keeps the larger scale.
            BigDecimal sum = new BigDecimal(BigInteger.ZERO);
            // Testing every row index against the selection model also covers non-contiguous
            // selections made with Ctrl-click.
            for (int i = 0; i < rowCount; i++) {
                if (table.getSelectionModel().isSelectedIndex(i)) {
                    // The table's row index i is used directly as the model row index.
                    MonedaDet monedaDet = (MonedaDet) tableModel.getRow(i);
                    sum = sum.add(monedaDet.getQuantity());
                }
            }
            quantityValue.setText(sum.toString());
        }
    }
    // </editor-fold>
    //Elementos graficos
    private CurrencyDetailTableModel tableModel;
    /**
     * The table, the combo and every label are created in createComponents. tableModel is assigned
     * in initialize just after that.
     */
    private CashCutTable table;
    private ComboBox currencyCombo;
    private JScrollPane scrollPane;
    private CaptionLabel2 exchangeLabel;
    private CaptionLabel2 purchaseLabel;
    private CaptionLabel2 soldLabel;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 quantityLabel;
    private CaptionLabel2 purchaseAmountLabel;
    private CaptionLabel2 soldAmountLabel;
    private CaptionLabel2 utilityLabel;
    private DisplayLabel purchaseAmountValue;
    private DisplayLabel purchaseValue;
    private DisplayLabel quantityValue;
    private DisplayLabel soldAmountValue;
    private DisplayLabel soldValue;
    private DisplayLabel totalValue;
    private DisplayLabel utilityValue;
}
