/*
 * Defines the credit payment report. It uses two table aliases: B for payment columns (date, user,
 * branch) and C for credit columns (client, series, status, pay condition). Client, user, branch
 * and series are optional filter fields. Users come from a database list in getValues, while
 * clients and branches use search panels from getOptionPanel. The fixed conditions restrict
 * payments to the session date range and current branch, and restrict their credits to active ones
 * on credit terms.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Usuario;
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

public class CreditPaymentReport extends ReportBase {
    
    /**
     * Positions 0 to 2 of getFields; the series field at index 3 has no constant.
     */
    final static int OPTIONS_CLIENT     = 0;
    final static int OPTIONS_USER       = 1;
    final static int OPTIONS_BRANCH     = 2;
    
    @Override
    protected String getReportFileName() {
        return "Pago de credito.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        List<FilterField> fields = new ArrayList<>();
        // Index order must match OPTIONS_CLIENT, OPTIONS_USER and OPTIONS_BRANCH because getValues
        // and getOptionPanel switch on those numbers.
        fields.add( new FilterField(Integer.class, "C.cliente_id",Basic.TEXT.translate("client")));
        fields.add( new FilterField(Integer.class, "B.crea_uid",Basic.TEXT.translate("user")));
        fields.add( new FilterField(Integer.class, "B.sucursal_id",Basic.TEXT.translate("branch")));
        fields.add( new FilterField(String.class, "C.serie",Basic.TEXT.translate("serie")));
        return fields;
    }

    @Override
    public List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<>();
        try {
            // Only the user index is filled; on AppException the partial list is dropped, and the
            // client, branch and series indexes return an empty list.
            switch (field) {
                case OPTIONS_USER:
                    for (Usuario usuario : Usuario.findAll()) {
                        values.add(new ComboItem(usuario.getId(),usuario.getUserName()));
                    }
                    break;
                default: 
                    break;
            }
        } catch (AppException ex) {
            return new ArrayList<>();
        }
        return values;
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        // The date range applies to the payment date B.fecha, not the credit date, so a payment
        // inside the range counts even if its credit was issued earlier.
        filters.add(
                new FilterCondition(
                        new FilterField(false, Date.class, "B.fecha", Basic.TEXT.translate("date")),
                        "between",
                        new ComboItem(session.getStartDate(),new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())),
                        new ComboItem(session.getEndDate(),new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))
                )
        );
        
        filters.add(
                new FilterCondition(
                        new FilterField(false, Integer.class, "B.sucursal_id", Basic.TEXT.translate("branch")),
                        "=",
                        new ComboItem(AppContext.current.branch.getId(),AppContext.current.branch.getName())
                )
        );
        
        // Status and condition are tested on the credit alias C; the stored values are
        // untranslated keys.
        filters.add(
                new FilterCondition(
                        new FilterField(false, String.class, "C.estatus", Basic.TEXT.translate("status")),
                        "=",
                        new ComboItem("active",Basic.TEXT.translate("active"))
                )
        );
        filters.add(
                new FilterCondition(
                        new FilterField(false, String.class, "C.condicion", Basic.TEXT.translate("pay condition")),
                        "=",
                        new ComboItem("credit",Basic.TEXT.translate("credit"))
                )
        );
        return filters;
    }
    
    @Override
    public CellInfo getOptionPanel(int type) {
        CellInfo panel = null;
        // The user index (1) has no case and returns null, since users are chosen from getValues
        // instead.
        switch (type) {
            case OPTIONS_CLIENT: panel = new ClientSearchDialog(AppContext.mainWindow.getFrame()); break;
            case OPTIONS_BRANCH: panel = new BranchSearchSettings(); break;
        }
        return panel;
    }
}
