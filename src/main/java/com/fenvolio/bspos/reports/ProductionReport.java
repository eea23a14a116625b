/*
 * Configures a ReportBase report over production records with six user filters: product, category,
 * brand, type, status and creating user. Their positions in getFields are the indexes that
 * getValues and getOptionPanel switch on. Category, brand and user choices are loaded from the
 * persistence classes on every call, type and status come from fixed lists, and the product is
 * picked through a product filter panel. Default conditions bound the report to the session's date
 * range, the current branch and active status.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ProductionReport extends ReportBase {

  @Override
  protected String getReportFileName() {
    return "Produccion.jasper";
  }

  @Override
  public List<FilterField> getFields() {
    List<FilterField> info = new ArrayList<>();
    info.add(new FilterField(Integer.class, "B.producto_id", Basic.labels.get("product")));
    info.add(new FilterField(Integer.class, "C.categoria_id", Basic.labels.get("category")));
    info.add(new FilterField(Integer.class, "C.marca_id", Basic.labels.get("brand")));
    info.add(new FilterField(String.class, "A.tipo", Basic.labels.get("type")));
    info.add(new FilterField(String.class, "A.estatus", Basic.labels.get("status")));
    info.add(new FilterField(Integer.class, "A.crea_uid", Basic.labels.get("user")));
    return info;
  }

  @Override
  public List<ComboItem> getValues(int field_index) {
    // A loading failure in any case ends in the empty list at the bottom, the same result as an
    // unknown index.
    try {
      switch (field_index) {
      case 0: //PRODUCT
        List<ComboItem> data = new ArrayList<>();
        // Products get no list; index 0 is served by getOptionPanel instead.
        return data;
      case 1: //CATEGORY
        data = new ArrayList<>();
        Collection<Categoria> categorys = (Collection) Categoria.findAll();
        for (Categoria categoria : categorys) {
          data.add(new ComboItem(categoria.getId(), categoria.getName()));
        }
        return data;
      case 2: //BRAND
        data = new ArrayList<>();
        Collection<Marca> brands = (Collection) Marca.findAll();
        for (Marca marca : brands) {
          data.add(new ComboItem(marca.getId(), marca.getName()));
        }
        return data;
      case 3: //TYPE
        // Arrays.asList gives fixed-size lists, unlike the ArrayList results of the other cases.
        return Arrays.asList(new ComboItem("manufacturing", Inside.labels.get("manufacturing")),
                             new ComboItem("conditioning", Inside.labels.get("conditioning")));
      case 4: //STATUS
        return Arrays.asList(new ComboItem("active", Inside.labels.get("active")),
                             new ComboItem("canceled", Inside.labels.get("canceled")),
                             new ComboItem("operation", Inside.labels.get("operation")),
                             new ComboItem("remove", Inside.labels.get("remove")));
      case 5: //USER
        data = new ArrayList<>();
        Collection<Usuario> users = (Collection) Usuario.findAll();
        for (Usuario usuario : users) {
          data.add(new ComboItem(usuario.getId(), usuario.getUserName()));
        }
        return data;
      }
    } catch (AppException ex) {
      // values that cannot be loaded are offered as an empty list
    }
    return new ArrayList<>();
  }

  @Override
  public List<FilterCondition> getFilters() {
    List<FilterCondition> info = new ArrayList<>();
    // Each end of the range carries the Date itself plus a day/month/year text for display, read
    // from the inherited session when the filters are requested.
    info.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.labels.get("date")), "between", new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())), new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))));
    info.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.labels.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
    // Defaults to active, one of the status values getValues offers for index 4.
    info.add(new FilterCondition(new FilterField(String.class, "A.estatus", Basic.labels.get("status")), "=", new ComboItem("active", Inside.labels.get("active"))));
    return info;
  }

  @Override
  public CellInfo getOptionPanel(int field_index) {
    switch (field_index) {
    case 0: //PRODUCT
      // Index 0 is the product field; every other field has no option panel.
      return new AllProductFilter("");
    }
    return null;
  }

}
