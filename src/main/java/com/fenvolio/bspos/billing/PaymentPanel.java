package com.fenvolio.bspos.billing;

import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.fenvolio.propsui.text.I18n;

/** Cobro de la cuenta: el importe recibido y el cambio; avisa cada vez que el importe cambia. */
public class PaymentPanel extends JPanel {

    /** El pago capturado. */
    public static class Payment {

        private final BigDecimal amount;

        Payment(BigDecimal amount) {
            this.amount = amount;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    private final JTextField amountField = new JTextField(10);
    private final JLabel changeLabel = new JLabel(" ");
    private BigDecimal total = BigDecimal.ZERO;
    private boolean payable;

    public PaymentPanel(Runnable onChange) {
        add(new JLabel(I18n.getCommonBundle().getString("received")));
        add(amountField);
        add(changeLabel);
        amountField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Inserts and removals take the same path, so every keystroke updates the change
                // and calls onChange, even when the text is not a number.
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                Payment payment = getPayment();
                // Change is received minus total, never below zero: a total of 85.50 with 100
                // received gives 14.50, and with 80 received gives 0.
                changeLabel.setText(payment == null ? " " : "change " + payment.getAmount().subtract(total).max(BigDecimal.ZERO));
                onChange.run();
            }
        });
    }

    /** El total a cobrar; el importe solo se captura si la cuenta se puede pagar. */
    public void setTotal(BigDecimal total, boolean payable) {
        this.total = total;
        this.payable = payable;
        // Disabling the field leaves its text in place, so isReady also checks payable.
        amountField.setEnabled(payable);
    }

    public boolean isReady() {
        return payable && getPayment() != null;
    }

    /** El pago capturado, o null si el importe no es un numero. */
    public Payment getPayment() {
        try {
            // Empty text, or text that is not a number, gives null. Anything BigDecimal accepts,
            // such as "100" or "99.5", counts as a payment.
            return new Payment(new BigDecimal(amountField.getText().trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public void reset() {
        // Clearing the text fires onChange while the previous total is still set.
        amountField.setText("");
        setTotal(BigDecimal.ZERO, false);
    }
}
