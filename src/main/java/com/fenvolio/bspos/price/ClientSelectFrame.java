/*
 * Builds a dialog in which clients picked one at a time through a search panel pile up in a table.
 * The dialog registers itself as the panel's listener, so each change in the panel calls
 * notifyChanged, which appends the panel's current client to the model's list unless it is null or
 * already present. A double-click on the first column of a row removes that row.
 * getSelectedClients hands the whole list back to the caller in the same package, and the accept
 * button's only work is to call accept.
 */
package com.fenvolio.bspos.price;

import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * Frame for allowing user to select a client from a list
 */
public class ClientSelectFrame extends BaseDialog implements ClientChangeListener{

    /**
     * Owns the list of clients shown in clientTable; notifyChanged adds to it,
     * removeSelectedClient removes from it, and getSelectedClients returns it.
     */
    private ClientTableModel clientModel;
    private ActionButton acceptButton;
    private ClientPanel searchPanel;
    private CashCutTable clientTable;
    private JScrollPane tableScroll;
    private JToolBar toolBar;

    /**
     * Creates the client selection dialog
     */
    public ClientSelectFrame()  {
        initialize();
    }

    private void initialize() {

        // Must run first, because searchPanel and clientTable stay null until initComponents
        // creates them, and the next steps call methods on both.
        initComponents();
        
        /**
         * Set this frame as an observer in the client search panel
         */
        searchPanel.addListener(this);
        
        // Setting preferred, maximum and minimum to the same 400 by 32 pins the search panel to
        // one size, matching the 400 preferred width the layout gives it.
        searchPanel.setPreferredSize(new Dimension(400, 32));
        searchPanel.setMaximumSize(new Dimension(400, 32));
        searchPanel.setMinimumSize(new Dimension(400, 32));

        clientModel = new ClientTableModel();

        // The model is attached before configureColumns runs, so the table already has this
        // model's columns when they are configured.
        clientTable.setModel(clientModel);
        clientModel.configureColumns(clientTable);

        //Recorre componentes y traduce
        Basic.translateAll(getComponents());
        
        clientTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double-click (a click count of 2 or more) goes on to remove a client; a
                // single click just selects, as usual.
                if (e.getClickCount() < 2) {
                    return;
                }
                removeSelectedClient();
            }

        });

        
        // Packs again now that the model and translated texts are in place, so the dialog is sized
        // to its final contents before it is centred.
        pack();

        // A null parent centres the dialog on the screen.
        setLocationRelativeTo(null);

    }


    private void initComponents() {

        searchPanel = new ClientPanel();
        tableScroll = new JScrollPane();
        clientTable = new CashCutTable();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();

        // Closing the window disposes of the dialog rather than just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        tableScroll.setViewportView(clientTable);

        toolBar.setRollover(true);

        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setText("accept");
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tableScroll)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    private void onAccept(ActionEvent evt) {
        accept();
    }

    @Override
    protected void onClose() {
        // Closing through BaseDialog's hook also disposes of the dialog.
        dispose();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.translator.translate("select client");
    }

    /**
     * Records has changed, update table
     */
    @Override
    public void notifyChanged() {
        // The list obtained here is changed in place and then passed back through setItems.
        List <Cliente> recordset = clientModel.getItems();
        // contains uses Cliente's equals, so choosing a client already in the table adds no
        // duplicate; a null client is never added.
        if (searchPanel.getClient() != null && !recordset.contains(searchPanel.getClient())) {
            recordset.add(searchPanel.getClient());
        }
        clientModel.setItems(recordset);
        // The explicit TableModelEvent makes the table repaint the changed rows.
        clientTable.tableChanged(new TableModelEvent(clientModel));
    }
    
    /**
     * Gets all clients from table model
     */
    List<Cliente> getSelectedClients() {
        return clientModel.getItems();
    }
    
    private void removeSelectedClient() {
        // The selected column matters because only a double-click on the id column, index 0,
        // removes the row; a double-click on the name or email leaves it.
        int columna = clientTable.getSelectedColumn();
        int rw = clientTable.getSelectedRow();
        if(columna == 0){
            clientModel.removeItem(rw);
            clientTable.tableChanged(new TableModelEvent(clientModel));
        }
        
    }

}
