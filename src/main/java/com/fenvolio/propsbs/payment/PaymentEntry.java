package com.fenvolio.propsbs.payment;

import java.math.BigDecimal;

import com.fenvolio.propsbs.persist.Cheque;
import com.fenvolio.propsbs.persist.FormaDePago;

/**
 * Un renglon de la captura de un pago (payment2.PaymentDialog): el importe que se recibe o se paga en
 * una forma de pago, con el cheque, los ultimos digitos de la tarjeta o la nota que se aplica. El
 * primer renglon lleva el cambio que se devuelve.
 */
public class PaymentEntry {

    private BigDecimal amount;
    private final FormaDePago formaDePago;
    private String lastDigits;
    private Cheque cheque;
    private NoteDocument document;
    /**
     * Starts at zero so amount minus change works for entries that return nothing.
     */
    private BigDecimal change = BigDecimal.ZERO;

    /** Un renglon sin importe todavia (lo escribe el usuario en la tabla). */
    public PaymentEntry(FormaDePago formaDePago) {
        // The amount starts at zero rather than null so the payment processes can subtract the
        // change before anything is typed.
        this(BigDecimal.ZERO, formaDePago);
    }

    public PaymentEntry(BigDecimal amount, FormaDePago formaDePago) {
        this.amount = amount;
        this.formaDePago = formaDePago;
    }

    /** Pago con tarjeta o transferencia: los ultimos digitos de la cuenta. */
    public PaymentEntry(BigDecimal amount, String lastDigits, FormaDePago formaDePago) {
        this(amount, formaDePago);
        this.lastDigits = lastDigits;
    }

    /** La aplicacion de una nota pendiente, registrada con la forma de pago {@code movement}. */
    public PaymentEntry(BigDecimal amount, NoteDocument document, FormaDePago movement) {
        // The amount is fixed by the note; the form of payment given is the movement that records
        // the note.
        this(amount, movement);
        this.document = document;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public FormaDePago getFormaDePago() {
        return formaDePago;
    }

    /** La clave del SAT de la forma de pago ("01" efectivo...). */
    public String getKindKey() {
        // Empty text when there is no form of payment.
        return formaDePago == null ? "" : formaDePago.getCode();
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    /** La nota aplicada, o null si el renglon no es de una nota. */
    public NoteDocument getDocument() {
        return document;
    }

    /** El importe de una nota aplicada no se edita: lo fija la nota. */
    public boolean isAmountEditable() {
        return document == null;
    }

    public BigDecimal getChange() {
        return change;
    }

    public void setChange(BigDecimal change) {
        // The payment processes apply the amount minus this value, e.g. 500 received with 20
        // change applies 480.
        this.change = change;
    }
}
