package com.fenvolio.bspos.pending;

import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.text.Basic;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Base de los selectores de pendientes de la sucursal: una tabla de la que se elige un renglon con doble clic o
 * con el boton aceptar. Al cerrarse, {@link #getSelected()} (o {@link #getSelection()}) da el renglon elegido, o null.
 */
public abstract class PendingPicker<T> extends BaseDialog {

    private final BaseTableModel model;
    private final CashCutTable table = new CashCutTable();
    private final String titleKey;
    private final Dimension size;

    /**
     * Con {@code size}, la tabla tiene ese tamano, margen, boton cancelar y el primer renglon elegido;
     * sin el (null), solo la tabla y el boton aceptar.
     */
    PendingPicker(BaseTableModel model, String titleKey, Dimension size) {
        this.model = model;
        this.titleKey = titleKey;
        this.size = size;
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
        ActionButton acceptButton = new ActionButton(Basic.bundle.translate("accept"));
        acceptButton.addActionListener(e -> accept());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        JPanel content = (JPanel) getContentPane();
        content.setLayout(new BorderLayout(6, 6));
        if (size != null) {
            scroll.setPreferredSize(size);
            ActionButton cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
            cancelButton.addActionListener(e -> cancel());
            buttons.add(cancelButton);
            content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        }
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
    }

    /** Pone los pendientes en la tabla y termina el dialogo. */
    protected void load(List<T> rows) {
        model.setRows(rows);
        if (size != null && !model.isEmpty()) {
            table.setRowSelectionInterval(0, 0);
        }
        pack();
        completeSetup();
    }

    /** Elige el renglon seleccionado y cierra. */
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
        return Basic.bundle.translate(titleKey);
    }

    /** No hay pendientes. */
    public boolean isEmpty() {
        return model.isEmpty();
    }

    /** El renglon elegido, o null si se cancelo. */
    @SuppressWarnings("unchecked")
    public T getSelected() {
        return (T) selection;
    }

    public T getSelection() {
        return getSelected();
    }
}
