/*
 * Lists offer periods in a table that a filter panel narrows by status, and lets the user create,
 * cancel, expire or open one. The constructor builds the Swing components, installs an
 * OffersTableModel, registers this frame with the filter panel as its FilterDataSource and loads
 * the first rows through onApply. Each action that changes data (a saved new period, a cancel, an
 * expire) ends in onApply. onApply queries Ofertas.findByFilter with the panel's current filter
 * and replaces all model rows, so the table is rebuilt from the query rather than patched locally.
 * updateOffer, the package-level entry point, replaces a single row instead.
 */
package com.fenvolio.bspos.offers;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.service.OfferService;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ConditionLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class OffersFrame extends FormFrame implements FilterDataSource
{

    /**
     * @see BaseTableModel
     */
    private OffersTableModel offersModel;
    
    /**
     * Botón para cancelar una oferta
     * @see ActionButton2 
     */
    private ActionButton2 cancelButton;
    
    /**
     * Returned by getLabel as part of FilterDataSource; the layout puts it under the table at a
     * fixed width of 550.
     */
    private ConditionLabel conditionPanel;
    
    /**
     * Panel que muestra los registros de las ofertas en una tabla.
     * @see CashCutTable
     */
    private CashCutTable offersTable;
    
    /**
     * Botón para marcar una oferta como vencida
     * @see ActionButton2
     */
    private ActionButton2 expiredButton;
    
    private JScrollPane scrollPane;
    
    /**
     * Separador visual
     * @see Separator
     */
    private JToolBar.Separator separator;
    
    /**
     * Holds only newButton; the layout pushes this toolbar to the right edge, opposite
     * actionToolbar.
     */
    private JToolBar newToolbar;
    
    /**
     * Panel de administración de las ofertas.
     * @see JToolBar
     */
    private JToolBar actionToolbar;
    
    /**
     * Opens NewOfferPeriodDialog through onNewClicked.
     */
    private ActionButton newButton;
    
    /**
     * Builds the filter that onApply passes to Ofertas.findByFilter; it is attached to this frame
     * in initialize.
     */
    private QueryPanel filterPanel;
    
    /**
     * @throws AppException
     */
    public OffersFrame() throws AppException
    {
        super();
        initialize();
    }
    
    /**
     * Order matters here. Components must exist before the model is set on offersTable, and
     * columns are configured only after setModel. onApply runs last, so the first query sees an
     * installed model and an attached filter panel.
     */
    private void initialize() throws AppException
    {
        createComponents();
        offersModel=new OffersTableModel();
        offersTable.setModel(offersModel);
        offersModel.configureColumns(offersTable);
        filterPanel.attach(this);
        // Runs after all components are created and added, so every child of the frame reaches
        // Basic.translateComponents.
        Basic.translateComponents(getComponents());
        pack();
        // Only double-clicks act; see onTableClicked.
        offersTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                onTableClicked(e);
            }
        });
        // Loads the initial rows; a query failure is shown in a message instead of stopping
        // construction.
        onApply();
    }
    /**
     * Creates every child component, wires each button to its handler and lays them out with
     * GroupLayout.
     */
    private void createComponents()
    {
        newToolbar = new JToolBar();
        newButton = new ActionButton();
        actionToolbar = new JToolBar();
        cancelButton = new ActionButton2();
        separator = new JToolBar.Separator();
        expiredButton = new ActionButton2();
        scrollPane = new JScrollPane();
        offersTable = new CashCutTable();
        filterPanel = new QueryPanel();
        conditionPanel = new ConditionLabel();

        newToolbar.setRollover(true);

        newButton.setText("new");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onNewClicked(e);
            }
        });
        newToolbar.add(newButton);

        actionToolbar.setRollover(true);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onCancelClicked(e);
            }
        });
        actionToolbar.add(cancelButton);
        actionToolbar.add(separator);

        expiredButton.setText("expired");
        expiredButton.setFocusable(false);
        expiredButton.setHorizontalTextPosition(SwingConstants.CENTER);
        expiredButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        expiredButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onExpiredClicked(e);
            }
        });
        actionToolbar.add(expiredButton);

        scrollPane.setViewportView(offersTable);
        
        conditionPanel.setText("condition");

        // Horizontally, actionToolbar sits at the left and newToolbar is pushed right by an
        // expanding gap, while the scroll pane stretches to full width (default 687). Vertically,
        // the toolbars (35 high) come first, then filterPanel, then the table taking all spare
        // height (default 380), then conditionPanel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 687, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(actionToolbar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(newToolbar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(actionToolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(newToolbar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(conditionPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }
    /**
     * isSaved is read as soon as setVisible returns, and only a reported save triggers a reload;
     * closing the dialog without saving leaves the table as it was.
     */
    private void onNewClicked(ActionEvent e)
    {
        NewOfferPeriodDialog dialog=new NewOfferPeriodDialog();
        dialog.setVisible(true);
        if(dialog.isSaved())
        {
            onApply();
        }
    }
    /**
     * Cancels the selected offer through OfferService after two guards. A row must be selected
     * (getSelectedRow gives -1 when none is), and the offer's status must equal "active" exactly.
     * Either failure only shows a translated message.
     */
    private void onCancelClicked(ActionEvent e)
    {
        int selectedRow=offersTable.getSelectedRow();
        if(selectedRow<0) {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("select document"));
            return;
        }
        try
        {
            com.fenvolio.propsbs.persist.Ofertas periodo=(com.fenvolio.propsbs.persist.Ofertas)offersModel.getRow(selectedRow);
            if(!periodo.getStatus().equals("active")) {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("the document is not active"));
                return;
            }
            OfferService onfr=new OfferService(periodo);
            onfr.cancel();
            // Reloads with the current filter so the new status shows; under a status = active
            // filter, the offer drops out of the table.
            onApply();
        }
        catch(AppException e2)
        {
            // Errors from the row lookup, the cancel or the reload are shown to the user instead
            // of propagating.
            ExMessage.show(rootPane, e2);
        }
    }
    /**
     * Same guards and flow as onCancelClicked, but it calls OfferService.expire instead of cancel.
     */
    private void onExpiredClicked(ActionEvent e)
    {
        int selectedRow=offersTable.getSelectedRow();
        if(selectedRow<0)
        {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("select document"));
            return;
        }
        try
        {
            com.fenvolio.propsbs.persist.Ofertas periodo=(com.fenvolio.propsbs.persist.Ofertas)offersModel.getRow(selectedRow);
            if(! periodo.getStatus().equals("active"))
            {
                JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("the document is not active"));
                return;
            }
            OfferService onfr=new OfferService(periodo);
            onfr.expire();
            onApply();
        }
        catch(AppException e2)
        {
            ExMessage.show(rootPane, e2);
        }
    }
    /**
     * A single click only selects. A click count above 1 builds an OfferPeriodEditDialog for the
     * selected row, passing this frame, and hands the dialog to MainFrame.openFrame.
     */
    private void onTableClicked(MouseEvent e)
    {
        if(e.getClickCount()<=1)
        {
            return;
        }
        try
        {
            int index=offersTable.getSelectedRow();
            OfferPeriodEditDialog dialog=new OfferPeriodEditDialog((com.fenvolio.propsbs.persist.Ofertas)offersModel.getRow(index), this);
            MainFrame.openFrame(dialog,"inventory->price->offers per period",true);
        }
        catch(AppException e2)
        {
            ExMessage.show(rootPane, e2);
        }
    }
    /**
     * Package-private so classes in this package can hand back an offer. It passes the offer to
     * offersModel.updateRow, then fires a TableModelEvent for the whole model so the table
     * redraws.
     */
    void updateOffer(com.fenvolio.propsbs.persist.Ofertas offer)
    {
        offersModel.updateRow( offer );
        offersTable.tableChanged(new TableModelEvent(offersModel) );
    }
    /**
     * Delegates to updateOffer and does nothing else.
     */
    void setOffer(com.fenvolio.propsbs.persist.Ofertas offer)
    {
        updateOffer(offer);
    }
    /**
     * Runs the query for the panel's current filter and replaces every model row. It is called at
     * construction and after each saved create, each cancel and each expire.
     */
    @Override
    public void onApply()
    {
        try
        {
            offersModel.setRows(com.fenvolio.propsbs.persist.Ofertas.findByFilter(filterPanel.buildFilter()));
            // A TableModelEvent built from the model alone means all data changed, so the table
            // re-reads the row count and every cell.
            offersTable.tableChanged( new TableModelEvent(offersModel) );
        }
        catch(AppException e2)
        {
            ExMessage.show(rootPane, e2);
        }
    }
    /**
     * Offers a single filterable field: the String column "estatus", labelled with the translated
     * "status". Its position 0 is the index that getValues answers for.
     */
    @Override
    public List<FilterField> getFields()
    {
        List<FilterField> list=new ArrayList<FilterField>();
        list.add( new FilterField(String.class, "estatus",Basic.INSTANCE.translate("status")) );
        return list;
    }
    /**
     * For field index 0 it returns the three status values. Each pairs a raw key, such as "active"
     * (the value the handlers test getStatus against), with its Inside translation. Any other
     * index gets an empty list.
     */
    @Override
    public List<ComboItem> getValues(int index)
    {
        switch(index)
        {
        case 0: return Arrays.asList(new ComboItem[] {
                new ComboItem("active",Inside.INSTANCE.translate("active")),
                new ComboItem("canceled",Inside.INSTANCE.translate("canceled")),
                new ComboItem("expired",Inside.INSTANCE.translate("expired"))
        });
        default: return new ArrayList<ComboItem>();
        }
    }
    /**
     * Supplies one preset condition, estatus = "active", built from the same field and value that
     * getFields and getValues describe.
     */
    @Override
    public List<FilterCondition> getFilters()
    {
        List<FilterCondition> lista=new ArrayList<FilterCondition>();
        lista.add( new FilterCondition(new FilterField(String.class,"estatus",Basic.INSTANCE.translate("status")),"=",new ComboItem("active",Inside.INSTANCE.translate("active"))) );
        return lista;
    }
    /**
     * No field has an option panel; every index yields null.
     */
    @Override
    public CellInfo getOptionPanel(int index)
    {
        return null;
    }
    /**
     * Gives the filter side the label that shows conditions under the table.
     */
    @Override
    public ConditionLabel getLabel()
    {
        return conditionPanel;
    }
    
}
