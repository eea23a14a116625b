/*
 * Dialog for looking up a supplier payment (PagoProveedor) by id, previewing its receipt and
 * cancelling it. Pressing Enter in the id field runs showReceipt. It loads the payment, rejects
 * those of other companies and negative totals, draws the supplier receipt inside the desktop
 * pane, and enables or disables the cancel button according to the cancel-days limit. The cancel
 * button runs onCancelClicked, which reloads the payment by the id now in the field and repeats
 * the checks, adding permission and already-cancelled checks. It then hands purchase, purchase
 * payment and credit note payments to PurchaseCancel before confirming and closing. In read-only
 * mode the toolbar and observation row are hidden, so only previews are possible.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.propsbs.cancellation.supplier.PurchaseCancel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.PagoProveedor;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.print.PrintJob;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Cancel Purchase
 */
public class CancelPurchaseDialog extends BaseDialog {
    
    public CancelPurchaseDialog(boolean readOnly) {
        // readOnly is final and must be set before initialize, which reads it to hide controls.
        this.readOnly = readOnly;
        this.initialize();
    }

    private void initialize() {
        // Creates every component the following lines use, so it has to come first.
        sortComponents();
        this.toolBar.setVisible(!readOnly);
        this.observationLabel.setVisible(!readOnly);
        this.observationField.setVisible(!readOnly);
        // Runs after sortComponents has set the English captions.
        Basic.translateComponents(getComponents());
        idField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter is matched by its character '\n'; it only previews the payment and never
                // cancels it.
                if (e.getKeyChar() == '\n') {
                    showReceipt();
                }
            }
        });   
    }

    /**
     * Builds the components and a layout of three bands: the id row with the toolbar pushed to the
     * right, the desktop pane for the receipt filling the middle (444 pixels preferred height),
     * and the observation row at the bottom; pack then sizes the dialog.
     */
    private void sortComponents() {
        desktop = new JDesktopPane();
        toolBar = new JToolBar();
        cancelButton = new ActionButton();
        idField = new IntegerField();
        observationField = new TextField();
        idLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelClicked(e);
            }
        });
        toolBar.add(cancelButton);

        idField.setText("integerField1");

        idLabel.setText("id:");

        observationLabel.setText("observation:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(desktop)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(idField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 205, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(observationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(desktop, GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Works from the id currently in the field rather than from the last preview, so every check
     * is repeated here, and the id may differ from the one previewed.
     */
    private void onCancelClicked(ActionEvent evt) {                                                 
        try {
            if (idField.isBlank()) return;
            
            String observations = observationField.getText();
            PagoProveedor pago = PagoProveedor.findById(idField.getIntValue());
            // Permission is asked only for an existing payment. The description is the translated
            // word "pay" plus " ID:" and the id, so payment 17 adds " ID:17". A refusal returns
            // without any message here.
            if (pago != null && !LoginDialog.hasPermission(Basic.bundle.translate("pay") + " ID:" + pago.getId(), "sale, sale cancel")) {
                return;
            }
            
            // A payment belonging to another company is reported exactly like a missing one.
            if (pago == null || !pago.getCompany().getId().equals(AppContext.current.company.getId())) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("document does not exist"));
                return;
            }
            
            if (pago.getCancellation() != null) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("document is canceled"));
                return;
            }
            
            // Checks the same limit that showReceipt uses to disable the button, because the id
            // can change after the preview.
            if (exceedsCancelDays(pago.getDate())) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("pay exceed days for cancel"));
                return;
            }
            
            // Only these three types reach PurchaseCancel, which receives the observations text
            // along with the payment.
            switch (pago.getType()) {
                case "purchase":
                case "purchase payment":
                case "credit note":
                    new PurchaseCancel(AppContext.current).cancel(observations, pago);
                    break;
            }
            
            // The payment itself is the only argument of the formatted message.
            JOptionPane.showMessageDialog(rootPane, Message.bundle.format("payment has been canceled", new Object[]{pago}));
            
            // Closes only after the cancellation path completes; on AppException the dialog stays
            // open and shows the error.
            dispose();
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Loads the payment typed in idField, shows its receipt and decides whether cancelling is
     * allowed.
     */
    private void showReceipt() {
        try {
            if (idField.isBlank()) return;
            
            PagoProveedor pago = PagoProveedor.findById(idField.getIntValue());
            
            if (pago == null || !pago.getCompany().getId().equals(AppContext.current.company.getId())) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("document does not exist"));
                cancelButton.setEnabled(false);
                return;
            }
            
            // Negative totals are refused without printing and leave the cancel button as it was;
            // a zero total still prints.
            if (pago.getTotal().compareTo(BigDecimal.ZERO) < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("cant print payment of cancellation"));
                return;
            }
            
            // Same cutoff as exceedsCancelDays, computed up front so the receipt is shown even
            // when the payment turns out to be too old; limit stays null when no cancel days are
            // configured.
            Date limit = null;
            if (AppContext.current.settings.getCancelDays() != null) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, (AppContext.current.settings.getCancelDays() + 1) * -1);
                limit = cal.getTime();
                DateUtil.clearTime(limit);
            }
            
            // Builds the supplier receipt as a PrintJob component for on-screen preview.
            PrintJob pj = MainFrame.cashDrawer.createSupplierReceipt(false, 1, pago);
            
            // The preview fills the desktop pane, and removeAll before add leaves only the latest
            // receipt in it.
            pj.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
            pj.setVisible(true);
            desktop.removeAll();
            desktop.add(pj);
            
            // The receipt stays visible for an old payment; only the button is disabled.
            if (limit != null && pago.getDate().before(limit)) {
                JOptionPane.showMessageDialog(rootPane, Message.bundle.translate("pay exceed days for cancel"));
                cancelButton.setEnabled(false);
                return;
            }
            
            // Reached only when every check above has passed.
            cancelButton.setEnabled(true);
            
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /** La fecha del pago queda fuera de los dias en que se permite cancelar ("cancel days"). */
    private static boolean exceedsCancelDays(Date date) {
        Integer days = AppContext.current.settings.getCancelDays();
        // No configured cancel days means no limit, and a payment without a date never exceeds it.
        if (days == null || date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        // Goes back days + 1 days. With 3 cancel days on the 10th, cal moves to the 6th; after
        // DateUtil.clearTime, a payment dated before that limit is too old.
        cal.add(Calendar.DAY_OF_YEAR, (days + 1) * -1);
        Date limit = cal.getTime();
        DateUtil.clearTime(limit);
        return date.before(limit);
    }
    
    private ActionButton cancelButton;
    /**
     * Hosts the receipt preview added by showReceipt.
     */
    private JDesktopPane desktop;
    private IntegerField idField;
    private JToolBar toolBar;
    private CaptionLabel2 idLabel;
    private TextField observationField;
    private CaptionLabel2 observationLabel;
    /**
     * Fixed at construction; decides whether the toolbar and observation row are shown.
     */
    private final boolean readOnly;
    // End of variables declaration                   
}
