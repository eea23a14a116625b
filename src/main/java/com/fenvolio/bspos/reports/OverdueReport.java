/*
 * Configures a ReportBase report over unpaid records: it names the compiled report file, offers
 * client and series as user filters, and fixes two conditions, unpaid and the current branch.
 * Dates are switched off on the inherited session in the constructor, so no period applies.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.util.ArrayList;
import java.util.List;

public class OverdueReport extends ReportBase {

  public OverdueReport() {
    super();
    session.setIgnoreDates(true);
  }

  @Override
  protected String getReportFileName() {
    return "Cartera vencida.jasper";
  }

  @Override
  public List<FilterField> getFields() {
    List<FilterField> info = new ArrayList<>();
    info.add(new FilterField(Integer.class, "A.cliente_id", Basic.labels.get("client")));
    info.add(new FilterField(String.class, "A.serie", Basic.labels.get("serie")));
    return info;
  }

  @Override
  public List<ComboItem> getValues(int field_index) {
    // No field gets a preset value list here; the client is picked through getOptionPanel instead.
    List<ComboItem> data = new ArrayList<>();
    return data;
  }

  @Override
  public List<FilterCondition> getFilters() {
    List<FilterCondition> info = new ArrayList<>();
    info.add(new FilterCondition(new FilterField(false, Boolean.class, "A.pagada", Basic.labels.get("paied")), "=", new ComboItem(false, Inside.labels.get("no"))));
    info.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.labels.get("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
    return info;
  }

  @Override
  public CellInfo getOptionPanel(int field_index) {
    // Index 0 is the client field from getFields; the series field and any other index get no
    // option panel.
    switch (field_index) {
    case 0: //CLIENTE
      return new ClientSearchDialog(AppContext.ui.getFrame());
    }
    return null;
  }

}
