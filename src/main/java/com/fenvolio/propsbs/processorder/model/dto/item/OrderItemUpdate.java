/*
 * Carries a change to one order item in one of two ways. The no-argument constructor plus setters
 * carries captured id, size, observation and quantity. The three-argument constructor carries only
 * the item's new stage and the order's resulting status. Stage, stageInfo and orderStatus have no
 * setters, so they stay null on the captured form and are fixed once built.
 */
package com.fenvolio.propsbs.processorder.model.dto.item;

import java.math.BigDecimal;

import com.fenvolio.propsbs.processorder.model.OrderStatus;

/**
 * El cambio de un articulo de una orden de proceso: lo capturado (medidas, observacion, cantidad), o, al
 * avanzarlo o regresarlo, su nueva etapa y el estado en que queda la orden.
 */
public class OrderItemUpdate {

    /**
     * Left null by the three-argument constructor; only setId fills it.
     */
    private Integer id;
    private BigDecimal width;
    private BigDecimal height;
    private String observation;
    private BigDecimal quantity;
    private String stage;
    private String stageInfo;
    /**
     * Status the whole order ends up in after the item moves, not the item's own state.
     */
    private OrderStatus orderStatus;

    public OrderItemUpdate() {
    }

    /**
     * Leaves id, width, height, observation and quantity null.
     */
    public OrderItemUpdate(String stage, String stageInfo, OrderStatus orderStatus) {
        this.stage = stage;
        this.stageInfo = stageInfo;
        this.orderStatus = orderStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getStage() {
        return stage;
    }

    public String getStageInfo() {
        return stageInfo;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }
}
