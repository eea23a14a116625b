/*
 * Defines the per-provider total credit report as of a single cut-off date. It mirrors the client
 * version with A.provider_id as the first field, and the provider search dialog is the only option
 * panel. The constructor puts the shared session in single-date mode, and getFilters reads only
 * the start date. The fixed conditions keep active credit-condition rows at the current branch
 * whose alias-C date falls before the cut-off.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.provider.ProviderSearchDialog;
import com.fenvolio.propsbs.util.DateUtil;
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

public class CreditTotalByProviderReport extends ReportBase {
    
    /**
     * Matches index 0 of getFields, the A.provider_id column.
     */
    final static int OPTIONS_PROVIDER      = 0;
    
    public CreditTotalByProviderReport() {
        // session comes from ReportBase, so super() has to run before single-date mode is set.
        super();
        // only a cut-off date is used by this report
        session.setSingleDate(true);
    }
    
    @Override
    protected String getReportFileName() {
        return "Credito total por proveedor.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        fields.add( new FilterField(Integer.class, "A.provider_id",Basic.TEXT.translate("provider")));
        fields.add( new FilterField(String.class, "A.serie",Basic.TEXT.translate("serie")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<>();
        // No index has values, so an empty list is always returned.
        switch (field) {
            default: 
                break;
        }
        return values;
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        // A strict "<" against DateUtil.startOfDay of the picked date; the label still shows the
        // picked date as day/month/four-digit year.
        filters.add(
                new FilterCondition(
                        new FilterField(false, Date.class, "C.fecha", Basic.TEXT.translate("date")),
                        "<",
                        new ComboItem(
                                DateUtil.startOfDay(session.getStartDate()),
                                new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())
                        )
                )
        );
        
        // Date and branch use alias C, while status and condition use alias A; the compared values
        // are untranslated keys.
        filters.add(
                new FilterCondition(
                        new FilterField(false, Integer.class, "C.sucursal_id", Basic.TEXT.translate("branch")),
                        "=",
                        new ComboItem(AppContext.current.branch.getId(),AppContext.current.branch.getName())
                )
        );
        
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
            // Only index 0 gets a panel; the series field at index 1 returns null.
            case OPTIONS_PROVIDER: panel = new ProviderSearchDialog(""); break;
        }
        return panel;
    }
}
