package com.fenvolio.propsbs.types;

import com.fenvolio.propsbs.persist.FormaDePago;

/**
 * Clases de forma de pago del catalogo c_FormaPago del SAT, identificadas por su clave. Una forma de
 * pago de la base de datos ({@code forma_de_pago.clave}) es de la clase con su misma clave:
 * {@code FormaDePago.of(CashPaymentKind.CASH)}.
 */
public enum CashPaymentKind implements FormaDePago.Kind {

    /**
     * The codes are compared as text, so "1" does not find CASH. The leading zero is part of the
     * key.
     */
    CASH("01", "Efectivo"),
    CHEQUE("02", "Cheque nominativo"),
    TRANSFER("03", "Transferencia electronica de fondos"),
    CREDIT_CARD("04", "Tarjeta de credito"),
    ELECTRONIC_WALLET("05", "Monedero electronico"),
    ELECTRONIC_MONEY("06", "Dinero electronico"),
    FOOD_VOUCHERS("08", "Vales de despensa"),
    DATION("12", "Dacion en pago"),
    SUBROGATION("13", "Pago por subrogacion"),
    CONSIGNMENT("14", "Pago por consignacion"),
    CONDONATION("15", "Condonacion"),
    COMPENSATION("17", "Compensacion"),
    NOVATION("23", "Novacion"),
    CONFUSION("24", "Confusion"),
    DEBT_REMISSION("25", "Remision de deuda"),
    PRESCRIPTION("26", "Prescripcion o caducidad"),
    CREDITOR_SATISFACTION("27", "A satisfaccion del acreedor"),
    DEBIT_CARD("28", "Tarjeta de debito"),
    SERVICE_CARD("29", "Tarjeta de servicios"),
    ADVANCE_PAYMENT("30", "Aplicacion de anticipos"),
    PAYMENT_INTERMEDIARY("31", "Intermediario pagos"),
    /** Por definir: la venta a credito (metodo de pago PPD). */
    CREDIT("99", "Por definir");

    /** La forma de pago que se propone cuando no se elige otra: efectivo. */
    public static final CashPaymentKind DEFAULT = CASH;

    /** La forma de pago que se propone para una nota de credito: efectivo. */
    public static final CashPaymentKind CODE = CASH;

    private final String code;
    private final String name;

    CashPaymentKind(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** La clave del SAT ({@code forma_de_pago.clave}). */
    @Override
    public String getCode() {
        return code;
    }

    /** La clave del SAT, con el nombre con que la comparan los renglones de pago. */
    public String getKey() {
        return code;
    }

    /** La descripcion del SAT. */
    public String getName() {
        return name;
    }

    /** La clase con esa clave del SAT, o null si ninguna la tiene. */
    public static CashPaymentKind fromCode(String code) {
        // Spaces around the given code are ignored. An unknown or null code gives null, not an
        // exception.
        if (code == null) {
            return null;
        }
        for (CashPaymentKind kind : values()) {
            if (kind.code.equals(code.trim())) {
                return kind;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // For example, CASH shows as "01 Efectivo".
        return code + " " + name;
    }
}
