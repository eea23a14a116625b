/*
 * Configures the sorted product totals report. Its fields, value lists, search panel, default
 * conditions and parameters match ProductTotalsReport; only the compiled report file differs.
 * Three filter fields are offered. Users come from the database for the crea_uid position, and
 * clients are picked through a search dialog. The date range and current branch are preloaded, and
 * the branch name and the product-totals subreport URL are passed as parameters.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SortedProductTotalsReport extends ReportBase {

    @Override
    protected String getReportFileName() {
        // The name must match the compiled resource exactly, spaces included.
        return "Total por producto ordenado.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        // Positions that the switches depend on: 0 serie, 1 cliente_id, 2 crea_uid.
        List<FilterField> fields = new ArrayList<FilterField>();
        fields.add(new FilterField(String.class, "serie", Basic.bundle.translate("serie")));
        fields.add(new FilterField(Integer.class, "cliente_id", Basic.bundle.translate("client")));
        fields.add(new FilterField(Integer.class, "crea_uid", Basic.bundle.translate("user")));
        return fields;
    }

    // index is the position of the field in getFields()
    @Override
    public List<ComboItem> getValues(int index) {
        try {
            List<ComboItem> values = new ArrayList<ComboItem>();
            switch (index) {
                case 2:
                    // Index 2 lists every user by id and user name. The unchecked double cast
                    // treats the raw result as Usuario elements.
                    List<Usuario> users = (List<Usuario>) (List) Usuario.findAll();
                    for (Usuario user : users)
                        values.add(new ComboItem(user.getId(), user.getUserName()));
                    return values;
                default:
                    // Serie gets no choices, and the client field uses getOptionPanel instead.
                    return new ArrayList<ComboItem>();
            }
        } catch (AppException e) {
            // Any AppException while loading users turns into an empty choice list.
            return new ArrayList<ComboItem>();
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<FilterCondition>();
        // Default date range from the session, each bound keeping its Date value and a dd/MM/yyyy
        // label.
        filters.add(new FilterCondition(
                new FilterField(false, Date.class, "fecha", Basic.bundle.translate("date")),
                "between",
                new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())),
                new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))
                )
        );
        // Restricts results to the current branch by id, shown by name.
        filters.add(new FilterCondition(
                new FilterField(false, Integer.class, "sucursal_id", Basic.bundle.translate("branch")),
                "=",
                new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())
        ));
        return filters;
    }

    // index is the position of the field in getFields()
    @Override
    public com.fenvolio.propsui.cell.CellInfo getOptionPanel(int index) {
        switch (index) {
            case 1:
                // Only the client field, at index 1, has a search panel; it is parented to the
                // desktop frame.
                return new ClientSearchDialog(AppContext.desktop.getFrame());

            default:
                return null;
        }
    }

    @Override
    protected HashMap getReportParams() {
        // nombre_sucursal carries the branch name and SUBREPORT_DIR carries the product-totals
        // subreport URL; the URL is null if the resource is absent.
        HashMap attrs = new HashMap();
        attrs.put("nombre_sucursal", AppContext.current.branch.getName());
        attrs.put("SUBREPORT_DIR", getClass().getResource("/com/fenvolio/propsui/report/Total por producto totales.jasper"));
        return attrs;
    }
}
