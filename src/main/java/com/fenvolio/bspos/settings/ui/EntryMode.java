package com.fenvolio.bspos.settings.ui;

/** Como captura productos el panel tactil ({@code sale.ui.detail.PaymentHandler}); sin modo, para vender. */
public enum EntryMode {
    /** Cada producto se pesa en la bascula (pesadas). */
    WEIGHT
}
