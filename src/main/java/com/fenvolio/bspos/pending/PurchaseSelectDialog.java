package com.fenvolio.bspos.pending;

import com.fenvolio.bspos.product.PurchaseTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Compra;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Las compras de la sucursal guardadas para pagarse en caja, para elegir una y abrirla (purchase3.PurchaseFrame).
 * Al cerrarse, {@link #getSelected()} da la compra elegida, o null.
 */
public class PurchaseSelectDialog extends BaseDialog {

    private final PurchaseTableModel model = new PurchaseTableModel();
    private CashCutTable table;
    private Compra selected;

    public PurchaseSelectDialog() throws AppException {
        buildLayout();
        model.setRows(Compra.findPending(AppContext.session.branch));
        if (!model.isEmpty()) {
            table.setRowSelectionInterval(0, 0);
        }
        completeSetup();
    }

    private void buildLayout() {
        table = new CashCutTable();
        model.attach(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    accept();
                }
            }
        });
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(650, 300));

        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        acceptButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> cancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    /** Elige la compra seleccionada y cierra. */
    @Override
    protected void accept() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        selected = model.getRow(table.convertRowIndexToModel(row));
        super.accept();
    }

    @Override
    protected void cancel() {
        selected = null;
        super.cancel();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("pending purchases");
    }

    /** No hay compras pendientes de pago. */
    public boolean isEmpty() {
        return model.isEmpty();
    }

    /** La compra elegida, o null si se cancelo. */
    public Compra getSelected() {
        return selected;
    }
}
