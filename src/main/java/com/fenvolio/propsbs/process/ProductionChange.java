package com.fenvolio.propsbs.process;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.propsbs.item.ItemKey;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Producto;

/** Producto que se agrega a una produccion: cantidad, almacen y los componentes elegidos (ProductoPaquete). */
public class ProductionChange extends ItemKey {

    private final List<?> components;

    public ProductionChange(BigDecimal quantity, Producto product, Almacen warehouse, List<?> components) {
        super(quantity, product, warehouse);
        this.components = components;
    }

    public List<?> getComponents() {
        return components;
    }
}
