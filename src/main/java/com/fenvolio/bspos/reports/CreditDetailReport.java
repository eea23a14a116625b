/*
 * Defines the detailed credit report over sale records aliased A. Client, branch and series are
 * optional filter fields, none of which have combo values. Five fixed conditions keep only rows in
 * the session date range, at the current branch, unpaid, active and sold on credit. Clients and
 * branches are picked through search panels returned by getOptionPanel, and getReportParams passes
 * the branch name and the location of the sale-detail subreport layout.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreditDetailReport extends ReportBase {
    
    /**
     * Despite its name, index 0 opens the client search dialog, matching the client field at index
     * 0 of getFields.
     */
    final static int OPTIONS_PROVIDER       = 0;
    /**
     * Index 1 matches the A.sucursal_id field and opens the branch search settings.
     */
    final static int OPTIONS_BRANCH         = 1;
    
    @Override
    protected String getReportFileName() {
        return "Creditos a detalle.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        fields.add( new FilterField(Integer.class, "A.cliente_id",Basic.TEXT.translate("client")));
        fields.add( new FilterField(Integer.class, "A.sucursal_id",Basic.TEXT.translate("branch")));
        fields.add( new FilterField(String.class, "A.serie",Basic.TEXT.translate("serie")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<>();
        // No index has a case, so every call returns an empty list.
        switch (field) {
            default: 
                break;
        }
        return values;
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        filters.add(
                new FilterCondition(
                        new FilterField(false, Date.class, "A.fecha", Basic.TEXT.translate("date")),
                        "between",
                        new ComboItem(session.getStartDate(),new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())),
                        new ComboItem(session.getEndDate(),new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))
                )
        );
        
        filters.add(
                new FilterCondition(
                        new FilterField(false, Integer.class, "A.sucursal_id", Basic.TEXT.translate("branch")),
                        "=",
                        new ComboItem(AppContext.current.branch.getId(),AppContext.current.branch.getName())
                )
        );
        
        // Keeps only rows whose A.pagada is false; the label is the translated "no".
        filters.add(
                new FilterCondition(
                        new FilterField(false, Boolean.class, "A.pagada", Basic.TEXT.translate("paied")),
                        "=",
                        new ComboItem(false,Inside.TEXT.translate("no"))
                )
        );
        // Status and pay condition are compared against untranslated keys; only their labels are
        // translated.
        filters.add(
                new FilterCondition(
                        new FilterField(false, String.class, "A.estatus", Basic.TEXT.translate("status")),
                        "=",
                        new ComboItem("active",Basic.TEXT.translate("active"))
                )
        );
        filters.add(
                new FilterCondition(
                        new FilterField(false, String.class, "A.condicion", Basic.TEXT.translate("pay condition")),
                        "=",
                        new ComboItem("credit",Basic.TEXT.translate("credit"))
                )
        );
        return filters;
    }
    
    
     
    @Override
    public CellInfo getOptionPanel(int type) {
        CellInfo panel = null;
        switch (type) {
            // The client dialog is parented to the main window frame; the series field at index 2
            // has no panel and gets null.
            case OPTIONS_PROVIDER: panel = new ClientSearchDialog(AppContext.mainWindow.getFrame()); break;
            case OPTIONS_BRANCH: panel = new BranchSearchSettings(); break;
        }
        return panel;
    }
    
    @Override
    protected  HashMap getReportParams() {
        // SUBREPORT_DIR receives the URL of the sale-detail layout from Class.getResource, which
        // is null if the resource is not on the classpath.
        HashMap params = new HashMap<>();
        params.put("nombre_sucursal",AppContext.current.branch.getName());
        params.put("SUBREPORT_DIR", this.getClass().getResource("/com/fenvolio/propsui/report/Detalle de venta.jasper"));
        return params;
    }
}
