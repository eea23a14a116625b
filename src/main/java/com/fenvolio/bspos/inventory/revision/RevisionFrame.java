/*
 * Shows the current branch's inventory revisions in a table and lets the user start, remove and
 * open them. Each of the four creation buttons fetches the warehouse from DocumentNumber and asks
 * a RevisionServiceImpl to create a revision: by chosen locations, by chosen categories, partial
 * or global. The new revision is then appended as a row. Removing hands the selected revision to a
 * service and puts the service's revision back into its row. Double-clicking opens the revision in
 * an InventoryRevisionWindow and hides this frame. That window is given this frame, whose
 * package-private addRevision and updateRevision change the list without reloading it.
 */
package com.fenvolio.bspos.inventory.revision;

import com.fenvolio.bspos.inventory.DocumentNumber;
import com.fenvolio.bspos.category.CategorySelectionDialog;
import com.fenvolio.bspos.location.LocationSearchDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.service.RevisionService;
import com.fenvolio.propsbs.service.RevisionServiceImpl;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.InventarioRevision;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ToolButton;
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
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

import com.fenvolio.common.error.AppException;

/**
 * Lists the inventory revisions and lets the user create, remove and open them.
 */
public class RevisionFrame extends FormFrame {
    
    /**
     * Created in createComponents, so initialize must call that before setting the model.
     */
    private CashCutTable revisionTable;
    /**
     * Holds InventarioRevision rows; filled once from the database in loadRevisions, then changed
     * row by row.
     */
    private RevisionTableModel revisionTableModel;
    
    /**
     * Creates new form RevisionFrame
     */
    public RevisionFrame() {        
        initialize();
    }
    
