package com.fenvolio.bspos.pending;

import com.fenvolio.bspos.expense.GeneralExpenseTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Los gastos generales autorizados y aun no pagados de la sucursal, para elegir uno y pagarlo.
 * Al cerrarse, {@link #getSelection()} da el gasto elegido, o null.
 */
public class PendingExpenseSelector extends BaseDialog {

    private final GeneralExpenseTableModel model = new GeneralExpenseTableModel();
    private final CashCutTable table = new CashCutTable();

    public PendingExpenseSelector() throws AppException {
        model.attachTo(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    accept();
                }
            }
        });
        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        acceptButton.addActionListener(e -> accept());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        getContentPane().setLayout(new BorderLayout(6, 6));
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        model.setRows(GastoGeneral.findAuthorized(AppContext.session.branch));
        pack();
        completeSetup();
    }

    /** Elige el gasto seleccionado y cierra. */
    @Override
    protected void accept() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        selection = model.getRow(table.convertRowIndexToModel(row));
        super.accept();
    }

    @Override
    protected void cancel() {
        selection = null;
        super.cancel();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("pending expenses");
    }

    public boolean isEmpty() {
        return model.isEmpty();
    }

    /** El gasto elegido, o null si se cancelo. */
    public Object getSelection() {
        return selection;
    }
}
