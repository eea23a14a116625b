/*
 * Lets the user pick a user group and tick which programs and authorization entries that group may
 * use. The static helpers give each Programa a translated description and sort the list by it;
 * ProgramPermissionPanel also calls the first helper. Initialization fills the combo and loads the
 * ordinary programs, then the authorization entries, then binds the model to the selected group.
 * Changing the combo reloads the chosen group and redraws the table. Checkbox edits are written by
 * GroupProgramTableModel.
 */
package com.fenvolio.bspos.password;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.main.MainFrame;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class GroupProgramPanel extends FormFrame
{

    /**
     * Changes each element's description and sorts the given list in place, returning that same
     * list. When translatePath throws, the error is logged and the raw name is used, so each
     * element still has a description before sorting.
     */
    public static List loadAndSortPrograms(List programs)
    {
        for(Programa pro : (List<Programa>)programs)
        {
            try
            {
                pro.setDescription(MainFrame.translatePath(pro.getName()));
            }
            catch(Exception ex)
            {
                // fall back to the untranslated name
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                pro.setDescription(pro.getName());
            }
        }

        // String.compareTo is case-sensitive and compares code points. "Zeta" therefore sorts
        // before "alpha", because 'Z' (90) is lower than 'a' (97).
        Collections.sort(programs, new Comparator() {

            public int compareByName(Programa a, Programa b)
            {
                return a.getDescription().compareTo(b.getDescription());
            }

            public int compare(Object o, Object o1)
            {
                return compareByName((Programa)o, (Programa)o1);
            }

        }
);
        return programs;
    }

    /**
     * Performs the same translation and in-place sort as loadAndSortPrograms. initialize applies
     * it to the authorization list.
     */
    public static List loadAndSortProgramsAlt(List programs)
    {
        for(Programa pro : (List<Programa>)programs)
        {
            try
            {
                pro.setDescription(MainFrame.translatePath(pro.getName()));
            }
            catch(Exception ex)
            {
                // fall back to the untranslated name
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                pro.setDescription(pro.getName());
            }
        }

        Collections.sort(programs, new Comparator() {

            public int compareByName(Programa a, Programa b)
            {
                return a.getDescription().compareTo(b.getDescription());
            }

            public int compare(Object o, Object o1)
            {
                return compareByName((Programa)o, (Programa)o1);
            }

        }
);
        return programs;
    }

    public GroupProgramPanel()
        throws AppException
    {
        initialize();
    }

    private void initialize()
    {
        createComponents();
        groupProgramModel = new GroupProgramTableModel();
        table.setModel(groupProgramModel);
        groupProgramModel.applyColumns(table);
        Basic.translateComponents(getComponents());
        pack();
        try
        {
            // A group whose name is exactly "ADMINISTRADOR" (case-sensitive) is never added to the
            // combo, so it cannot be edited here.
            List users = GrupoDeUsuario.listAll();
            for(GrupoDeUsuario user : (List<GrupoDeUsuario>)users)
            {
                if(!user.getName().equals("ADMINISTRADOR"))
                    groupCombo.addItem(user);
            }

            // The count includes the excluded administrator group. With groups ADMINISTRADOR and
            // CAJA, the size is 2 and loading continues. With only ADMINISTRADOR, the size is 1
            // and the method returns, leaving both the combo and the table empty.
            if(users.size() <= 1)
                return;
            // Programs are appended first and authorization entries after them. Each block is
            // sorted on its own, so the two are never merged into one alphabetical order.
            List normPrograms = Programa.listPrograms();
            normPrograms = loadAndSortPrograms(normPrograms);
            groupProgramModel.addItems(normPrograms);
            List trafPrograms = Programa.listAuthorizations();
            trafPrograms = loadAndSortProgramsAlt(trafPrograms);
            groupProgramModel.addItems(trafPrograms);
            // The group must be set before the table is redrawn, because the active column reads
            // the group's program collection.
            groupProgramModel.setGroup((GrupoDeUsuario)groupCombo.getSelectedItem());
            table.tableChanged(new TableModelEvent(groupProgramModel));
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
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(scrollPane, -1, 588, 32767).addGroup(layout.createSequentialGroup().addComponent(groupLabel, -2, -1, -2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(groupCombo, -1, -1, 32767))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER).addComponent(groupCombo, -2, -1, -2).addComponent(groupLabel, -2, -1, -2)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, -1, 423, 32767).addContainerGap()));
        pack();
    }

    private void onGroupChanged(ItemEvent e)
    {
        // 1 is ItemEvent.SELECTED. The deselection event for the previous item is ignored, so each
        // switch of group reloads only once.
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
        // The model reads the object returned by reload, not the instance held by the combo.
        grupo = GrupoDeUsuario.reload(grupo);
        groupProgramModel.setGroup(grupo);
        table.tableChanged(new TableModelEvent(groupProgramModel));
    }

    private GroupProgramTableModel groupProgramModel;
    private ComboBox groupCombo;
    private JScrollPane scrollPane;
    private CashCutTable table;
    private CaptionLabel2 groupLabel;
}
