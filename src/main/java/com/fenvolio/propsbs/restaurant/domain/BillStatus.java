package com.fenvolio.propsbs.restaurant.domain;

/** Estado de una cuenta del restaurante (columna cuenta.estatus). */
public enum BillStatus {
    /**
     * Names are stored as text in cuenta.estatus and read back with valueOf, so renaming a
     * constant breaks reading existing rows.
     */
    DRAFT, PRINTED, PAID, CANCELED
}
