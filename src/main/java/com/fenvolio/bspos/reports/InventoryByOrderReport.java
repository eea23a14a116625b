/*
 * Sets up an inventory report, filtered by purchase order, on a compiled Jasper layout. The
 * constructor puts the session in no-date mode. getFields offers category and order filters,
 * getOptions supplies choices for the category filter only, and getConditions adds one fixed
 * condition that limits rows to the current branch. The index that getOptions receives is the
 * field's position in the list getFields returns, so reordering the fields means reordering the
 * switch cases too.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.common.error.AppException;

import java.util.ArrayList;
import java.util.List;

public class InventoryByOrderReport extends ReportBase {

    public InventoryByOrderReport() {
        // No condition in this report reads session dates, so it runs without any date range.
        session.setNoDate(true);
    }
    
    @Override
    protected String getReportFileName() { return "Inventario por pedido de compra.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        
                FilterField
                    fField;
                
        fField = new FilterField(Integer.class, "B.categoria_id", Basic.bundle.translate("category"));
        fields.add(fField);

        fField = new FilterField(Integer.class, "F.pedido_de_compra_id", Basic.bundle.translate("order"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        // Only index 0, the category field, has choices. The order field at index 1, and any other
        // index, gets an empty list.
        switch (field) {
            case 0:
                ArrayList<ComboItem> 
                    items;
                
                items = new ArrayList();
                try {
                    // If loading categories throws AppException, the catch swallows it and the
                    // list built so far is returned, which may be empty.
                    for (Categoria category : (List<Categoria>) (List) Categoria.findAll())
                        items.add(new ComboItem(category.getId(), category.getName()));
                } catch (AppException ex) {}
                return items;
        }
        return new ArrayList();
    }
    
    @Override
    public List<FilterCondition> getConditions() { 
        List<FilterCondition>
            conditions;
        conditions = new ArrayList();
        
        // The branch value is read from AppContext.instance.branch each time conditions are built,
        // so it follows the branch current at that moment. The FilterField here takes false as its
        // first argument, unlike the user-selectable fields.
        conditions.add(
            new FilterCondition(
                new FilterField(false, Integer.class, "C.sucursal_id", Basic.bundle.translate("branch")), 
                "=",
                new ComboItem(AppContext.instance.branch.getId(), AppContext.instance.branch.getName())
        ));
        return conditions;
        
    }
    
    @Override
    public CellInfo getExtraPanel(int field) {
        return null;
    }
    
}
