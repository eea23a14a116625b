package com.fenvolio.bspos.purchaseorder.stock;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.projection.ProjectionItem;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

/**
 * Proyeccion de compras: lo vendido en el periodo, los pedidos de clientes y la existencia de cada producto,
 * con lo que hay que pedir (editable, igual que el minimo y el maximo). Con "accept" el dialogo queda aceptado
 * y {@link #getRows()} da los productos para el pedido.
 */
public class ReorderDialog extends BaseDialog {

    private final StockTableModel model = new StockTableModel();
    private final CashCutTable table = new CashCutTable();
    private final DateField fromField = new DateField();
    private final DateField toField = new DateField();

    public ReorderDialog() {
        table.setModel(model);
        model.configureColumns(table);
        // The period starts 30 days back by default. The end date is left for the user to fill in.
        fromField.setDate(LocalDate.now().minusDays(30));
        fromField.setColumns(8);
        toField.setColumns(8);
        ActionButton projectButton = new ActionButton("project");
        projectButton.addActionListener(e -> project());
        ActionButton acceptButton = new ActionButton("accept");
        acceptButton.addActionListener(e -> {
            // Commits the value still being edited, so getRows includes the last quantity, minimum
            // or maximum typed in.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            accept();
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new CaptionLabel2("from:"));
        top.add(fromField);
        top.add(new CaptionLabel2("to:"));
        top.add(toField);
        top.add(projectButton);
        top.add(acceptButton);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(1000, 400));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        // Runs after every component is added, so all captions are translated.
        Basic.translateAll(getComponents());
        // Packing sizes the window to the scroll pane's preferred 1000x400 plus the top bar.
        pack();
        completeSetup();
    }

    /** Calcula la proyeccion del periodo. */
    private void project() {
        try {
            // Replaces all rows, so edits made to a previous projection are lost. On error the
            // previous rows stay.
            model.setRows(ProjectionItem.project(fromField.getDate(), toField.getDate(), AppContext.current.branch));
            // An event for the whole model, so the table reloads every row rather than only
            // changed ones.
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("projection");
    }

    /** Los productos de la proyeccion, con lo que hay que pedir de cada uno. */
    public List<ProjectionItem> getRows() {
        // Whatever the model holds, including edits committed by accept.
        return model.getRows();
    }
}
