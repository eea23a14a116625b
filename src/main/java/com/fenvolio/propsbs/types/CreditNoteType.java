package com.fenvolio.propsbs.types;

/**
 * Tipos de nota de credito a clientes; la clave es la que se guarda en cliente_nota_credito.tipo y se
 * traduce con los textos Inside. Solo la nota gravada lleva IVA e IEPS.
 */
public enum CreditNoteType {

    /** Descuento o bonificacion sin impuestos. */
    DISCOUNT("discount"),
    /** Devolucion de mercancia sin impuestos. */
    RETURN("return"),
    /** Nota gravada: lleva IVA e IEPS. */
    TAXED("taxed");

    /** Clave de las notas de saldo a favor capturadas a mano (no son de este catalogo). */
    public static final String MANUAL = "manual";

    /**
     * The code is also what toString returns, so lists and combo boxes show the stored key.
     */
    private final String code;

    CreditNoteType(String code) {
        this.code = code;
    }

    /** Los tipos que se ofrecen al capturar una nota. */
    public static CreditNoteType[] all() {
        // values() returns a new array on each call, so callers may change it. MANUAL is not one
        // of the constants, so it is never offered.
        return values();
    }

    /** La clave del tipo (cliente_nota_credito.tipo). */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
