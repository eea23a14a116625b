/*
 * Collects the details of one cheque and turns them into a payment entry. The constructors record
 * which party side the cheque is for, and initialize builds, localizes, sizes and centers the
 * window. The accept button checks the three starred fields, fills a Cheque from the inputs, the
 * current time and the company in AppContext, wraps it in a PaymentEntry for the cheque payment
 * form and closes. The caller reads the result through getPayment afterwards. Cancel and the close
 * button do not go through accept, so they build no entry.
 */
package com.fenvolio.bspos.payment2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.types.CashPaymentKind;
import com.fenvolio.propsbs.payment.PaymentEntry;
import com.fenvolio.propsbs.persist.Cheque;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.IntegerField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

public class ChequeDialog extends BaseDialog
{

    /**
     * Fixed for the dialog's life: accept stores party type "client" when true and "provider" when
     * false.
     */
    private final boolean clientSide;
    /**
     * Stays null until an accept gets past the required-field check and the payment-form lookup.
     * The dialog never clears it.
     */
    private PaymentEntry payment;

    public ChequeDialog(boolean aClientSide)
    {
        clientSide = aClientSide;
        this.initialize();
    }

    
    
    public ChequeDialog(BigDecimal amount, boolean aClientSide) {
        clientSide = aClientSide;
        initialize();
        // Runs after initialize because buildComponents sets its own text on amountField, which
        // this replaces. amount must not be null, since toString is called on it.
        amountField.setText(amount.toString());
    }

    
    /**
     * Order matters: the components must exist before localize runs over them. Packing after
     * localize lets the window size follow any text it changed. setLocationRelativeTo(null)
     * centers the window on screen, and setupDialog runs last.
     */
    private void initialize() 
    {
        this.buildComponents();
        Basic.localize(this.getComponents());
        pack();
        setLocationRelativeTo(null);
        this.setupDialog();
    }
    
    /**
     * Creates every field, label and button, wires the two toolbar buttons and lays them out with
     * GroupLayout. The labels with a leading asterisk mark the three inputs that accept requires.
     */
    private void buildComponents() {

        dateField = new DateField();
        amountField = new NumericField();
        numberField = new IntegerField();
        bankField = new TextField();
        observationField = new TextField();
        dateLabel = new CaptionLabel2();
        bankLabel = new CaptionLabel2();
        observationLabel = new CaptionLabel2();
        importLabel = new CaptionLabel2();
        noCheckLabel = new CaptionLabel2();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        separator = new JToolBar.Separator();
        cancelButton = new ActionButton();

        // The title-bar close button only disposes the window. accept is reached only through the
        // accept button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        amountField.setText("numericFieldT1");
        numberField.setText("integerField1");
        dateLabel.setText("collect date:");
        bankLabel.setText("*bank:");
        observationLabel.setText("observation:");
        importLabel.setText("*import:");
        noCheckLabel.setText("*no check:");

        toolBar.setRollover(true);

        // Non-focusable buttons leave keyboard focus in the input fields when clicked.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);
        toolBar.add(separator);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
        toolBar.add(cancelButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The date, bank and observation labels are right-aligned in the first column. Next come
        // the date and bank fields at 110 pixels, an 18-pixel gap, the import and no-check labels,
        // and the amount and number fields at 100 pixels. The observation field spans the width of
        // that block, and the toolbar is right-aligned on its own row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(dateLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bankLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(observationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(observationField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(dateField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(bankField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(importLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(noCheckLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(numberField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The toolbar comes first at 35 pixels high. Three baseline-aligned rows follow (date with
        // amount, bank with number, observation alone), then a 24-pixel bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(importLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bankLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(bankField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(noCheckLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(numberField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(observationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(observationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24))
        );

        // Sizes the window right after layout; initialize packs again once localize has run.
        pack();
    }

    private void onCancel(ActionEvent evt) {
        cancel();
    }

    private void onAccept(ActionEvent evt) {
        accept();
    }

    /**
     * All components are created in buildComponents and are null until initialize reaches it.
     */
    private ActionButton acceptButton;
    private TextField bankField;
    private ActionButton cancelButton;
    private CaptionLabel2 observationLabel;
    private TextField observationField;   
    private IntegerField numberField;
    private CaptionLabel2 noCheckLabel;
    private CaptionLabel2 importLabel;
    private NumericField amountField;
    private DateField dateField;
    private CaptionLabel2 dateLabel;
    private JToolBar toolBar;
    private JToolBar.Separator separator;
    private CaptionLabel2 bankLabel;
    
    /**
     * Returns the entry from the last successful accept, or null if none got that far. Read it
     * once the dialog has closed.
     */
    public PaymentEntry getPayment() {
        return payment;
    }
    
    
    /**
     * Validation comes first and the accepted flag is set last, so any early exit leaves payment
     * and accepted as they were.
     */
    protected void accept() {
        try {
            // Amount, bank and number are the starred fields. A blank one shows a message and
            // returns with the dialog still open. Observation and collect date are not checked.
            if (amountField.isBlank() || bankField.isBlank() || numberField.isBlank()) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("need fill required fields"));
                return;
            }
            
            String tipoProveedor = clientSide ? "client" : "provider";
            
            Cheque check = new Cheque();
            // The cheque's own date is the moment of acceptance. The collect date is whatever
            // dateField holds, cast to Date.
            check.setDate(new Date());
            check.setBank(this.bankField.getText());
            check.setObservation(this.observationField.getText());
            check.setAmount(this.amountField.getDecimalValue());
            check.setNumber(this.numberField.getIntegerValue().intValue());
            check.setActive(true);
            check.setCollectDate((Date)this.dateField.getValue());
            check.setPartyType(tipoProveedor);
            check.setCompany(AppContext.instance.company);
            // The entry's amount is read back from the cheque, so both start equal.
            // PaymentAllocationTableModel.setValueAt keeps them equal when the amount cell is
            // edited later.
            payment =new PaymentEntry(check.getAmount(), FormaDePago.findByKind(CashPaymentKind.CHEQUE));
            payment.setCheque(check);
            // Set only after the entry exists, so a caller that sees accepted can rely on
            // getPayment.
            accepted = true;
            this.dispose();
        } catch (AppException exception) {
            ExMessage.show(rootPane, exception);
        }
    }
    
    @Override
    protected String getDialogTitle() {
        return Basic.instance.translate("fill check");
    }

}
