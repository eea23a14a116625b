/*
 * Prints a single purchase order given at construction. The report has no user filters and no pick
 * lists. getConditions selects only the row whose id equals the order's id.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderReport extends ReportBase {

    /**
     * Fixed for the object's lifetime. getConditions depends on it entirely.
     */
    private final PedidoDeCompra
        purchaseOrder;
    
    public PurchaseOrderReport(PedidoDeCompra purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
    @Override
    protected String getReportFileName() { return "Pedido de compra.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        // No user filters are offered, so the order id condition is the only selection.
        ArrayList<FilterField> 
            fields = new ArrayList();
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        return new ArrayList();
    }
    
    @Override
    public List<FilterCondition> getConditions() {
        // A null order yields null rather than an empty list of conditions.
        if (purchaseOrder == null)
            return null;
        List<FilterCondition>
            conditions;
        conditions = new ArrayList();
        FilterCondition
            fCondition;
        
        // The condition is created with only its operator, and its value is added afterwards with
        // addValue. Because toString is called on it, getId() must not be null. For example, id 42
        // is shown with the label "42".
        fCondition = new FilterCondition(new FilterField(false, Integer.class, "A.id", Basic.bundle.translate("order")), "=");
        fCondition.addValue(new ComboItem(purchaseOrder.getId(), purchaseOrder.getId().toString()));
        conditions.add(fCondition);
        return conditions;
    }
    
    @Override
    public CellInfo getExtraPanel(int field) {
        return null;
    }
    
}
