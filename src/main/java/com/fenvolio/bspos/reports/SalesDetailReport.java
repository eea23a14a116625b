/*
 * Configures the detailed sales report with the same twelve prefixed filter fields, value lists,
 * search panels and default conditions as NetSalesDetailReport. It differs in its report file and
 * in overriding getReportParams to pass the branch name and the sale-detail subreport URL. The
 * ReportBase framework queries the field list by position, so getFields, getValues and
 * getOptionPanel must agree on indexes. The default conditions preselect the session date range,
 * the current branch, active status and all three pay conditions.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.route.RouteDescriptor;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SalesDetailReport extends ReportBase {

    @Override
    protected String getReportFileName() {
        // Must match the compiled report resource name exactly, spaces included.
        return "Ventas a detalle.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        // Indexes: 0 crea_uid, 1 vende_uid, 2 cliente_id, 3 estatus, 4 condicion, 5 sucursal_id, 6
        // serie, 7 ruta_id, 8 localidad, 9 poblado, 10 estado, 11 pagada. The A. and B. prefixes
        // qualify each column.
        List<FilterField> fields = new ArrayList<FilterField>();
        fields.add(new FilterField(Integer.class, "A.crea_uid", Basic.bundle.translate("user")));
        fields.add(new FilterField(Integer.class, "A.vende_uid", Basic.bundle.translate("user sells")));
        fields.add(new FilterField(Integer.class, "A.cliente_id", Basic.bundle.translate("client")));
        fields.add(new FilterField(String.class, "A.estatus", Basic.bundle.translate("status")));
        fields.add(new FilterField(String.class, "A.condicion", Basic.bundle.translate("pay condition")));
        fields.add(new FilterField(Integer.class, "A.sucursal_id", Basic.bundle.translate("branch")));
        fields.add(new FilterField(String.class, "A.serie", Basic.bundle.translate("serie")));
        fields.add(new FilterField(Integer.class, "A.ruta_id", Basic.bundle.translate("route")));
        fields.add(new FilterField(String.class, "B.localidad", Basic.bundle.translate("locality")));
        fields.add(new FilterField(String.class, "B.poblado", Basic.bundle.translate("town")));
        fields.add(new FilterField(String.class, "B.estado", Basic.bundle.translate("state")));
        fields.add(new FilterField(Boolean.class, "A.pagada", Basic.bundle.translate("paid")));
        return fields;
    }

    // index is the position of the field in getFields()
    @Override
    public List<ComboItem> getValues(int index) {
        try {
            List<ComboItem> values = new ArrayList<ComboItem>();
            switch (index) {
                case 0:
                case 1:
                    // Creator and seller both draw on the full user list, loaded on every call.
                    // The cast through the raw List is unchecked.
                    List<Usuario> users = (List<Usuario>) (List) Usuario.findAll();
                    for (Usuario user : users)
                        values.add(new ComboItem(user.getId(), user.getUserName()));
                    return values;

                case 3:
                    // The value is the untranslated status code and the label is its Inside
                    // translation. The fixed-size list rejects add and remove.
                    return Arrays.asList(
                            new ComboItem("active", Inside.bundle.translate("active")),
                            new ComboItem("operation", Inside.bundle.translate("operation")),
                            new ComboItem("save", Inside.bundle.translate("save")),
                            new ComboItem("complementary", Inside.bundle.translate("complementary")),
                            new ComboItem("canceled", Inside.bundle.translate("canceled")),
                            new ComboItem("removed", Inside.bundle.translate("removed"))
                    );

                case 4:
                    // The pay-condition codes here are the same ones preselected in getFilters.
                    return Arrays.asList(
                            new ComboItem("counted", Inside.bundle.translate("counted")),
                            new ComboItem("credit", Inside.bundle.translate("credit")),
                            new ComboItem("separate", Inside.bundle.translate("separate"))
                    );

                case 11:
                    // Stores Boolean true and false to match the Boolean type of pagada.
                    return Arrays.asList(
                            new ComboItem(true, Basic.bundle.translate("yes")),
                            new ComboItem(false, Basic.bundle.translate("not"))
                    );

                default:
                    // Serie, the three location fields, and the panel-backed indexes 2, 5 and 7
                    // get an empty list.
                    return new ArrayList<ComboItem>();
            }
        } catch (AppException e) {
            // A user lookup failure is swallowed and the field simply shows no choices.
            return new ArrayList<ComboItem>();
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<FilterCondition>();
        // The session dates become the default range, each with a dd/MM/yyyy label.
        filters.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")),
                "between",
                new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())),
                new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))
                )
        );
        filters.add(new FilterCondition(
                new FilterField(seeBranches, Integer.class, "A.sucursal_id", Basic.bundle.translate("branch")),
                "=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())
        ));
        // Status defaults to the "active" code only.
        filters.add(new FilterCondition(
                new FilterField(String.class, "A.estatus", Basic.bundle.translate("status")),
                "=",
                new ComboItem("active", Inside.bundle.translate("active"))
        ));
        // The operator is set first and the values are added one by one; the condition ends up
        // carrying all three pay-condition codes.
        FilterCondition condition = new FilterCondition(
                new FilterField(String.class, "A.condicion", Basic.bundle.translate("pay condition")),
                "="
        );
        condition.addValue(new ComboItem("counted", Inside.bundle.translate("counted")));
        condition.addValue(new ComboItem("credit", Inside.bundle.translate("credit")));
        condition.addValue(new ComboItem("separate", Inside.bundle.translate("separate")));
        filters.add(condition);
        return filters;
    }

    // index is the position of the field in getFields()
    @Override
    public com.fenvolio.propsui.cell.CellInfo getOptionPanel(int index) {
        switch (index) {
            case 2:
                // Index 2, the client field, opens a search dialog on the desktop frame.
                return new ClientSearchDialog(AppContext.desktop.getFrame());

            case 5:
                // Index 5 (branch) and index 7 (route) get a fresh panel on each call.
                return new BranchSearchSettings();

            case 7:
                return new RouteDescriptor();

            default:
                // Every other index returns null.
                return null;
        }
    }

    @Override
    protected HashMap getReportParams() {
        // Sends the current branch name and the URL of the sale-detail subreport; getResource
        // gives null if that path is missing from the classpath.
        HashMap attrs = new HashMap();
        attrs.put("nombre_sucursal", AppContext.current.branch.getName());
        attrs.put("SUBREPORT_DIR", getClass().getResource("/com/fenvolio/propsui/report/Detalle de venta.jasper"));
        return attrs;
    }
}
