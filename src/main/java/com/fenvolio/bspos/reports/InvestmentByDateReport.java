/*
 * Sets up an investment report as of one chosen date. getFields offers a category filter, and
 * getOptions lists categories. getConditions fixes two conditions: rows dated before the chosen
 * date, and rows of the current branch. getReportParams passes the chosen date to the layout under
 * "fecha", adding it to the base parameters.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterException;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.common.error.AppException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InvestmentByDateReport extends ReportBase {
    public InvestmentByDateReport() {
        // Single-date mode pairs with getConditions and getReportParams, both of which rely only
        // on the from-date.
        session.setSingleDate(true);
    }
    
    @Override
    protected String getReportFileName() { return "Inversion por fecha.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        
                FilterField
                    fField;
                
        fField = new FilterField(Integer.class, "C.categoria_id", Basic.bundle.translate("category"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        // Only index 0 has choices. If Categoria.findAll throws AppException, whatever was
        // collected before the failure is returned.
        switch (field) {
            case 0:
                ArrayList<ComboItem> 
                    items;
                
                items = new ArrayList();
                try {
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
        
        // Rows must compare below DateUtil.toFilterValue of the chosen date. The label shows that
        // date as day/month/four-digit year.
        conditions.add(
            new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")), 
                "<",
                new ComboItem(DateUtil.toFilterValue(session.getFromDate()), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())))
            );
        
        conditions.add(
            new FilterCondition(
                new FilterField(false, Integer.class, "D.sucursal_id", Basic.bundle.translate("branch")), 
                "=",
                new ComboItem(AppContext.instance.branch.getId(), AppContext.instance.branch.getName())
        ));
        
        return conditions;
        
    }
    
    @Override
    public CellInfo getExtraPanel(int field) {
        return null;
    }
    
    @Override
    protected HashMap getReportParams() {
        // The base parameters are extended with "fecha", read back through session.getValue using
        // the same field name as the date condition, "A.fecha". If that read throws
        // FilterException, the whole method returns null instead of a map, so no parameters at all
        // reach the layout.
        try {
            HashMap
                parameters;
            parameters = super.getReportParams();
            parameters.put("fecha", session.getValue("A.fecha"));
            return parameters;
        } catch (FilterException cExcep) {
            return null;
        }
    }
    
}
