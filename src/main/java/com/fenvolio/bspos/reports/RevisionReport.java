/*
 * Sets up a report of revisions within a date range. getFields offers id, status, type and user
 * filters. getOptions supplies fixed status and type lists and a user list, by field index.
 * getConditions fixes the date range, the current branch and the status "finish". The cost
 * checkbox is made visible in the constructor and read in getReportParams.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.common.error.AppException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RevisionReport extends ReportBase {
    public RevisionReport() {
        // Shows the cost toggle whose selection getReportParams passes to the layout.
        costButton.setVisible(true);
    }
    
    @Override
    protected String getReportFileName() { return "Revision.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        FilterField
            fField;
        
        // The id field at index 0 has no options in getOptions and no extra panel.
        fField = new FilterField(Integer.class, "A.id", Basic.bundle.translate("id"));
        fields.add(fField);
        fField = new FilterField(String.class, "A.estatus", Basic.bundle.translate("status"));
        fields.add(fField);
        fField = new FilterField(String.class, "A.tipo", Basic.bundle.translate("type"));
        fields.add(fField);
        fField = new FilterField(Integer.class, "A.crea_uid", Basic.bundle.translate("user"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        try {
            ArrayList<ComboItem> items;
            switch (field) {
                case 1:
                    // The status choices are a fixed list of four codes, each labelled through
                    // Inside.bundle.
                    ComboItem[] status = new ComboItem[]{new ComboItem("active", Inside.bundle.translate("active")), new ComboItem("finish", Inside.bundle.translate("finish")), new ComboItem("save", Inside.bundle.translate("save")), new ComboItem("removed", Inside.bundle.translate("removed"))};
                    // Arrays.asList returns a fixed-size list backed by the array, so callers
                    // cannot add to or remove from it.
                    return(java.util.List)java.util.Arrays.asList(status);
                case 2:
                    // The type choices are a fixed list of four codes, each labelled through
                    // Inside.bundle.
                    ComboItem[] type = new ComboItem[]{new ComboItem("by order", Inside.bundle.translate("by order")), new ComboItem("initial", Inside.bundle.translate("initial")), 
                         new ComboItem("sizes", Inside.bundle.translate("sizes")), new ComboItem("standar", Inside.bundle.translate("standar"))};
                    return (java.util.List)java.util.Arrays.asList(type);
                case 3:
                    items = new ArrayList();
                    // Users are listed without a branch filter and labelled by username. If
                    // findAll throws AppException, control falls through to the empty list.
                    for (Usuario user : (List<Usuario>) (List) Usuario.findAll())
                        items.add(new ComboItem(user.getId(), user.getUsername()));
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
        
        // Rows fall between the raw from-date and to-date.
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
        // This condition is always added, whatever status the user picks for the index-1 field.
        // Unlike the other fixed conditions, it is built with the three-argument FilterField.
        conditions.add(
            new FilterCondition(
                new FilterField(String.class, "A.estatus", Basic.bundle.translate("status")), 
                "=",
                new ComboItem("finish", Inside.bundle.translate("finish"))
        ));
        return conditions;
    }
    
    @Override
    public CellInfo getExtraPanel(int field) {
        switch (field) { }
        return null;
    }
    
    @Override
    protected HashMap getReportParams() {
        HashMap
            parameters;
        // Builds a fresh map instead of extending super.getReportParams(), so the only parameter
        // the layout receives is ver_costo, the cost checkbox's state as a Boolean.
        parameters = new HashMap();
        parameters.put("ver_costo", costButton.isSelected());
        return parameters;
    }
    
}
