/*
 * Configures the transfer report, which filters by product, origin and destination branch, and
 * status. Status choices are a fixed list of codes, so getValues needs no database call or
 * exception handling. Products and branches are picked through search panels, with origin and
 * destination sharing the same panel type. The only preloaded condition is the session date range,
 * and the sole report parameter reflects the current user's permission to see cost prices.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.propsbs.context.AppContext;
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

public class TransferReport extends ReportBase {

    @Override
    protected String getReportFileName() {
        // Must match the compiled report resource name.
        return "Traspaso.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        // Indexes: 0 producto_id from alias B, 1 origin sucursal_id and 2 destination
        // sucursal_destino_id from alias A, 3 estatus. The switches below depend on this order.
        List<FilterField> fields = new ArrayList<FilterField>();
        fields.add(new FilterField(Integer.class, "B.producto_id", Basic.bundle.translate("product")));
        fields.add(new FilterField(Integer.class, "A.sucursal_id", Basic.bundle.translate("origin")));
        fields.add(new FilterField(Integer.class, "A.sucursal_destino_id", Basic.bundle.translate("destiny")));
        fields.add(new FilterField(String.class, "A.estatus", Basic.bundle.translate("status")));
        return fields;
    }

    // index is the position of the field in getFields()
    @Override
    public List<ComboItem> getValues(int index) {
        switch (index) {
            case 3:
                // Transfer status codes are stored untranslated as values and shown through Inside
                // translations. The list is fixed-size.
                return Arrays.asList(
                    new ComboItem("canceled", Inside.bundle.translate("canceled")),
                    new ComboItem("conciliate", Inside.bundle.translate("conciliate")),
                    new ComboItem("operation", Inside.bundle.translate("operation")),
                    new ComboItem("received", Inside.bundle.translate("received")),
                    new ComboItem("receiving", Inside.bundle.translate("receiving")),
                    new ComboItem("remove", Inside.bundle.translate("remove")),
                    new ComboItem("send", Inside.bundle.translate("send"))
                );

            default:
                // Product and branch fields get no pick list; they use the panels from
                // getOptionPanel.
                return new ArrayList<ComboItem>();
        }
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<FilterCondition>();
        // Only the session date range is preset. Unlike the sales reports, there is no default
        // branch or status condition, so every branch and status is included until the user adds
        // one.
        filters.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.bundle.translate("date")),
                "between",
                new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())),
                new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))
                )
        );
        return filters;
    }

    // index is the position of the field in getFields()
    @Override
    public com.fenvolio.propsui.cell.CellInfo getOptionPanel(int index) {
        switch (index) {
            case 0:
                // Index 0 opens a product filter created with an empty string argument.
                return new AllProductFilter("");

            case 1:
            // Origin and destination both use a new branch search panel.
            case 2:
                return new BranchSearchSettings();
                
            default:
                return null;
        }
    }

    @Override
    protected HashMap getReportParams() {
        HashMap attrs = new HashMap();
        // ver_costo is whatever hasPermission returns for the current user and this permission
        // string, evaluated each time the report parameters are built.
        attrs.put("ver_costo", AppContext.current.user.hasPermission("price, see cost price"));
        return attrs;
    }
}
