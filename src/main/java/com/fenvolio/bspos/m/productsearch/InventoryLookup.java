package com.fenvolio.bspos.m.productsearch;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.fenvolio.bspos.product2.ProductEntryPanel;
import com.fenvolio.bspos.sale.SaleException;
import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsui.lookup.LookupDialog;

import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;

/**
 * Product entry panel that uses the inventory dialog with the active price list and resolves typed
 * codes through Producto.search.
 */
public class InventoryLookup extends ProductEntryPanel {

    @Override
    protected LookupDialog createSearchDialog(String filter, ListaDePrecio listaDePrecio) {
        return new InventorySearchDialog(filter, listaDePrecio);
    }

    @Override
    protected Producto findProduct(String code) throws AppException {
        return Producto.search(code);
    }

    @Override
    protected void afterProductSelected() {
        
        // Si el producto es a granel verificamos 
        // si esta activada la opcion de pesar los productos y si 
        // el panel esta conectado a la bascula
        boolean weighOnScale = AppContext.instance.autoWeigh
                && SessionStarter.scale != null
                && selectedProduct.isBulk();
        // && binds tighter than ||. Quick mode means quick sale for non-bulk products, or any bulk
        // product that can be weighed automatically.
        boolean quickMode = AppContext.instance.quickSale && !selectedProduct.isBulk()
                || weighOnScale;
        if (quickMode) {
            // Verificamos si se ha activado la opcion de pesar el producto
            // de manera automatica
            BigDecimal initialQuantity = BigDecimal.ONE;
            try{
                if(weighOnScale){
                    // The scale reading replaces the default quantity of one.
                    initialQuantity = SessionStarter.scale.readWeight();
                    // compareTo treats 0 and 0.000 alike, so an empty scale reading is rejected.
                    if(initialQuantity.compareTo(BigDecimal.ZERO) == 0){
                        throw new SaleException("zero not allowed");
                    }
                }
                quantityField.setValue(initialQuantity);
                // Confirm only after the quantity is set, so the line uses the read weight.
                confirm();
            } catch (SerialPortInvalidPortException
                    | SaleException
                    | TimeoutException ex) {
                
                // A scale port error, timeout or zero weight confirms nothing and falls back to
                // manual quantity entry.
                focusQuantity();
            }
        } else {
            focusQuantity();
        }
    }


    /** Sin el boton del catalogo de productos (la pantalla tactil busca con sus botones). */
    public void setCompact(boolean compact) {
        // Compact mode hides the add button. Non-compact mode shows it.
        setAddButtonVisible(!compact);
    }
}
