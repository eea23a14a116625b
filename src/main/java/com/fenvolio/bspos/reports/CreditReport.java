/*
 * Defines the credits report. By default it lists unpaid, active, credit-condition records for the
 * current branch within the session dates. Client, branch and series are the filter fields. Client
 * and branch are chosen through search panels, and no field has a value list.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreditReport extends ReportBase
{

     @Override
     protected String getReportFileName()
     {
          return "Creditos.jasper";
     }

     @Override
     public List<FilterField> getFields()
     {
          List<FilterField> fields = new ArrayList<>();

          fields.add(new FilterField(Integer.class, "A.cliente_id", Basic.lang.get("client")));
          fields.add(new FilterField(Integer.class, "A.sucursal_id", Basic.lang.get("branch")));
          fields.add(new FilterField(String.class, "A.serie", Basic.lang.get("serie")));

          return fields;
     }

     @Override
     public List<ComboItem> getValues(int i)
     {
          // The switch has only a default, so every index, including an out-of-range one, yields a
          // new empty list.
          switch(i)
          {
               default:return new ArrayList<>();
          }
     }

     @Override
     public List<FilterCondition> getFilters()
     {
          List<FilterCondition> filters = new ArrayList<>();
          filters.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.lang.get("date")), "between", new ComboItem(session.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())), new ComboItem(session.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate()))));
          filters.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.lang.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
          // Along with the next two lines, this fixes pagada to false, estatus to active and
          // condicion to credit, each passing false as its first flag like the date and branch
          // conditions.
          filters.add(new FilterCondition(new FilterField(false, Boolean.class, "A.pagada", Basic.lang.get("paied")), "=", new ComboItem(false, Inside.lang.get("no"))));
          filters.add(new FilterCondition(new FilterField(false, String.class, "A.estatus", Basic.lang.get("status")), "=", new ComboItem("active", Basic.lang.get("active"))));
          filters.add(new FilterCondition(new FilterField(false, String.class, "A.condicion", Basic.lang.get("pay condition")), "=", new ComboItem("credit", Basic.lang.get("credit"))));

          return filters;
     }

     @Override
     public CellInfo getOptionPanel(int i)
     {
          switch(i)
          {
               // Indexes follow getFields: 0 is client and 1 is branch, while index 2, the series,
               // gets null and so no panel.
               case 0:return new ClientSearchDialog(AppContext.clientDefaults.get());
               case 1:return new BranchSearchSettings();
          }

          return null;
     }

}
