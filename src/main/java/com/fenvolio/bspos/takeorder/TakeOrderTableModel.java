package com.fenvolio.bspos.takeorder;

import com.fenvolio.propsbs.persist.TomaPedidoDet;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

/**
 * Columns: client, order, revised (whether the line is taken) and user, with their preferred
 * widths.
 */
public class TakeOrderTableModel extends BaseTableModel {

  public TakeOrderTableModel() {
    super(new TableColumn[]{
        new TableColumn(Basic.bundle.text("client")  , 250),
        new TableColumn(Basic.bundle.text("order")   , 40),
        new TableColumn(Basic.bundle.text("revised") , 40),
        new TableColumn(Basic.bundle.text("user")    , 100)
    });
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Rows out of range give an empty string instead of failing in getItem.
    if (rowIndex < 0 || rowIndex >= getRowCount()) {
      return "";
    }

    TomaPedidoDet item = ((TomaPedidoDet) getItem(rowIndex));
    switch (columnIndex) {
      case 0:
        return item.getClient();

      case 1:
        return item.getOrder();

      case 2:
        return item.isTaken();

      case 3:
        return item.getUser();

      default:
        return null;
    }
  }

}