    private void initialize() {
        // Components must exist before the model is attached and before their texts are
        // translated.
        createComponents();
        revisionTableModel = new RevisionTableModel();
        
        //before TableModel was loaded, columns width are set
        revisionTable.setModel(revisionTableModel);
        // Widths are applied after setModel and before loadRevisions fills any rows.
        revisionTableModel.applyColumnWidths(revisionTable);

        // The button texts set in createComponents are plain keys that pass through
        // Basic.translateComponents here, before pack sizes the window.
        Basic.translateComponents(this.getComponents());
        pack();
        revisionTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects; a double click opens the selected row.
                if(e.getClickCount() < 2) return;
                openRevision();
            }
            
        });
        
        // Loaded last, once the table and its mouse listener are in place.
        loadRevisions();
    }

    /**
     * Builds the toolbars, buttons and table and lays them out. The remove toolbar sits on the
     * left and the creation toolbar on the right, with a stretching gap between them; both are 35
     * pixels high. The scrolling table sits below and takes the remaining space.
     */
    private void createComponents() {

        toolBar = new JToolBar();
        locationButton = new ActionButton();
        locationSeparator = new JToolBar.Separator();
        categoryButton = new ActionButton();
        categorySeparator = new JToolBar.Separator();
        partialButton = new ActionButton();
        partialSeparator = new JToolBar.Separator();
        globalButton = new ActionButton();
        removeToolBar = new JToolBar();
        removeButton = new ToolButton();
        scrollPane = new JScrollPane();
        revisionTable = new CashCutTable();

        toolBar.setRollover(true);

        locationButton.setFocusable(false);
        locationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // Texts here are keys, not display text; see initialize.
        locationButton.setText("location");
        locationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        locationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addLocationItems(evt);
            }
        });
        toolBar.add(locationButton);
        toolBar.add(locationSeparator);

        categoryButton.setFocusable(false);
        categoryButton.setHorizontalTextPosition(SwingConstants.CENTER);
        categoryButton.setText("category");
        categoryButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        categoryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addCategoryItems(evt);
            }
        });
        toolBar.add(categoryButton);
        toolBar.add(categorySeparator);

        partialButton.setFocusable(false);
        partialButton.setHorizontalTextPosition(SwingConstants.CENTER);
        partialButton.setText("partial");
        partialButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        partialButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addPartialItems(evt);
            }
        });
        toolBar.add(partialButton);
        toolBar.add(partialSeparator);

        globalButton.setFocusable(false);
        globalButton.setHorizontalTextPosition(SwingConstants.CENTER);
        globalButton.setText("global");
        globalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        globalButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addGlobalItems(evt);
            }
        });
        toolBar.add(globalButton);

        removeToolBar.setRollover(true);

        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setText("remove");
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeRevision(evt);
            }
        });
        removeToolBar.add(removeButton);

        scrollPane.setViewportView(revisionTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 649, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(removeToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(removeToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * With nothing selected, getSelectedRow returns -1 and nothing happens.
     */
    private void removeRevision(ActionEvent evt) {
        int row = revisionTable.getSelectedRow();
        if(row < 0) return;
        try {
            InventarioRevision rev = (InventarioRevision) 
                    revisionTableModel.getRow(row);
            // This service is built around the existing revision, unlike the creation handlers,
            // which build one from the context alone.
            RevisionService ru = new RevisionServiceImpl(rev,
                    AppContext.current);
            ru.remove();
            // The row is not dropped: it is replaced with the service's revision, so the list
            // shows whatever state remove left it in.
            revisionTableModel.updateRow(ru.getRevision());
            // Tells the table that the whole model changed, so it redraws every row.
            revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            // If remove throws, updateRow is never reached and the row stays as it was.
            ExMessage.showError(rootPane, ex);
        }
        
    }

    private void addLocationItems(ActionEvent evt) {
        try {
            //get location
            Almacen location = DocumentNumber.getWarehouse();
            LocationSearchDialog lsd = new LocationSearchDialog();
            lsd.setVisible(true);
            // Cancelling the dialog, or accepting it with no location chosen, creates no revision.
            if(!lsd.isAccepted()) return;
            if(lsd.getSelectedLocations().isEmpty()) return;
            // A service with no revision yet: createByLocations builds one for the chosen
            // locations in the warehouse, and getRevision returns it for the new row.
            RevisionService ru = new RevisionServiceImpl(AppContext.current);
            ru.createByLocations(lsd.getSelectedLocations(), location);
            revisionTableModel.addRow(ru.getRevision());
            revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    private void addCategoryItems(ActionEvent evt) {
        try {
            //get location
            Almacen location = DocumentNumber.getWarehouse();
            CategorySelectionDialog csd = new CategorySelectionDialog();
            csd.setVisible(true);
            if(!csd.isAccepted()) return;
            // Same guard as for locations: cancelling or an empty category list creates nothing.
            if(csd.getSelectedCategories().isEmpty()) return;
            RevisionService ru = new RevisionServiceImpl(AppContext.current);
            ru.createByCategories(csd.getSelectedCategories(), location);
            revisionTableModel.addRow(ru.getRevision());
            revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    private void addPartialItems(ActionEvent evt) {
        try {
            //get location
            Almacen location = DocumentNumber.getWarehouse();
            RevisionService ru = new RevisionServiceImpl(AppContext.current);
            // Partial and global revisions need no selection; the service works from the warehouse
            // alone.
            ru.createPartial(location);
            revisionTableModel.addRow(ru.getRevision());
            revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    private void addGlobalItems(ActionEvent evt) {
        try {
            //get location
            Almacen location = DocumentNumber.getWarehouse();
            RevisionService ru = new RevisionServiceImpl(AppContext.current);
            // Global differs from partial only in calling createGlobal; the new revision is
            // appended, not reloaded with the rest.
            ru.createGlobal(location);
            revisionTableModel.addRow(ru.getRevision());
            revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }
    
    private void loadRevisions() {
        try {
            // Replaces all rows with every revision of the current branch. If findByBranch throws,
            // setRows is skipped, the table keeps its rows and the error is shown.
            revisionTableModel.setRows(InventarioRevision.
                    findByBranch(AppContext.current.branch));
            revisionTable.tableChanged(new TableModelEvent(revisionTableModel));
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }
    
    /**
     * Package-private entry point for classes in this package; it appends a revision and redraws
     * without querying the database.
     */
    void addRevision(InventarioRevision revision) {
        revisionTableModel.addRow(revision);
        revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
    }
    
    private void openRevision() {
        try {
            int row = revisionTable.getSelectedRow();
            InventarioRevision rev = (InventarioRevision) 
                    revisionTableModel.getRow(row);
            // An active revision may already be open elsewhere, so the user must confirm;
            // answering No or closing the dialog leaves it closed.
            if(rev.getStatus().equals("active")) {
                if(JOptionPane.showConfirmDialog(rootPane, 
                        Message.bundle
                        .translate("if you are sure that nobody has it open it is safe to open it"),
                        Message.bundle
                        .translate("active revision"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The window receives this frame, so it can reach the package-private refresh methods
            // here.
            InventoryRevisionWindow frame = 
                    new InventoryRevisionWindow(rev, this);
            MainFrame.openFrame(frame, "inventory->existence->revision");
            // This frame is hidden rather than closed, so its rows stay in memory.
            this.setVisible(false);
        } catch (AppException ex) {
            ExMessage.showError(rootPane, ex);
        }
    }

    /**
     * Replaces the revision's row through updateRow and redraws; nothing is read from the
     * database.
     */
    void updateRevision(InventarioRevision selectedRevision) {
        revisionTableModel.updateRow(selectedRevision);
        revisionTable.tableChanged(new  TableModelEvent(revisionTableModel));
    }
    
    /**
     * Components built in createComponents; all are null until it runs.
     */
    private ActionButton categoryButton;
    private ActionButton globalButton;
    private JScrollPane scrollPane;
    private JToolBar.Separator partialSeparator;
    private JToolBar.Separator categorySeparator;
    private JToolBar.Separator locationSeparator;
    private JToolBar toolBar;
    private JToolBar removeToolBar;
    private ActionButton locationButton;
    private ActionButton partialButton;
    private ToolButton removeButton;
}
