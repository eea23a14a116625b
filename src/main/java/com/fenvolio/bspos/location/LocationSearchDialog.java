/*
 * Dialog for picking one or more locations of the current branch. The table is filled from a name
 * search that runs once on open and again whenever Enter is pressed in the search field. Save
 * marks the dialog accepted and disposes it, after which the caller reads the chosen rows with
 * getSelectedLocations. The table model is shared between search, which replaces its rows, and
 * that selection read, which maps selected row indexes back to them.
 */
package com.fenvolio.bspos.location;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Ubicacion;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

public class LocationSearchDialog extends BaseDialog {
    /**
     * getSelectedLocations reads rows by table index, so the table and this model are treated as
     * sharing one row order.
     */
    private LocationTableModel model;

    public LocationSearchDialog() {
        buildUi();
    }

    private void buildUi(){
        buildComponents();
        model = new LocationTableModel();
        table.setModel(model);
        model.configureColumns(table);
        // Runs after buildComponents so the fixed captions set there are included.
        Basic.translateAll(getComponents());
        pack();
        setLocationRelativeTo(null);
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode()==KeyEvent.VK_ENTER){
                    search();
                }
            }
        });
        // With an empty field the pattern becomes "%%", so the first search lists every location
        // of the branch.
        search();
    }

    private void buildComponents(){
        searchField = new TextField();
        toolBar = new JToolBar();
        btnSave = new ActionButton();
        locationLabel = new CaptionLabel2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        toolBar.setRollover(true);
        btnSave.setFocusable(false);
        btnSave.setHorizontalTextPosition(SwingConstants.CENTER);
        btnSave.setText("save");
        btnSave.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        toolBar.add(btnSave);
        locationLabel.setText("location:");
        scrollPane.setViewportView(table);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: the table spans the full width. Above it, the label, a 193-pixel
        // search field, a stretchable gap of at least 232 and the toolbar sit in one row.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane).addGroup(layout.createSequentialGroup().addComponent(locationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(searchField, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 232, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // Vertical layout: that row is centered on one line with a 35-pixel toolbar, and the table
        // below starts at 316 pixels and grows to fill the rest.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(searchField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(locationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE).addContainerGap()));
        pack();
    }

    private void onSave(ActionEvent evt) {
        // accepted is set before closing so callers can tell a save from a plain window close,
        // which does not set it.
        accepted = true;
        close();
    }

    @Override
    protected void close() {
        dispose();
    }

    public List getSelectedLocations(){
        List list = new ArrayList();
        // Walks every row and keeps those whose index is selected, so the list follows table order
        // rather than click order and is empty when nothing is selected.
        for(int i=0; i<table.getRowCount(); i++){
            if(table.getSelectionModel().isSelectedIndex(i))
                list.add(model.getRow(i));
        }
        return list;
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.get("location selection");
    }

    private void search(){
        try {
            // The typed text is wrapped in % on both sides, so "ab" becomes "%ab%" and matches any
            // name containing it.
            model.setRows(Ubicacion.findByNombreLike("%"+searchField.getText()+"%", AppContext.currentBranch.id));
            // An event without row bounds tells the table that all of its data changed.
            table.tableChanged(new TableModelEvent(model));
        } catch (AppException ex) {
            // On a lookup failure setRows is never reached, so the previous rows stay in the
            // model.
            ExMessage.show(rootPane, ex);
        }
    }

    private CashCutTable table;
    private ActionButton btnSave;
    private CaptionLabel2 locationLabel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private TextField searchField;
}
