/*
 * Defines the collections report. It picks one of three compiled layouts from the ticket checkbox
 * and the small-ticket setting, and offers user, client, payment form, condition and amount as
 * filter fields. It preloads four conditions: the date range, the branch, no credit note and a
 * non-zero amount. getValues and getOptionPanel are asked by field index, which matches the order
 * in getFields. Users, payment forms and the three pay conditions come as value lists, while the
 * client field opens a search dialog instead.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CollectionReport extends ReportBase
{

     @Override
     protected String getReportFileName()
     {
          // There are three outcomes: ticket unchecked gives the full-page layout; ticket checked
          // with smallTicket set gives the plain ticket layout; ticket checked without it gives
          // the 80mm one.
          if(ticketBox.isSelected())
          {
               if(AppContext.current.smallTicket)
                    return "Relacion de cobros ticket.jasper";
               return "Relacion de cobros ticket80mm.jasper";
          }
          else return "Relacion de cobros.jasper";
     }

     @Override
     public List<FilterField> getFields()
     {
          List<FilterField> fields = new ArrayList<>();

          fields.add(new FilterField(Integer.class, "usuario_id", Basic.lang.get("user")));
          fields.add(new FilterField(Integer.class, "cliente_id", Basic.lang.get("client")));
          fields.add(new FilterField(Integer.class, "forma_de_pago_id", Basic.lang.get("payment form")));
          fields.add(new FilterField(String.class, "condicion", Basic.lang.get("pay condition")));
          fields.add(new FilterField(BigDecimal.class, "importe", Basic.lang.get("amount")));

          return fields;

     }

     @Override
     public List<ComboItem> getValues(int i)
     {
          // If Usuario.findAll or FormaDePago.findAll throws AppException, the result is an empty
          // list rather than an error, so that field simply offers no choices.
          try
          {
               switch(i)
               {
                    case 0:
                         List<ComboItem> listUser = new ArrayList<>();
                         for(Usuario u : Usuario.findAll())
                              listUser.add(new ComboItem(u.getId(), u.getUserName()));
                         return listUser;
                    case 2:
                         List<ComboItem> listPayMethod = new ArrayList<>();
                         for(FormaDePago f : FormaDePago.findAll())
                              listPayMethod.add(new ComboItem(f.getId(), f.toString()));
                         return listPayMethod;
                    case 3:
                         // Arrays.asList returns a fixed-size list, so callers can read entries
                         // but not add or remove them. The stored values are the keys counted,
                         // credit and separate, and only the labels are translated.
                         return Arrays.asList(
                              new ComboItem("counted", Inside.lang.get("counted")),
                              new ComboItem("credit", Inside.lang.get("credit")),
                              new ComboItem("separate", Inside.lang.get("separate"))
                         );
               }
          }
          catch(AppException ex)
          {
               return new ArrayList<>();
          }
          // Reached for index 1 (client) and 4 (amount), which have no value list; the client
          // field gets its search panel through getOptionPanel instead.
          return new ArrayList<>();
     }

     @Override
     public List<FilterCondition> getFilters()
     {
          List<FilterCondition> filters = new ArrayList<>();

          filters.add(new FilterCondition(new FilterField(false, Date.class, "fecha", Basic.lang.get("date")), "between", new ComboItem(session.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())), new ComboItem(session.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate()))));
          // Unlike the date condition, this one passes seeBranches as its first flag, so it
          // follows the permission read in ReportBase rather than a fixed false.
          filters.add(new FilterCondition(new FilterField(seeBranches, Integer.class, "sucursal_id", Basic.lang.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
          // Together with the next line, this preloads tiene_nota = false and importe != 0, so by
          // default rows with a credit note or a zero amount are left out.
          filters.add(new FilterCondition(new FilterField(Boolean.class, "tiene_nota", Basic.lang.get("credit note")), "=", new ComboItem(false, Basic.lang.get("not"))));
          filters.add(new FilterCondition(new FilterField(BigDecimal.class, "importe", Basic.lang.get("amount")), "!=", new ComboItem(0, "0")));

          return filters;
     }

     @Override
     public CellInfo getOptionPanel(int i)
     {
          switch(i)
          {
               // A new client dialog is built on each call, seeded from AppContext.clientDefaults;
               // every other index gets null, meaning no panel.
               case 1:return new ClientSearchDialog(AppContext.clientDefaults.get());
          }
          return null;
     }

}
