/*
 * Lists the visit calendars of the current company and offers create, edit, duplicate and remove
 * actions, plus a double click that opens the calendar editor. Rows are loaded once from
 * RutaVisita.findByCompany; after that, each action changes the model in place and fires a table
 * change instead of reloading. Duplicate and remove go through a RouteCalendarService built for
 * the selected row, while create and edit go through RouteVisitDialog. Opening a calendar passes
 * this frame to CalendarEditor, which hides it until the editor closes.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.routevisit.RouteVisitDialog;
import com.fenvolio.bspos.routevisit.RouteVisitTableModel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsbs.service.RouteCalendarService;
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

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class RouteListFrame extends FormFrame {

    private RouteVisitTableModel routeModel;

    /**
     * Declares AppException, but init catches the load error itself and shows it, so construction
     * still completes.
     */
    public RouteListFrame() throws AppException {
        init();
    }

    /**
     * routeModel must exist before loadRoutes fills it. If loading fails, the error is shown in a
     * dialog and the frame stays open without the company's rows.
     */
    private void init() {
        try {
            createComponents();
            routeModel = new RouteVisitTableModel();
            routeTable.setModel(routeModel);
            routeModel.configureColumns(routeTable);
            Basic.localize(getComponents());
            pack();
            routeTable.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click only selects; the calendar opens on any click whose count is
                    // two or more.
                    if (e.getClickCount() < 2) {
                        return;
                    }
                    openCalendar();
                }
            });
            loadRoutes();
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Builds the two toolbars and the table. Duplicate and remove sit in the secondary toolbar at
     * the left, and create and edit sit in the primary toolbar at the right, both above the
     * scrolling route table.
     */
    private void createComponents() {
        primaryToolBar = new JToolBar();
        createButton = new ActionButton();
        createSeparator = new JToolBar.Separator();
        editButton = new ActionButton();
        routeScroll = new JScrollPane();
        routeTable = new CashCutTable();
        secondaryToolBar = new JToolBar();
        duplicateButton = new ActionButton2();
        duplicateSeparator = new JToolBar.Separator();
        removeButton = new ActionButton2();
        primaryToolBar.setRollover(true);
        createButton.setFocusable(false);
        createButton.setHorizontalTextPosition(SwingConstants.CENTER);
        createButton.setText("create");
        createButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        createButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onCreate(evt);
            }
        });
        primaryToolBar.add(createButton);
        primaryToolBar.add(createSeparator);
        editButton.setFocusable(false);
        editButton.setHorizontalTextPosition(SwingConstants.CENTER);
        editButton.setText("edit");
        editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onEdit(evt);
            }
        });
        primaryToolBar.add(editButton);
        routeScroll.setViewportView(routeTable);
        secondaryToolBar.setRollover(true);
        duplicateButton.setFocusable(false);
        duplicateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        duplicateButton.setText("duplicate");
        duplicateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        duplicateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onDuplicate(evt);
            }
        });
        secondaryToolBar.add(duplicateButton);
        secondaryToolBar.add(duplicateSeparator);
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setText("remove");
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onRemove(evt);
            }
        });
        secondaryToolBar.add(removeButton);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(secondaryToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(primaryToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(routeScroll, GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(secondaryToolBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(primaryToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(routeScroll, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                .addContainerGap()));
        pack();
    }

    /**
     * Opens an empty RouteVisitDialog and reads its result once setVisible returns. A null result
     * adds nothing and fires no table change.
     */
    private void onCreate(ActionEvent evt) {
        RouteVisitDialog d = new RouteVisitDialog();
        d.setVisible(true);
        Object res = d.getResult();
        if (res != null) {
            routeModel.putRow(res);
            routeTable.tableChanged(new TableModelEvent(routeModel));
        }
    }

    /**
     * With no row selected, nothing happens and no message is shown, unlike duplicate and remove.
     * The selected row is passed to the dialog, and a non-null result is handed to putRow; the
     * table change is fired either way.
     */
    private void onEdit(ActionEvent evt) {
        int row = routeTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        RouteVisitDialog d = new RouteVisitDialog(routeModel.getRow(row));
        d.setVisible(true);
        if (d.getResult() != null) routeModel.putRow(d.getResult());
        routeTable.tableChanged(new TableModelEvent(routeModel));
    }

    /**
     * Duplicates the selected calendar through a service built for it and adds the returned object
     * to the model without reloading the list.
     */
    private void onDuplicate(ActionEvent evt) {
        try {
            int row = routeTable.getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select calendar"));
                return;
            }
            RutaVisita v = (RutaVisita) routeModel.getRow(row);
            RouteCalendarService service = new RouteCalendarService(v, AppContext.current);
            routeModel.putRow(service.duplicate());
            routeTable.tableChanged(new TableModelEvent(routeModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void onRemove(ActionEvent evt) {
        try {
            int row = routeTable.getSelectedRow();
            if (row < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.texts.translate("select calendar"));
                return;
            }
            // Only the Yes answer, value 0, continues; No or closing the dialog returns without
            // any change.
            int res = JOptionPane.showConfirmDialog(rootPane, Message.texts.translate("sure remove calendar, this action can't undone"), Message.texts.translate("remove calendar"), JOptionPane.YES_NO_OPTION);
            if (res != 0) {
                return;
            }
            RutaVisita v = (RutaVisita) routeModel.getRow(row);
            RouteCalendarService service = new RouteCalendarService(v, AppContext.current);
            // The calendar is deleted through the service before its row leaves the model, so if
            // delete throws, the row stays listed and the error is shown.
            service.delete();
            routeModel.removeRow(v);
            routeTable.tableChanged(new TableModelEvent(routeModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Opens the editor for the selected row through MainFrame.openFrame with a fixed path string.
     * The editor receives this frame so it can hide it and later show it again.
     */
    private void openCalendar() {
        try {
            int row = routeTable.getSelectedRow();
            if (row < 0) {
                return;
            }
            RutaVisita v = (RutaVisita) routeModel.getRow(row);
            MainFrame.openFrame(new CalendarEditor(v, this), "sales->delivery route->calendar", true);
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Replaces all rows with the calendars of AppContext.current.company; called only from init.
     */
    private void loadRoutes() throws AppException {
        routeModel.setRows(RutaVisita.findByCompany(AppContext.current.company));
        routeTable.tableChanged(new TableModelEvent(routeModel));
    }
    private ActionButton2 duplicateButton;
    private JToolBar primaryToolBar;
    private ActionButton createButton;
    private JToolBar.Separator createSeparator;
    private JToolBar.Separator duplicateSeparator;
    private ActionButton editButton;
    private JScrollPane routeScroll;
    private CashCutTable routeTable;
    private ActionButton2 removeButton;
    private JToolBar secondaryToolBar;
}
