package com.fenvolio.propsbs.kardex;

/** Documento que origina un movimiento de kardex, con el valor que guarda la columna kardex.tipo. */
public enum KardexDocumentType {
    PURCHASE_ORDER("order purchase"),
    PURCHASE("purchase"),
    SALE("sale"),
    CONVERSION("conversion"),
    RECEIVE("receive"),
    TRANSFER_ADJUSTMENT("transfer adjustment"),
    TRANSFER("transfer"),
    ULLAGE("ullage"),
    INVENTORY_REVISION("inventory revision"),
    PROVIDER_RETURN("provider return"),
    PRODUCTION("production"),
    CLIENT_RETURN("client return");

    /**
     * The code strings are what is stored in kardex.tipo. Changing one stops it from matching rows
     * already saved, while constant names can be renamed freely.
     */
    private final String code;

    KardexDocumentType(String code) {
        this.code = code;
    }

    /** Valor de kardex.tipo */
    public String getCode() {
        return code;
    }
}
