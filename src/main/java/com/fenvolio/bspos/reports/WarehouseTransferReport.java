/*
 * Defines the warehouse transfer report. Product, origin warehouse and destination warehouse are
 * the filter fields, each picked through a panel rather than a value list. The conditions start at
 * the session dates and the current branch, with the branch condition passing seeBranches as its
 * first flag.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.bspos.warehouse.WarehouseQuery;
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

public class WarehouseTransferReport extends ReportBase
{

     @Override
     protected String getReportFileName()
     {
          return "Traspaso almacen.jasper";
     }

     @Override
     public List<FilterField> getFields()
     {
          List<FilterField> fields = new ArrayList<>();

          fields.add(new FilterField(Integer.class, "B.producto_id", Basic.lang.get("product")));
          fields.add(new FilterField(Integer.class, "A.origen_aid", Basic.lang.get("origin")));
          fields.add(new FilterField(Integer.class, "A.destino_aid", Basic.lang.get("destiny")));

          return fields;
     }

     @Override
     public List<ComboItem> getValues(int i)
     {
          // Empty for all three indexes, since every field is chosen through getOptionPanel.
          return new ArrayList<>();
     }

     @Override
     public List<FilterCondition> getFilters()
     {
          List<FilterCondition> filters = new ArrayList<>();
          filters.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.lang.get("date")), "between", new ComboItem(session.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())), new ComboItem(session.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate()))));
          filters.add(new FilterCondition(new FilterField(seeBranches, Integer.class, "A.sucursal_id", Basic.lang.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
          return filters;
     }

     @Override
     public CellInfo getOptionPanel(int i)
     {
          switch(i)
          {
               case 0:return new AllProductFilter("");
               // Index 1 falls through to 2, so origin and destination each get a new
               // WarehouseQuery for the current branch id; index 0 gets a product filter with an
               // empty starting text.
               case 1:
               case 2:return new WarehouseQuery(AppContext.current.branch.getId());

          }

          // Null for any other index, so no panel is shown.
          return null;
     }

}
