/*
 * Lets the user pick a user group and tick which ordinary programs it holds a permission for, and
 * edit each program's title. Every group is listed, including the administrator group, and only
 * Programa.listPrograms is loaded. That list is sorted with GroupProgramPanel.loadAndSortPrograms.
 * Selecting a group reloads it and binds it to the ProgramPermissionTableModel, whose checkbox and
 * title edits write through ProgramAccess.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.GrupoDeUsuario;
import com.fenvolio.propsbs.persist.Programa;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class ProgramPermissionPanel extends FormFrame
{

    public ProgramPermissionPanel()
        throws AppException
    {
        initialize();
    }

    private void initialize()
    {
        createComponents();
        permissionModel = new ProgramPermissionTableModel();
        table.setModel(permissionModel);
        permissionModel.applyColumns(table);
        Basic.translateComponents(getComponents());
        pack();
        try
        {
            List groups = GrupoDeUsuario.listAll();
            // No group is excluded here, unlike in GroupProgramPanel.
            for(GrupoDeUsuario usuario : (List<GrupoDeUsuario>)groups)
                groupCombo.addItem(usuario);

            // Stops only when there are no groups at all, since there is nothing to bind the model
            // to. With a single group, loading continues.
            if(groups.size() < 1)
                return;
            List programs = Programa.listPrograms();
            programs = GroupProgramPanel.loadAndSortPrograms(programs);
            permissionModel.addItems(programs);
            // The group is set before the table is redrawn, because the active column reads its
            // permission collection.
            permissionModel.setGroup((GrupoDeUsuario)groupCombo.getSelectedItem());
            table.tableChanged(new TableModelEvent(permissionModel));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void createComponents()
    {
        groupLabel = new CaptionLabel2();
        groupCombo = new ComboBox();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        groupLabel.setText("group:");
        groupCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e)
            {
                onGroupChanged(e);
            }

        }
);
        scrollPane.setViewportView(table);
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(scrollPane, -1, 581, 32767).addGroup(layout.createSequentialGroup().addComponent(groupLabel, -2, -1, -2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(groupCombo, -1, -1, 32767))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER).addComponent(groupLabel, -2, -1, -2).addComponent(groupCombo, -2, -1, -2)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, -1, 423, 32767).addContainerGap()));
        pack();
    }

    private void onGroupChanged(ItemEvent e)
    {
        // 1 is ItemEvent.SELECTED. Ignoring the deselection event keeps each switch of group to a
        // single reload.
        if(e.getStateChange() != 1)
            return;
        try
        {
            loadSelectedGroup();
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    private void loadSelectedGroup()
        throws AppException
    {
        GrupoDeUsuario grupo = (GrupoDeUsuario)groupCombo.getSelectedItem();
        // The object returned by reload is what the model reads from here on, not the combo's
        // instance.
        grupo = GrupoDeUsuario.reload(grupo);
        permissionModel.setGroup(grupo);
        table.tableChanged(new TableModelEvent(permissionModel));
    }

    private ProgramPermissionTableModel permissionModel;
    private ComboBox groupCombo;
    private JScrollPane scrollPane;
    private CashCutTable table;
    private CaptionLabel2 groupLabel;
}
