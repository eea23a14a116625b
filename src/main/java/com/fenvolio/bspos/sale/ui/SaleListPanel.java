/*
 * Fills an auto-refreshing panel with one ticket panel for each open sale that Venta.listOpen
 * returns for the current settings, and itemOf maps a ticket panel back to its sale.
 */
package com.fenvolio.bspos.sale.ui;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.monitor.AutoRefreshPanel;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SaleListPanel extends AutoRefreshPanel {

    public SaleListPanel() {
    }

    @Override
    protected List loadItems() throws AppException {
        return Venta.listOpen(AppContext.current.settings);
    }

    @Override
    protected JPanel createPanel(Object item) {
        // Each ticket panel starts its own timer thread when it is created here.
        return SaleTicketPanel.create((Venta) item, this);
    }

    @Override
    protected Object itemOf(Component c) {
        return ((SaleTicketPanel) c).getVenta();
    }

}
