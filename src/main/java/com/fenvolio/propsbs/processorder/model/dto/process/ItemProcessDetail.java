/*
 * Mutable holder that locates one process of an item through its own id, the item's id and the
 * order's id. All three start null.
 */
package com.fenvolio.propsbs.processorder.model.dto.process;

/** Un proceso de un articulo cuya supervision se marca (o desmarca). */
public class ItemProcessDetail {

    /**
     * Id of the process row itself, not of the item or the order.
     */
    private Integer id;
    private Integer itemId;
    private Integer orderId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
