/*
 * Sets up a partner attendance report over a date range. getFields offers partner and user
 * filters. getOptions lists users for the user filter, and getExtraPanel supplies a partner search
 * dialog for the partner filter. getConditions fixes the date range from the session's from-date
 * and to-date and restricts rows to the current branch.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.partnersearch.SocioSearchDialog;
import com.fenvolio.propsbs.persist.Usuario;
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

public class PartnerAttendanceReport extends ReportBase {

    /**
     * No date mode is set here, unlike the no-date and single-date reports. getConditions reads
     * both the from-date and the to-date.
     */
    public PartnerAttendanceReport() { }
    
    @Override
    protected String getReportFileName() { return "Asistencia socio.jasper"; }
    
    @Override
    public List<FilterField> getFields() {
        ArrayList<FilterField> 
            fields = new ArrayList();
        
                FilterField
                    fField;
                
        fField = new FilterField(Integer.class, "A.socio_id", Basic.bundle.translate("partner"));
        fields.add(fField);
        fField = new FilterField(Integer.class, "A.crea_uid", Basic.bundle.translate("user"));
        fields.add(fField);
        
        return fields;
    }
    
    @Override
    public List<ComboItem> getOptions(int field) {
        try {
            ArrayList<ComboItem> items;
            // Only index 1, the user field, gets a list, built from Usuario.findAll and labelled
            // by username. The partner field at index 0 gets an empty list and is served by
            // getExtraPanel instead.
            switch (field) {
                case 1:
                    items = new ArrayList();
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
        
        // The "between" condition carries two values, the from-date and then the to-date, each
        // passed as a raw Date rather than through DateUtil.toFilterValue, and each labelled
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
        // Index 0, the partner field, gets a new SocioSearchDialog built with an empty string on
        // every call. Every other index gets null.
        switch (field) {
            case 0:
                return new SocioSearchDialog("");
        }
        return null;
    }
    
}
