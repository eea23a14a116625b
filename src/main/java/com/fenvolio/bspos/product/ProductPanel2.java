/*
 * Wraps a ProductPanel in the generic entity editor, either empty for a new product or loaded with
 * the given object, which must be a Producto.
 */
package com.fenvolio.bspos.product;

import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.entity.EntityEditorBase;
import com.fenvolio.propsui.text.Basic;

public class ProductPanel2 extends EntityEditorBase {

    public ProductPanel2() {
        super(new ProductPanel());
    }

    public ProductPanel2(Object data) {
        super(data, new ProductPanel((Producto) data));
    }

    @Override
    protected String getEntityName() {
        return Basic.labels.translate("product");
    }

}
