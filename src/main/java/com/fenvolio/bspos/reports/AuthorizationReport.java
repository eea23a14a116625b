/*
 * Describes the authorization report for the shared report frame. It names the compiled report
 * file and offers operation and description as filter fields. It also preloads the session date
 * range and the current branch as fixed conditions. Neither field gets a value list or an option
 * panel, so both are typed in by hand.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuthorizationReport extends ReportBase
{

     @Override
     protected String getReportFileName()
     {
          return "Autorizaciones.jasper";
     }

     @Override
     public List<FilterField> getFields()
     {
          // Each field's position in this list is the index later passed to getValues and
          // getOptionPanel.
          List<FilterField> fields = new ArrayList<>();
          fields.add(new FilterField(String.class, "A.operacion",  Basic.lang.get("operation")));
          fields.add(new FilterField(String.class, "A.descripcion", Basic.lang.get("description")));
          return fields;
     }

     @Override
     public List<ComboItem> getValues(int i)
     {
          // Empty for both indexes, since neither field has a fixed set of values to choose from.
          return new ArrayList<>();
     }

     @Override
     public List<FilterCondition> getFilters()
     {
          List<FilterCondition> filters = new ArrayList<>();
          // The condition keeps the session Date as its value and shows it as a two-digit day,
          // two-digit month and four-digit year label.
          filters.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.lang.get("date")), "between", new ComboItem(session.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())), new ComboItem(session.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate()))));
          filters.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.lang.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
          return filters;
     }

     @Override
     public CellInfo getOptionPanel(int i)
     {
          // Null means no extra panel for either field.
          return null;
     }

}
