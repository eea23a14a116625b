/*
 * Shows a list of extra work entries in a table inside a dialog. PayrollPanel opens it with the
 * calculator's work list when the work-entry row is double-clicked. The rows are displayed through
 * WorkEntryTableModel, so each element is cast to EmpleadoTrabajo.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class WorkDetailDialog extends BaseDialog {

    //-- data
    private List rows;

    //-- component
    private WorkEntryTableModel detailModel;
    private CashCutTable detailTable;
    private JScrollPane scrollPane;

    /**
     * The list is stored and handed to the table model once initialize has created the table.
     */
    public WorkDetailDialog(List rows) {
        this.rows = rows;
        initialize();
    }

    /**
     * The order matters. The table is created in createLayout, the model is attached and
     * configures its columns, and the texts are translated. Only then are the rows loaded and the
     * table notified, before the dialog is sized, centered on screen and given its bounds.
     */
    private void initialize() {
        createLayout();
        detailModel = new WorkEntryTableModel();
        detailTable.setModel(detailModel);
        detailModel.configure(detailTable);
        Basic.translate(getComponents());
        detailModel.setRows(rows);
        detailTable.tableChanged(new TableModelEvent(detailModel));
        this.pack();
        this.setLocationRelativeTo(null);
        applyBounds();
    }

    private void createLayout() {
        scrollPane = new JScrollPane();
        detailTable = new CashCutTable();
        // Closing the dialog disposes it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        scrollPane.setViewportView(detailTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addContainerGap())
        );

        this.pack();

    }

    /**
     * The title comes from the translated text bundle.
     */
    protected String titleText() {
        return Basic.bundle.text("extra work detail");
    }

    /**
     * Accept does nothing, since the dialog only displays the list.
     */
    protected void accept() {
    }


}
