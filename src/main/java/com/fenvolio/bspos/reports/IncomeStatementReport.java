/*
 * Defines the income statement report. It has no optional fields or values and uses only the
 * session date range and current branch as filter conditions. The figures are computed in
 * getReportParams, which queries sales, charge and credit notes, transfers, purchases, inventory
 * value and expenses for the same period and branch, and hands them to the layout as named
 * parameters.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.ClienteNotaCredito;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.PedidoDeCompra;
import com.fenvolio.propsbs.persist.Traspaso;
import com.fenvolio.propsbs.persist.Venta;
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
import java.util.HashMap;
import java.util.List;

public class IncomeStatementReport extends ReportBase {

    @Override
    protected String getReportFileName() {
        return "Estado de resultado.jasper";
    }

    @Override
    public List<FilterField> getFields() {
        // Returns an empty list, so this report offers no optional filter fields.
        List<FilterField> fields = new ArrayList<>();
        return fields;
    }

    @Override
    public java.util.List<ComboItem> getValues(int field) {
        List<ComboItem> values = new ArrayList<>();
        // No index has a case, so the result is always empty.
        switch (field) {
            default: 
                break;
        }
        return values;
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        // The same session start and end dates are read again in getReportParams for the computed
        // totals.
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
        return filters;
    }

    @Override
    public CellInfo getOptionPanel(int type) {
        CellInfo panel = null;
        // Null is returned for every type.
        switch (type) {
            
        }
        return panel;
    }
    
    @Override
    protected  HashMap getReportParams() {
        // Any AppException from the queries below discards every parameter already computed and
        // falls back to ReportBase's parameters.
        try {
            HashMap params = new HashMap<>();
            params.put("nombre_sucursal",AppContext.current.branch.getName());
            // Points SUBREPORT_DIR at the general expense layout resource; Class.getResource
            // yields null if it is absent.
            params.put("SUBREPORT_DIR", this.getClass().getResource("/com/fenvolio/propsui/report/Gasto general.jasper"));
            Date inicio = session.getStartDate();
            Date fin = session.getEndDate();
            params.put("inicio", inicio);
            params.put("fin", fin);
            params.put("venta_bruta", Venta.getTotal(inicio, fin, AppContext.current.branch));
            params.put("cargo", ClienteNotaCargo.getTotal(inicio, fin, AppContext.current.branch));
            params.put("traspaso_salida", Traspaso.getOutgoingTotal(inicio, fin, AppContext.current.branch));
            params.put("bonificacion", ClienteNotaCredito.getTotal(inicio, fin, AppContext.current.branch));
            // Opening inventory is valued at DateUtil.startOfDay of the start date, while closing
            // inventory uses the end date unchanged.
            params.put("inventario_inicial", Inventario.getValueAt(DateUtil.startOfDay(inicio), AppContext.current.branch));
            params.put("compra_bruta", PedidoDeCompra.getTotal(inicio, fin, AppContext.current.branch));
            params.put("traspaso_entrada", Traspaso.getIncomingTotal(inicio, fin, AppContext.current.branch));
            params.put("inventario_final", Inventario.getValueAt(fin, AppContext.current.branch));
            // Every total is scoped to AppContext.current.branch and the same start and end dates
            // as the filter conditions.
            params.put("gasto_por_pedido", GastoPedidoDeCompra.getTotal(inicio, fin, AppContext.current.branch));
            params.put("gasto_general", GastoGeneral.getTotal(inicio, fin, AppContext.current.branch));
            
            return params;
        } catch (AppException ex) {
            return super.getReportParams();
        }
    }
}
