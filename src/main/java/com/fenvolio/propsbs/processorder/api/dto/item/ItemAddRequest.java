/*
 * Carries the order, product, quantity and starting process for one new order item;
 * ProcessOrderService.addItem inserts these as a new orden_proceso_det row and prices it itself.
 */
package com.fenvolio.propsbs.processorder.api.dto.item;

import java.math.BigDecimal;

/** Un producto que se agrega a una orden de proceso, en su proceso inicial. */
public class ItemAddRequest {

    /**
     * Stored as the item's current process, so it is where the item starts.
     */
    private Integer processId;
    /**
     * Id of the order that receives the item and is then retotalled.
     */
    private Integer documentId;
    private Integer productId;
    private BigDecimal quantity;

    public Integer getProcessId() {
        return processId;
    }

    public void setProcessId(Integer processId) {
        this.processId = processId;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
