package com.fenvolio.propsbs.processorder.model.dto.process;

/** Un proceso del catalogo que se agrega a un articulo de una orden. */
public class ItemProcessRequest {

    private Integer itemId;
    private Integer orderId;
    /**
     * processId refers to a ProcessService in the catalog, and itemId and orderId name the item
     * that receives it.
     */
    private Integer processId;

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

    public Integer getProcessId() {
        return processId;
    }

    public void setProcessId(Integer processId) {
        this.processId = processId;
    }
}
