/*
 * Shows every stored product-to-wrapping relation in a table and lets the user add, edit and
 * delete them. The constructor builds the Swing components, attaches an EnvaseRelacionTableModel
 * and loads every EnvaseRelacion once. The toolbar buttons and a double-click on a row go to
 * handlers. These handlers read the selected row from the table, work through
 * WrappingRelationDialog or EnvaseRelacionService, and then change the same model. Each handler
 * ends by firing a whole-table change event so the table shows the new model rows.
 */
package com.fenvolio.bspos.envase;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.EnvaseRelacion;
import com.fenvolio.propsbs.service.envase.EnvaseRelacionService;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class EnvaseRelacionFrame extends FormFrame {

    /**
     * Shared by every handler; the selected row index from the table is passed straight to this
     * model as a row index.
     */
    private EnvaseRelacionTableModel model;
    private ActionButton addButton;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar addToolBar;
    private JToolBar removeToolBar;
    private ActionButton modifyButton;
    private ActionButton2 removeButton;

    public EnvaseRelacionFrame() {
        init();
    }

    private void init() {
        buildComponents();

        // Created after buildComponents because the table it is attached to must already exist.
        model = new EnvaseRelacionTableModel();

        table.setModel(model);
        model.configureColumns(table);

        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        // Only a double (or higher) click opens the editor; a single click returns at once and
        // just leaves the row selected.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() <= 1) {
                    return;
                }
                editSelected();
            }
        });

        // Runs only after buildComponents, so the components it is given already exist.
        Basic.localize(getComponents());


        // If loading fails, the error is only logged: the frame still opens, with an empty table.
        try {
            List<EnvaseRelacion> list = EnvaseRelacion.findAll();
            model.setRows(list);
            // A TableModelEvent built from the model alone marks every row as changed, so the
            // table rereads all rows; the handlers below use the same call after each model
            // change.
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void buildComponents() {

        addToolBar = new JToolBar();
        modifyButton = new ActionButton();
        addButton = new ActionButton();
        removeToolBar = new JToolBar();
        removeButton = new ActionButton2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();

        addToolBar.setRollover(true);

        modifyButton.setFocusable(false);
        modifyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        modifyButton.setText("modify");
        modifyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onModify(evt);
            }
        });
        addToolBar.add(modifyButton);

        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setText("add");
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAdd(evt);
            }
        });
        addToolBar.add(addButton);

        removeToolBar.setRollover(true);

        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setText("remove");
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemove(evt);
            }
        });
        removeToolBar.add(removeButton);

        scrollPane.setViewportView(table);

        // The remove toolbar sits at the left and the add/modify toolbar at the right, kept apart
        // by a gap of at least 351 that can stretch; the scroll pane spans the full width below.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane)
                .addGroup(layout.createSequentialGroup()
                .addComponent(removeToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 351, Short.MAX_VALUE)
                .addComponent(addToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        // Both toolbars are 35 high; the scroll pane starts at 329 and takes any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(addToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(removeToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
                .addContainerGap())
                );

        pack();
    }

    /**
     * With no row selected, getSelectedRow gives -1, so the user is asked to select one and
     * nothing is deleted.
     */
    private void onRemove(ActionEvent evt) {
        int r = table.getSelectedRow();
        if (r < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("select row"));
            return;
        }
        
        try {
            // The record is deleted before the row leaves the model; if the service throws, the
            // model row stays and the error is shown.
            EnvaseRelacionService.delete((EnvaseRelacion) model.getRow(r));
            model.removeRow(r);
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }

    }

    /**
     * Only a non-null dialog result is added; a null result, such as from a cancel, leaves the
     * table unchanged.
     */
    private void onAdd(ActionEvent evt) {
        WrappingRelationDialog dlg = new WrappingRelationDialog();
        dlg.setVisible(true);
        if (dlg.getResult() != null) {
            model.addRow(dlg.getResult());
            table.tableChanged(new TableModelEvent(model));
        }
    }

    private void onModify(ActionEvent evt) {
        editSelected();
    }

    /**
     * Shared by the modify button and the double-click listener; it fails with the same "select
     * row" message as removal.
     */
    private void editSelected() {
        int r = table.getSelectedRow();
        if (r < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.bundle.getText("select row"));
            return;
        }


        WrappingRelationDialog dlg = new WrappingRelationDialog((EnvaseRelacion) model.getRow(r));
        dlg.setVisible(true);
        if (dlg.getResult() != null) {
            // The edited relation replaces the row at the same index, so the row order does not
            // change.
            model.updateRow(r, dlg.getResult());
            table.tableChanged(new TableModelEvent(model));
            // A whole-table change event makes JTable clear its selection, so the edited row is
            // selected again here.
            table.changeSelection(r, 0, false, false);
        }
    }
}
