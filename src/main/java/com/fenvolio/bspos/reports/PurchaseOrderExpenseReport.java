/*
 * Sets up an expense-by-purchase-order report over a date range. getFields offers one
 * purchase-order filter with no pick list and no extra panel. getConditions fixes the session's
 * from-to date range and the current branch.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseOrderExpenseReport extends ReportBase {

    /**
     * No date mode is set here. getConditions reads both the from-date and the to-date.
     */
    public PurchaseOrderExpenseReport() { }
    
    @Override
    protected String getReportFileName() { return "Gasto por pedido.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        
                FilterField
                    fField;
                
        fField = new FilterField(Integer.class, "A.pedido_de_compra_id", Basic.bundle.translate("purchase order"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        // Case 0 has no statements, so every index, including the purchase-order field, gets the
        // empty list after the switch.
        switch (field) {
            case 0:
        }
        return new ArrayList();
    }
    
    @Override
    public List<FilterCondition> getConditions() { 
        List<FilterCondition>
            conditions;
        conditions = new ArrayList();
        
        // Rows fall between the raw from-date and to-date, and both dates are shown as
        // day/month/four-digit year.
        conditions.add(
            new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")), 
                "between",
                new ComboItem(
                    session.getFromDate(), 
                    new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())
                ),
                new ComboItem(
                    session.getToDate(), 
                    new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate())
                )
            )
        );
        
        conditions.add(
            new FilterCondition(
                new FilterField(false, Integer.class, "A.sucursal_id", Basic.bundle.translate("branch")), 
                "=",
                new ComboItem(AppContext.instance.branch.getId(), AppContext.instance.branch.getName())
        ));
        
        return conditions;
        
    }
    
    @Override
    public CellInfo getExtraPanel(int field) {
        // The switch is empty, so every field gets null and no extra panel.
        switch (field) {}
        return null;
    }
    
}
