/*
 * Shows one purchase, read only. The header lists caption and value pairs in a four-column grid,
 * and two tables below it show the purchase's lines and its payments. All data is taken once from
 * the Compra passed to the constructor. The dialog is disposed when it closes.
 */
package com.fenvolio.bspos.purchase;

import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DataLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Muestra una compra: sus datos, sus lineas y los pagos que se le aplicaron. */
public class PurchaseView extends BaseDialog {

    private static final long serialVersionUID = 1L;

    public PurchaseView(Compra purchase) {
        super();
        // The grid has four columns, so each row holds two caption and value pairs. The six pairs
        // fill three rows.
        JPanel header = new JPanel(new GridLayout(0, 4, 6, 4));
        add(header, "ticket:", purchase.getTicket());
        add(header, "date:", purchase.getDate() == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(purchase.getDate()));
        add(header, "provider:", purchase.getProvider());
        add(header, "status:", purchase.getStatus() == null ? null : Basic.bundle.translate(purchase.getStatus()));
        // Totals are rounded to 2 decimals, half up. For example, 12.345 is shown as 12.35.
        add(header, "total:", scale(purchase.getTotal()));
        add(header, "paid:", scale(purchase.getPaidAmount()));

        PurchaseLineTableModel lineModel = new PurchaseLineTableModel();
        ProviderPaymentTableModel paymentModel = new ProviderPaymentTableModel();
        // The lines and payments tables stack in two rows of equal height.
        JPanel tables = new JPanel(new GridLayout(2, 1, 6, 6));
        tables.add(table(lineModel));
        tables.add(table(paymentModel));
        lineModel.setRows(purchase.getDetails());
        paymentModel.setRows(purchase.getPurchasePayments());

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(header, BorderLayout.NORTH);
        content.add(tables, BorderLayout.CENTER);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    private static void add(JPanel panel, String caption, Object value) {
        panel.add(new CaptionLabel2(Basic.bundle.translate(caption)));
        // A null value is shown as an empty label. Any other value is shown through its toString.
        panel.add(new DataLabel(value == null ? "" : value.toString()));
    }

    private static JScrollPane table(com.fenvolio.propsui.table.BaseTableModel model) {
        CashCutTable table = new CashCutTable();
        table.setModel(model);
        model.applyColumns(table);
        JScrollPane scroll = new JScrollPane(table);
        // Each table asks for 700 by 180 pixels, which pack uses to size the dialog.
        scroll.setPreferredSize(new Dimension(700, 180));
        return scroll;
    }

    private static BigDecimal scale(BigDecimal value) {
        return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("purchase");
    }
}
