package com.fenvolio.bspos.orderpanel;

import com.fenvolio.bspos.monitor.AutoRefreshPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Pedido;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

/**
 * Shows pending orders as one OrderPanel each. itemOf must stay the inverse of createPanel so each
 * panel maps back to its order.
 */
public class OrderListPanel extends AutoRefreshPanel {
  @Override
  protected List loadItems() throws AppException {
    return Pedido.findPending(AppContext.current.settings);
  }
  @Override
  protected JPanel createPanel(Object item) {
    return OrderPanel.create((Pedido) item, this);
  }
  @Override
  protected Object itemOf(Component comp) {
    return ((OrderPanel) comp).getOrder();
  }
}
