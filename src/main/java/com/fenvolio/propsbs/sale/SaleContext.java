package com.fenvolio.propsbs.sale;

/**
 * La contraparte de un documento que se cobra o se paga: el cliente de una venta, apartado u
 * orden ({@code Cliente}) o el proveedor de una compra ({@code Proveedor}). Las pantallas de pago
 * distinguen una de otra con instanceof (notas pendientes, cheques); la de venta pregunta si a la
 * contraparte se le mandan sus documentos por correo.
 */
public interface SaleContext {

    /** A la contraparte se le envian por correo los documentos que se le emiten. */
    boolean isEmailEnabled();
}
