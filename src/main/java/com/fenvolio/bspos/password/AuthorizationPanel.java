/*
 * Shows the pending authorization records in a table and lets the user approve or reject the
 * selected one. Construction builds the widgets, attaches an AuthorizationTableModel, passes the
 * components to Basic.translateComponents and loads the pending list. The update button reloads
 * that list. Approve and reject follow the same steps: read the record at the selected row,
 * resolve it through AppContext.current.authorizations, drop the row from the model and notify the
 * table. An AppException from loading or resolving is shown in a dialog over the root pane.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Autorizacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;

public class AuthorizationPanel extends FormFrame
{

    public AuthorizationPanel()
    {
        initialize();
    }

    private void initialize()
    {
        createComponents();
        // The model can only be attached here, after createComponents has created the table.
        // applyColumns runs after setModel so the column settings land on the table that now uses
        // this model.
        authorizationModel = new AuthorizationTableModel();
        table.setModel(authorizationModel);
        authorizationModel.applyColumns(table);
        // Runs after createComponents, so every component it receives already exists and carries
        // its caption text.
        Basic.translateComponents(getComponents());
        pack();
        // Loading comes last, once the model is attached to the table, so the first fetch shows up
        // in the visible table.
        reloadAuthorizations();
    }

    private void createComponents()
    {
        toolBar = new JToolBar();
        authorizeButton = new ActionButton();
        separator = new JToolBar.Separator();
        rejectButton = new ActionButton();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        updateButton = new ActionButton2();
        toolBar.setRollover(true);
        authorizeButton.setText("authorize");
        authorizeButton.setFocusable(false);
        // Swing constants 0 (CENTER) and 3 (BOTTOM) place the caption centred below any icon. The
        // reject button uses the same values.
        authorizeButton.setHorizontalTextPosition(0);
        authorizeButton.setVerticalTextPosition(3);
        authorizeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                authorize(e);
            }

        }
);
        toolBar.add(authorizeButton);
        toolBar.add(separator);
        rejectButton.setFocusable(false);
        rejectButton.setHorizontalTextPosition(0);
        rejectButton.setText("reject");
        rejectButton.setVerticalTextPosition(3);
        rejectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                reject(e);
            }

        }
);
        toolBar.add(rejectButton);
        scrollPane.setViewportView(table);
        updateButton.setText("update");
        updateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                update(e);
            }

        }
);
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // GroupLayout sizes -2, -1 and 32767 are PREFERRED_SIZE, DEFAULT_SIZE and Short.MAX_VALUE.
        // A stretchable gap pushes the toolbar to the right of the update button, and the scroll
        // pane spans the full width below them.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(updateButton, -2, -1, -2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(toolBar, -2, -1, -2)).addComponent(scrollPane, -1, 791, 32767)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER).addComponent(toolBar, -2, 35, -2).addComponent(updateButton, -2, -1, -2)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane).addContainerGap()));
        pack();
    }

    private void reject(ActionEvent e)
    {
        // getSelectedRow gives -1 when nothing is selected, and then the action does nothing.
        int row = table.getSelectedRow();
        if(row < 0)
            return;
        try
        {
            Autorizacion auth = (Autorizacion)authorizationModel.getItem(row);
            // false marks the record with this id as rejected. The row is removed only after this
            // call returns, so if it throws, the record stays listed.
            AppContext.current.authorizations.resolve(false, auth.getId());
            authorizationModel.removeItem(row);
            // A TableModelEvent built from only its source means all rows may have changed, so the
            // whole table is redrawn.
            table.tableChanged(new TableModelEvent(authorizationModel));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void authorize(ActionEvent e)
    {
        int row = table.getSelectedRow();
        if(row < 0)
            return;
        try
        {
            Autorizacion auth = (Autorizacion)authorizationModel.getItem(row);
            // true approves the record. As in reject, the row is dropped only after the call
            // returns without an exception.
            AppContext.current.authorizations.resolve(true, auth.getId());
            authorizationModel.removeItem(row);
            table.tableChanged(new TableModelEvent(authorizationModel));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void update(ActionEvent e)
    {
        reloadAuthorizations();
    }

    private void reloadAuthorizations()
    {
        try
        {
            // The fetched list replaces the model's items rather than adding to them, so repeated
            // updates do not duplicate rows.
            List auths = Autorizacion.listPending();
            authorizationModel.setItems(auths);
            table.tableChanged(new TableModelEvent(authorizationModel));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private AuthorizationTableModel authorizationModel;
    private ActionButton authorizeButton;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private JToolBar.Separator separator;
    private JToolBar toolBar;
    private ActionButton rejectButton;
    private ActionButton2 updateButton;
}
