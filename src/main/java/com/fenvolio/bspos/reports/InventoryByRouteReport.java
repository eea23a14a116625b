/*
 * Sets up an inventory-by-route report evaluated against a single chosen date. getFields exposes
 * four filters in this order: category, brand, location and route. getOptions fills each filter's
 * pick list from its persistence class by index. getConditions adds two fixed conditions: rows
 * dated before the chosen date, and rows of the current branch. getOptions' index matches a
 * field's position in getFields, so the two must be kept in the same order.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.common.error.AppException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryByRouteReport extends ReportBase {

    public InventoryByRouteReport() {
        // Single-date mode matches getConditions, which reads only session.getFromDate() and never
        // a to-date.
        session.setSingleDate(true);
    }
    
    @Override
    protected String getReportFileName() { return "Inventario por ruta.jasper"; }
    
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

        fField = new FilterField(Integer.class, "A.ruta_id", Basic.bundle.translate("route"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        // One try covers every case. An AppException from any lookup skips that case's return and
        // falls through to the empty list after the catch, so no partial list is returned.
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
                // Locations are limited to the current branch. Categories, brands and routes are
                // loaded without a branch filter.
                case 2:
                    items = new ArrayList();
                    for (Ubicacion location : (List<Ubicacion>) (List) Ubicacion.findByBranch(AppContext.instance.branch))
                        items.add(new ComboItem(location.getId(), location.getName()));
                    return items;
                case 3:
                    items = new ArrayList();
                    for (Ruta route : (List<Ruta>) (List) Ruta.findAll())
                        items.add(new ComboItem(route.getId(), route.getName()));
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
        
        // The compared value is whatever DateUtil.toFilterValue yields for the chosen date, with
        // strict "<". The label shown is that date formatted as two-digit day, two-digit month and
        // four-digit year, using a new SimpleDateFormat on each call.
        conditions.add(
            new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")), 
                "<",
                new ComboItem(DateUtil.toFilterValue(session.getFromDate()), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())))
            );
        // This branch condition uses alias A, the same alias as the date and route columns.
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
        return null;
    }
    
    
    
    
}
