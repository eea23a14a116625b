/*
 * Defines the customer returns report with nine filter fields: product code, category, brand,
 * client, creating user, route, locality, town and state. Category, brand, user and route come as
 * value lists loaded from the persistence classes. Client is chosen through a search dialog, and
 * the rest are typed. The conditions start at the session date range and the current branch, with
 * the branch condition passing seeBranches as its first flag.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReturnReport extends ReportBase
{

     @Override
     protected String getReportFileName()
     {
          return "Devolucion de cliente.jasper";
     }

     @Override
     public List<FilterField> getFields()
     {
          // List order sets the indexes: 0 code, 1 category, 2 brand, 3 client, 4 user, 5 route,
          // and 6 to 8 locality, town and state.
          List<FilterField> fields = new ArrayList<>();

          fields.add(new FilterField(String.class, "E.clave", Basic.lang.get("code")));
          fields.add(new FilterField(Integer.class, "E.categoria_id", Basic.lang.get("category")));
          fields.add(new FilterField(Integer.class, "E.marca_id", Basic.lang.get("brand")));
          fields.add(new FilterField(Integer.class, "D.cliente_id", Basic.lang.get("client")));
          fields.add(new FilterField(Integer.class, "A.crea_uid", Basic.lang.get("user")));
          fields.add(new FilterField(Integer.class, "D.ruta_id", Basic.lang.get("route")));
          fields.add(new FilterField(String.class, "F.localidad", Basic.lang.get("locality")));
          fields.add(new FilterField(String.class, "F.poblado", Basic.lang.get("town")));
          fields.add(new FilterField(String.class, "F.estado", Basic.lang.get("state")));

          return fields;
     }

     @Override
     public List<ComboItem> getValues(int i)
     {
          // If any findAll or listAll throws AppException, the method returns an empty list, so
          // only the requested field loses its choices.
          try
          {
               switch(i)
               {
                    case 1:
                         List<ComboItem> listCategoria = new ArrayList<>();
                         for(Categoria categoria : Categoria.findAll())
                              listCategoria.add(new ComboItem(categoria.getId(), categoria.getName()));
                         return listCategoria;
                    case 2:
                         List<ComboItem> listMarca = new ArrayList<>();
                         // Brands are loaded with Marca.listAll, not findAll like the other lists.
                         for(Marca marca : Marca.listAll())
                              listMarca.add(new ComboItem(marca.getId(), marca.getName()));
                         return listMarca;
                    case 4:
                         List<ComboItem> listUsuario = new ArrayList<>();
                         for(Usuario usuario : Usuario.findAll())
                              listUsuario.add(new ComboItem(usuario.getId(), usuario.getUserName()));
                         return listUsuario;
                    case 5:
                         List<ComboItem> listRuta = new ArrayList<>();
                         for(Ruta ruta : Ruta.findAll())
                              listRuta.add(new ComboItem(ruta.getId(), ruta.getName()));
                         return listRuta;
               }
          }
          catch(AppException ex)
          {
               return new ArrayList<>();
          }

          // Reached for 0, 3 and 6 to 8, which have no value list, and for any out-of-range index.
          return new ArrayList<>();
     }

     @Override
     public List<FilterCondition> getFilters()
     {
          List<FilterCondition> filters = new ArrayList<>();
          filters.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.lang.get("date")), "between", new ComboItem(session.getFromDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getFromDate())), new ComboItem(session.getToDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getToDate()))));
          // Passes seeBranches as the first flag, as CollectionReport and WarehouseTransferReport
          // do, while the date condition keeps false.
          filters.add(new FilterCondition(new FilterField(seeBranches, Integer.class, "A.sucursal_id", Basic.lang.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
          return filters;
     }

     @Override
     public CellInfo getOptionPanel(int i)
     {
          switch(i)
          {
               // Only the client field, index 3, gets a panel: a new dialog seeded from
               // clientDefaults on each call.
               case 3:return new ClientSearchDialog(AppContext.clientDefaults.get());
          }
          return null;
     }

}
