/*
 * Lets the user tick detail lines of a layaway record and accept their removal, after a permission
 * check and several guards. setUp builds the table on a SelectableDetTableModel and loads only the
 * lines not already removed. The accept button calls confirm, which checks permission, row and
 * selection counts, then compares credits and uncancelled payments against a tax-based amount
 * before handing off to the base dialog's confirm. Callers read the ticked lines through
 * getSelectedDetails.
 */
package com.fenvolio.bspos.checkout;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Apartado;
import com.fenvolio.propsbs.persist.ApartadoDet;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class RemoveDetailsDialog extends BaseDialog {
    /**
     * Holds the ticked state; confirm and getSelectedDetails both read the selection from here.
     */
    private SelectableDetTableModel selectableModel;
    private final Apartado apartado ;
    private CashCutTable detailTable;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private ActionButton acceptButton;
    
    public RemoveDetailsDialog(Apartado apartado) {
        this.apartado = apartado;
        setUp();
    }
    
    /**
     * Rows are loaded after pack and centring, so the dialog's size comes from the layout's
     * preferred sizes, not from the rows. An AppException while loading is shown in a message box,
     * and the dialog is still constructed with whatever rows were added.
     */
    private void setUp()
    {
        try {
            this.buildComponents();
            selectableModel = new SelectableDetTableModel();
            detailTable.setModel(selectableModel);
            selectableModel.configureColumns(detailTable);
            Basic.translate(this.getComponents());
            this.pack();
            this.setLocationRelativeTo(null);
            loadDetails();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    
    private void buildComponents() {
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        scrollPane = new JScrollPane();
        detailTable = new CashCutTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAcceptClicked(evt);
            }
        });
        toolBar.add(acceptButton);

        scrollPane.setViewportView(detailTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the width, with a preferred width of 648. The toolbar is pushed to
        // the right edge by a zero-minimum gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                addContainerGap().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE).
                addGroup(layout.createSequentialGroup().
                addGap(0, 0, Short.MAX_VALUE).
                addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                ).
                addContainerGap()
                )
                );
        // The toolbar, fixed at 35 high, sits above the table, and the table takes all extra
        // height from a preferred 323.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                addContainerGap().
                addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).
                addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
                addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE).
                addContainerGap()
                )
                );

        this.pack();
    }

    private void onAcceptClicked(ActionEvent evt)
    {
        confirm();
    }

    /**
     * Runs the guards in a fixed order and returns after the first one that fails. The permission
     * prompt is described with the record id and client. Then the row count is checked, then
     * whether every row is ticked, then whether none is, and finally the credit coverage. For
     * example, with 3 rows and all 3 ticked the "all article" message is shown. With one row the
     * "last article" message is shown whether or not anything is ticked.
     */
    @Override
    protected void confirm() {
        try {
            if(!LoginDialog.hasPermission(
                Basic.INSTANCE.get("separate") + " ID:"+apartado.getId()+", " +
                Basic.INSTANCE.get("client") + ": " + apartado.getClient(), "separate, " +
                "take off product"))
                return;

            List<ApartadoDet> selection = selectableModel.getSelectedDetails();

            // Counts the table's rows, which after loadDetails are only the lines not already
            // removed.
            int totalRows = detailTable.getRowCount();
            if(totalRows < 2) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant take out last article"));
                return;
            }
            else if(totalRows == selection.size()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("cant take out all article"));
                return;
            }

            if(selection.isEmpty()) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.get("select product"));
                return;
            }

            // the credits must cover the computed amounts, otherwise the missing difference is reported
            BigDecimal tax = AppContext.INSTANCE.settings.getTaxRate();
            BigDecimal total = apartado.getTotal();
            BigDecimal selectionTotal = sumSelected(selection);
            BigDecimal totalToTaxes = total.multiply(tax.divide(new BigDecimal(100)));
            BigDecimal selectedToTaxes = selectionTotal.multiply(
                (new BigDecimal(100).subtract(tax)).divide(new BigDecimal(100)));
            BigDecimal remaining = totalCredits().subtract(totalToTaxes.add(selectedToTaxes));
            if(remaining.compareTo(BigDecimal.ZERO)<0) {
                BigDecimal remainingI = remaining.abs().setScale(2, RoundingMode.HALF_UP);
                JOptionPane.showMessageDialog(rootPane,
                        Message.INSTANCE.format("cant take out articles", new Object[]{remainingI}));
                return;
            }

            // Reached only when every guard passed; what happens next is up to the base dialog.
            super.confirm();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Sums every credit note amount plus only those payments whose cancellation is null. Cancelled
     * payments do not count toward the coverage in confirm.
     */
    private BigDecimal totalCredits() throws AppException {
        BigDecimal total = BigDecimal.ZERO;
        for (ClienteNotaCredito credit : (List<ClienteNotaCredito>) (List) Apartado.getCreditNotes(apartado)) {
            total = total.add(credit.getAmount());
        }
        for (Pago payment : Apartado.getPayments(apartado)) {
            if (payment.getCancellation() == null)
                total = total.add(payment.getTotal());
        }
        return total;
    }

    /**
     * Skips lines already marked removed, so they can be neither shown nor ticked again.
     */
    private void loadDetails() throws AppException
    {
        for (ApartadoDet det : (List<ApartadoDet>) (List) apartado.getDetails()) {
            if(!ApartadoDet.isRemoved(det))
                selectableModel.addRow(det);
        }
    }

    /**
     * Returns a new list built on each call, so callers may keep it after the dialog is disposed.
     */
    public List<ApartadoDet> getSelectedDetails() {
        return selectableModel.getSelectedDetails();
    }

    /**
     * Values each ticked line as units times unit price, not as the line's stored total. An empty
     * selection sums to zero.
     */
    private BigDecimal sumSelected(List<ApartadoDet> selection) {
        BigDecimal sum = BigDecimal.ZERO;
        for (ApartadoDet det : selection) {
            sum = sum.add(det.getUnits().multiply(det.getUnitPrice()));
        }
        return sum;
    }

    @Override
    protected String getDialogTitle() {
        return Basic.INSTANCE.get("select article");
    }
}
