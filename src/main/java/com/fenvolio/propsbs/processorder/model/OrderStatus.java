package com.fenvolio.propsbs.processorder.model;

/**
 * El estado de una orden de proceso: pendiente hasta que se inicia, en proceso mientras sus articulos avanzan
 * (en espera si uno quedo detenido en un proceso supervisado sin supervisar), terminada cuando todos llegan al
 * proceso final, y despues entregada o cancelada.
 */
public enum OrderStatus {
    /**
     * Stored by name (EnumType.STRING on ProcessOrder.status), so renaming a constant stops saved
     * rows from loading.
     */
    PENDING, IN_PROCESS, ON_HOLD, FINISHED, DELIVERED, CANCELLED
}
