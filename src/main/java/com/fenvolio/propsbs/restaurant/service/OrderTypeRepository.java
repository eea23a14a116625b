package com.fenvolio.propsbs.restaurant.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.restaurant.service.model.OrderType;

/** Donde se guarda el tipo de orden de cada sucursal. */
public interface OrderTypeRepository {

    /** El tipo de orden de la sucursal, o null si no tiene. */
    OrderType findByBranch(int branchId) throws AppException;
}
