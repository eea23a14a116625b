package com.fenvolio.propsbs.processorder.api.dto.item;

/** El articulo recien agregado a una orden de proceso: su id. */
public interface ItemAddResponse {

    Integer getId();
}
