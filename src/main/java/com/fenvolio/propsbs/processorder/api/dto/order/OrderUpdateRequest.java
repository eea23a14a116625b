package com.fenvolio.propsbs.processorder.api.dto.order;

import java.util.Date;

/** El cliente y la fecha de entrega que se guardan en una orden de proceso. */
public class OrderUpdateRequest {

    private Integer documentId;
    private Integer clientId;
    private Date deliverDate;

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public Date getDeliverDate() {
        return deliverDate;
    }

    public void setDeliverDate(Date deliverDate) {
        this.deliverDate = deliverDate;
    }
}
