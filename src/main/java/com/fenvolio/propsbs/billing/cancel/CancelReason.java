/*
 * Lists the cancellation reasons a user can pick for a CFDI, each pairing a two-digit code with an
 * English text key. getCode() gives the code to send, and toString() puts the code before the
 * key's translation from the shared bundle, so each choice shows as a code followed by localized
 * text.
 */
package com.fenvolio.propsbs.billing.cancel;

import com.fenvolio.propsui.text.Inside;

/** Motivos de cancelacion de un CFDI del SAT (el 01 pide el UUID que lo sustituye). */
public enum CancelReason {

    WITH_RELATION("01", "voucher issued with errors with relation"),
    WITHOUT_RELATION("02", "voucher issued with errors without relation"),
    NOT_CARRIED_OUT("03", "operation not carried out"),
    GLOBAL_RELATED("04", "nominative operation related in a global invoice");

    private final String code;
    private final String description;

    CancelReason(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public static CancelReason[] getAll() {
        return values();
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + Inside.bundle.translate(description);
    }
}
