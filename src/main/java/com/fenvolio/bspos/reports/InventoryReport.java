/*
 * Sets up the general inventory report, which prints either as a full page or as a ticket. The
 * constructor puts the session in no-date mode. getReportFileName picks the layout from the ticket
 * checkbox and the wide-ticket setting. getFields exposes category, brand, location and warehouse
 * filters, and getOptions fills them by the same index order. getConditions always restricts rows
 * to the current branch.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.common.error.AppException;

import java.util.ArrayList;
import java.util.List;

public class InventoryReport extends ReportBase {

    public InventoryReport() {
        // No condition here reads session dates, so the no-date mode leaves nothing
        // date-dependent.
        session.setNoDate(true);
    }

    @Override
    protected String getReportFileName() { 
        // Checked case by case, the inner if/else is the one nested under the selected checkbox.
        // Selected without wideTicket gives the narrow ticket layout, selected with wideTicket
        // gives the 80mm layout, and unselected gives the full-page layout.
        if (ticketBox.isSelected())
            if (!AppContext.instance.wideTicket)
                return "Inventario ticket.jasper";
            else
                return "Inventario ticket80mm.jasper";
        else
            return "Inventario.jasper";
    }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        
                FilterField
                    fField;
                
        fField = new FilterField(Integer.class, "B.categoria_id", Basic.bundle.translate("category"));
        fields.add(fField);

        fField = new FilterField(Integer.class, "B.marca_id", Basic.bundle.translate("brand"));
        fields.add(fField);

        fField = new FilterField(Integer.class, "B.ubicacion_id", Basic.bundle.translate("location"));
        fields.add(fField);

        fField = new FilterField(Integer.class, "A.almacen_id", Basic.bundle.translate("warehouse"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        // A single try wraps all four lookups. Any AppException falls through to the empty list
        // returned after the catch.
        try {
            ArrayList<ComboItem> 
                items;
            switch (field) {
                case 0:
                    items = new ArrayList();
                    for (Categoria category : (List<Categoria>) (List) Categoria.findAll())
                        items.add(new ComboItem(category.getId(), category.getName()));
                    return items;
                case 1:
                    items = new ArrayList();
                    for (Marca brand : (List<Marca>) (List) Marca.loadAll())
                        items.add(new ComboItem(brand.getId(), brand.getName()));
                    return items;
                case 2:
                    items = new ArrayList();
                    // Locations come from Ubicacion.findByBranch for the current branch.
                    // Categories and brands are not filtered by branch.
                    for (Ubicacion location : (List<Ubicacion>) (List) Ubicacion.findByBranch(AppContext.instance.branch))
                        items.add(new ComboItem(location.getId(), location.getName()));
                    return items;
                case 3:
                    items = new ArrayList();
                    // Warehouses come from Almacen.listByBranch for the current branch, so the
                    // pick list offers only warehouses the branch condition can match.
                    for (Almacen warehouse : (List<Almacen>) (List) Almacen.listByBranch(AppContext.instance.branch))
                        items.add(new ComboItem(warehouse.getId(), warehouse.getName()));
                    return items;
            }
        } catch (AppException ex) {}
        return new ArrayList();
    }
    
    @Override
    public List<FilterCondition> getConditions() { 
        List<FilterCondition>
            conditions;
        conditions = new ArrayList();
        
        // The branch is matched on alias C, while the warehouse filter uses alias A, so the branch
        // column comes from a different table than the warehouse id.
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
