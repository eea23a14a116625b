package com.fenvolio.propsbs.processorder.api.dto.order;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.processorder.model.dto.item.OrderItem;

/** Una orden de proceso en su ventana: datos, articulos, lo abonado y el total. */
public interface OrderInfo {

    Integer getId();

    Date getDate();

    Date getDeliverDate();

    Integer getClientId();

    List<OrderItem> getItems();

    BigDecimal getCompost();

    BigDecimal getTotal();
}
