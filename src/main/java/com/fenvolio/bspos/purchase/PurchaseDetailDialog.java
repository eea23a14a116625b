/*
 * Shows one purchase's id, date and provider, with a table of the payments applied to it and their
 * sum. The constructor stores the Compra and builds the components, then installs a
 * ProviderPaymentTableModel. loadPurchase then copies the purchase's CompraPagoProveedor links
 * into that model while adding up their amounts. The labels and the model must exist before
 * loadPurchase runs, because it writes into both.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsbs.persist.CompraPagoProveedor;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class PurchaseDetailDialog extends BaseDialog{

    /**
     * Set once in the constructor and read only by loadPurchase, so the dialog shows the purchase
     * as it was when the dialog was built.
     */
    private final Compra purchase;
    /**
     * Created in createComponents after the layout, and filled only by loadPurchase.
     */
    private ProviderPaymentTableModel paymentModel;
    private CaptionLabel2 dateCaption;
    private TextLabel dateLabel;
    private CaptionLabel2 idCaption;
    private TextLabel idLabel;
    private CashCutTable table;
    private ValueLabel totalLabel;
    private CaptionLabel2 providerCaption;
    private TextLabel providerLabel;
    private JScrollPane scrollPane;

    public PurchaseDetailDialog( Compra purchase ) {

        this.purchase = purchase;
        createComponents();
    }

    /**
     * Steps run in order: layout, model, translation, packing, centering and data. Data loads
     * last, so translation sees the placeholder texts and the loaded values are set after it.
     */
    private void createComponents(){

        initLayout();

        paymentModel = new ProviderPaymentTableModel();
        table.setModel(paymentModel);
        paymentModel.applyColumns(table);

        Basic.translateComponents( getComponents() );
        pack();

        // Passing null centers the dialog on the screen.
        setLocationRelativeTo(null);

        loadPurchase();
    }

    /**
     * Lays out caption and value pairs for id, date and provider above the payments table, with
     * the total label right-aligned below it.
     */
    private void initLayout(){

        scrollPane = new JScrollPane();
        table = new CashCutTable();
        totalLabel = new ValueLabel();
        idCaption = new CaptionLabel2();
        providerCaption = new CaptionLabel2();
        dateCaption = new CaptionLabel2();
        idLabel = new TextLabel();
        providerLabel = new TextLabel();
        dateLabel = new TextLabel();

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        scrollPane.setViewportView(table);

        // These are placeholder texts: loadPurchase replaces the values in idLabel, dateLabel,
        // providerLabel and totalLabel.
        totalLabel.setText("total");

        idCaption.setText("id");

        providerCaption.setText("provider:");

        dateCaption.setText("date:");

        idLabel.setText("id");

        providerLabel.setText("provider");

        dateLabel.setText("date");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table starts at 738 by 301 and can grow, while the header rows keep their preferred
        // sizes. The flexible gap after idLabel pushes the date caption and value to the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(idCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(providerCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(dateCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(24, 24, 24))
                            .addComponent(providerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(idCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(providerCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(providerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    protected void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Header values come from the toString of the id, date and provider. The amounts are summed
     * unrounded and rounded once at the end: amounts 10.125 and 5 give 15.125, shown as 15.13.
     * With no payment links the total shows 0.00.
     */
    private void loadPurchase(){

        idLabel.setText( purchase.getId().toString() );
        dateLabel.setText( purchase.getDate().toString() );
        providerLabel.setText( purchase.getProvider().toString() );

        BigDecimal purchaseTotal = new BigDecimal(BigInteger.ZERO);

        // The double cast through a raw List takes the elements as CompraPagoProveedor without any
        // check. An element of another type fails only when it is assigned to the loop variable.
        for(CompraPagoProveedor pago : (List<CompraPagoProveedor>) (List) purchase.getPurchasePayments() ){

            paymentModel.add(pago);
            purchaseTotal = purchaseTotal.add( pago.getAmount() );
        }

        // A full-change event makes the table show the rows just added.
        table.tableChanged(new TableModelEvent(paymentModel));
        totalLabel.setText(purchaseTotal.setScale(2, RoundingMode.HALF_UP).toString());
    }

    /**
     * The title passes through the same translation as the column headers.
     */
    @Override
    protected String getTitleText() {
        return Basic.INSTANCE.translate("proveder payment");
    }

}
