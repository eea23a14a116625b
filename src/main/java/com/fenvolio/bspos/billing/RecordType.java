package com.fenvolio.bspos.billing;

/** Lo que describe un {@link SyncRecord} del mapa del restaurante: una mesa o un pedido para llevar. */
public enum RecordType {
    /**
     * Declaration order fixes ordinal(): TABLE is 0, TAKEOUT 1.
     */
    TABLE, TAKEOUT
}
