/*
 * Defines the general expense report. Expense type, status, user and concept are optional filter
 * fields. getValues fills type and user from database lookups and status from a fixed key list.
 * The fixed conditions cover the session date range and current branch, plus a status condition
 * that starts at active. No option panels are provided.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.GastoTipo;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GeneralExpenseReport extends ReportBase {
    
    /**
     * Declared out of numeric order; the values, not the order here, must match getFields: type 0,
     * status 1, user 2.
     */
    final static int OPTIONS_STATE          = 1;
    final static int OPTIONS_TYPE           = 0;
    final static int OPTIONS_USER           = 2;
    
    @Override
    protected String getReportFileName() {
        return "Gasto general.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        // Changing this order requires renumbering OPTIONS_TYPE, OPTIONS_STATE and OPTIONS_USER;
        // the concept field at index 3 has no constant.
        List<FilterField> fields = new ArrayList<>();
        fields.add( new FilterField(Integer.class, "A.gasto_tipo_id",Basic.TEXT.translate("type")));
        fields.add( new FilterField(String.class, "A.estatus",Basic.TEXT.translate("status")));
        fields.add( new FilterField(Integer.class, "A.crea_uid",Basic.TEXT.translate("user")));
        fields.add( new FilterField(String.class, "A.concepto",Basic.TEXT.translate("description")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<>();
        try {
            // A failure in either GastoTipo.findAll or Usuario.findAll returns an empty list in
            // place of the partial one.
            switch (field) {
                case OPTIONS_TYPE:
                    for (GastoTipo tipo : GastoTipo.findAll()) {
                        values.add(new ComboItem(tipo.getId(),tipo.getName()));
                    }
                    break;
                case OPTIONS_USER:
                    for (Usuario usuario : Usuario.findAll()) {
                        values.add(new ComboItem(usuario.getId(),usuario.getUserName()));
                    }
                    break;
                case OPTIONS_STATE:
                    // Returns a fixed-size list of untranslated status keys with translated
                    // labels; these keys must match the values stored in A.estatus.
                    return Arrays.asList(
                            new ComboItem("active",Inside.TEXT.translate("active")),
                            new ComboItem("authorize",Inside.TEXT.translate("authorize")),
                            new ComboItem("canceled",Inside.TEXT.translate("canceled"))
                    );
            }
        } catch (AppException ex) {
            return new ArrayList<>();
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
        
        // Unlike the date and branch conditions, this one uses the constructor without the leading
        // false argument; it compares A.estatus to the active key.
        filters.add(
                new FilterCondition(
                        new FilterField( String.class, "A.estatus", Basic.TEXT.translate("status")),
                        "=",
                        new ComboItem("active",Inside.TEXT.translate("active"))
                )
        );
        return filters;
    }

    @Override
    public CellInfo getOptionPanel(int type) {
        CellInfo panel = null;
        // No case exists, so null comes back for every type.
        switch (type) {
            
        }
        return panel;
    }
}
