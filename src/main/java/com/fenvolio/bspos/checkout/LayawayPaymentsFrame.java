/*
 * Read-only dialog that lists the payments recorded against one Apartado, with its id, client and
 * the sum of the amounts. The constructor stores the document and calls initialize. That method
 * builds the components, installs a PaymentListModel on the table, translates labels, sizes and
 * centres the window, and only then runs loadPayments to fill the values. save throws
 * UnsupportedOperationException.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

@SuppressWarnings("serial")
public class LayawayPaymentsFrame extends BaseDialog {

    /**
     * Must not be null and must have an id and a client, since loadPayments calls toString on both
     * without checks.
     */
    private Apartado apartado;

    public LayawayPaymentsFrame(Apartado apartado) {
        this.apartado = apartado;
        initialize();
    }

    /**
     * Components must exist before the model is set and labels are translated. loadPayments runs
     * last so the id, client and total it writes replace the placeholder texts from buildLayout.
     */
    private void initialize() {
        buildLayout();

        paymentsModel = new PaymentListModel();
        paymentsTable.setModel(paymentsModel);
        // Column widths come from the TableColumn definitions in PaymentListModel: 80, 80, 250 and
        // 80 pixels.
        paymentsModel.applyColumnWidths(paymentsTable);

        Basic.translateAll(getComponents());

        pack();
        // Passing null to setLocationRelativeTo centres the dialog on the screen.
        setLocationRelativeTo(null);

        loadPayments();
    }

    /**
     * Lays out the dialog with GroupLayout. The top holds two caption/value rows for id and
     * client, with captions in one trailing-aligned column and values in a second. The payment
     * table sits in a scroll pane that prefers 447 pixels of width and grows horizontally. The
     * total label is right-aligned underneath.
     */
    private void buildLayout() {
        idCaption = new CaptionLabel2();
        clientCaption = new CaptionLabel2();
        clientValue = new TextLabel();
        idValue = new TextLabel();
        scrollPane = new JScrollPane();
        paymentsTable = new CashCutTable();
        totalLabel = new ValueLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // These texts are placeholders: the captions go through translation, and loadPayments
        // overwrites the value labels.
        idCaption.setText("id:");

        clientCaption.setText("client:");

        clientValue.setText("client");

        idValue.setText("id");

        scrollPane.setViewportView(paymentsTable);

        totalLabel.setText("total");

        // Vertically, each caption shares a baseline with its value. The scroll pane is pinned to
        // 229 pixels by using its preferred size as both minimum and maximum, and extra height
        // goes below the total label.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(idCaption, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(clientCaption, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(idCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(idValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(clientCaption, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clientValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // initialize packs again after the table model is installed, so the final size takes the
        // columns into account.
        pack();
    }
    /**
     * Created in initialize, not in buildLayout, and read by loadPayments when rows are set.
     */
    private com.fenvolio.bspos.checkout.PaymentListModel paymentsModel;
    private com.fenvolio.propsui.components.TextLabel clientValue;
    private com.fenvolio.propsui.components.CashCutTable paymentsTable;
    private com.fenvolio.propsui.components.TextLabel idValue;
    private javax.swing.JScrollPane scrollPane;
    private com.fenvolio.propsui.components.CaptionLabel2 idCaption;
    private com.fenvolio.propsui.components.CaptionLabel2 clientCaption;
    private com.fenvolio.propsui.components.ValueLabel totalLabel;

    /**
     * Sums the amounts of every Pago for the document; for example, 100 and 50.5 give "150.50"
     * after rounding HALF_UP to two places. If getPayments throws, the id and client labels are
     * already set, while the total label and table keep their earlier content.
     */
    private void loadPayments() {
        List<Pago> pagos;
        BigDecimal total = BigDecimal.ZERO;

        try {
            idValue.setText(apartado.getId().toString());
            clientValue.setText(apartado.getClient().toString());

            pagos = Apartado.getPayments(apartado);

            for (Pago p : pagos) {
                total = total.add(p.getAmount());
            }

            totalLabel.setText(total.setScale(2, RoundingMode.HALF_UP).toString());

            paymentsModel.setRows(pagos);
            // A TableModelEvent built from the model alone tells the table that all row data may
            // have changed, so every row is redrawn.
            paymentsTable.tableChanged(new TableModelEvent(paymentsModel));

        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }

    }

    /**
     * The dialog only displays payments; saving is not handled here and throws
     * UnsupportedOperationException.
     */
    @Override
    protected void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle() {
        return Basic.basicTexts.translate("payments");
    }
}
