/*
 * A form listing deliveries that reloads from the database on open and every 30 seconds from a
 * daemon thread. It serves as the FilterDataSource for its QueryPanel. getFilters describes a date
 * range from the picker, the current AppContext branch and the delivered check box, while onApply
 * reloads rows with the condition the picker returns. A double click on a row opens
 * DeliveryDetailDialog. The toolbar button marks the selected delivery delivered through
 * DeliveryService and then reloads. The running flag is shared between the refresh thread and
 * stopRefresh.
 */
package com.fenvolio.bspos.delivery2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.persist.Entrega;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.service.DeliveryService;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * Interface de usuario para lista de entregas
 */
public class DeliveryListPanel extends FormFrame implements FilterDataSource, Runnable
{

    /**
     * Crea el formulario
     */
    public DeliveryListPanel()
    {
        // initComponents already performs one load through onApply before the refresh thread
        // starts.
        initComponents();
        // The flag is set before the thread starts so that its loop is entered; stopRefresh clears
        // it.
        running = true;
        Thread refresher = new Thread(this, "delivery refresh");
        // As a daemon, the refresh thread does not keep the JVM running after the application's
        // other threads end.
        refresher.setDaemon(true);
        refresher.start();
    }

    /**
     * Inicializa el formulario y carga la lista.
     */
    private void initComponents()
    {
        createComponents();
        tableModel = new DeliveryTableModel();
        this.table.setModel(tableModel);
        tableModel.applyColumns(table);
        
        // boton para fecha
        dateRangePicker.setDataSource(this);        
        
        // propaga el ajuste de etiquetas
        Basic.adjustLabels(this.getComponents());
        // Single clicks only select a row. The handler acts on the second click, using the
        // selection made by the first.
        this.table.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) 
            {
                if(evt.getClickCount() < 2) return;
                showDetail();
            }
        });
        // Loads rows before pack so that the initial size reflects a populated table.
        onApply();
        pack();
    }              

    private void createComponents()
    {
        dateRangePicker = new QueryPanel();
        deliverCheckBox = new CheckBox();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        toolBar = new JToolBar();
        deliveredButton = new ActionButton();
        conditionField = new TextLabel();

        deliverCheckBox.setText("delivered");

        scrollPane.setViewportView(table);

        toolBar.setRollover(true);

        // Not focusable, so clicking the button leaves keyboard focus where it was.
        deliveredButton.setFocusable(false);
        deliveredButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deliveredButton.setText("delivered");
        deliveredButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deliveredButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                markDelivered(evt);
            }
        });
        toolBar.add(deliveredButton);

        conditionField.setText("condition");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the date picker, the check box and the toolbar. A gap of at least 139
        // pushes the toolbar to the right, the table fills the width below, and conditionField has
        // a preferred width of 500.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateRangePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(deliverCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 139, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(conditionField, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The top row is center-aligned with the toolbar fixed at height 35. The scroll pane
        // starts at a preferred height of 361 and takes any extra height, and conditionField sits
        // at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deliverCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateRangePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    // marca como entregada la entrega seleccionada
    private void markDelivered(ActionEvent evt) {
        try
        {
            // getSelectedRow returns -1 when nothing is selected, which triggers the prompt below.
            int row = this.table.getSelectedRow();
            if(row < 0)
            {
                JOptionPane.showMessageDialog(this.rootPane,Message.bundle.get("select row"));
                return;
            }
            Entrega entrega = (Entrega) tableModel.getRow(row);
            // A delivery already marked delivered gets a message, and the service is not called.
            if( entrega.isDelivered() )
               { JOptionPane.showMessageDialog(this.rootPane,Message.bundle.get("is already delivered")); return; }
            // After the service call, the list is reloaded so the row shows its new state. An
            // AppException from the service is shown in a dialog, while onApply handles its own
            // errors.
            DeliveryService.markDelivered(entrega);
            this.onApply();
        } catch (AppException ex)
        {
            ExMessage.show(this.rootPane,ex);
        }
        
    }

   
    /**
     * Recarga la lista filtrada
     */
    @Override
    public void onApply()
    {
        try {
        // When the refresh thread triggers this, it runs on the Swing event thread through
        // invokeLater. A failing load shows an error dialog on each refresh, every 30 seconds.
        tableModel.setRows(Entrega.findByCondition(dateRangePicker.getCondition()));
        table.tableChanged(new TableModelEvent(tableModel));
        } catch (AppException ex) {
            ExMessage.show(this.rootPane,ex);
        }
    }

    /**
     * Regresa una lista de los campos por donde se puede filtrar
     * @return 
     */
    @Override
    public List<FilterField> getFields()
    {
        // No selectable filter fields are offered, so the list is always empty.
        return new ArrayList<>();
    }

    /**
     * Regresa una lista de los posibles valores para un campo dado
     * @param column
     * @return 
     */
    @Override
    public List<ComboItem> getValues(int column)
    {
        // Every column, with no exception, yields an empty list of values.
        switch (column)
        {
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Regresa una lista de los filtros
     * @return 
     */
    @Override
    public List<FilterCondition> getFilters()
    {
        // Builds three conditions. The first is fecha between the picker's start and end dates,
        // labelled as dd/MM/yyyy. The second is sucursal_entrega_id equal to the current branch
        // id. The third is entregado equal to the check box state, labelled yes or no from the
        // Inside bundle.
        List<FilterCondition> list = new ArrayList<>();
        list.add(new FilterCondition(
                new FilterField(false, Date.class, "fecha", Basic.bundle.get("date")),
                "between",
                new ComboItem(dateRangePicker.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePicker.getStartDate())),
                new ComboItem(dateRangePicker.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(dateRangePicker.getEndDate()))
                
        ));
        
        list.add(new FilterCondition(new FilterField(false, Integer.class,"sucursal_entrega_id", Basic.bundle.get("branch")),
                "=",
                new ComboItem(AppContext.current.branch.getId(),AppContext.current.branch.getName()))
        );
        
        list.add(new FilterCondition(new FilterField(false, Boolean.class,"entregado", Basic.bundle.get("deliver")), 
                "=",
                new ComboItem(this.deliverCheckBox.isSelected(), deliverCheckBox.isSelected() ? Inside.bundle.get("yes") : Inside.bundle.get("no")))
        );
        
           
        return list;
    }

    /**
     * Regresa cuadros de dialogo para modificar una condicion
     * @param column
     * @return 
     */
    @Override
    public CellInfo getOptionPanel(int column)
    {
        // No option panel is provided for any column.
        return null;
    }

    /**
     * Regresa la etiqueta para la presentacion de los filtros
     * @return 
     */
    @Override
    public TextLabel getLabel()
    {
        // The filter text is presented in conditionField at the bottom of the form.
        return this.conditionField;
    }

    /**
     * Muestra los detalles de una entrega
     */
    private void showDetail()
    {
        // Reached only from a double click, so it uses the row selected by that click.
        int i = this.table.getSelectedRow();
        Entrega m = (Entrega) tableModel.getRow(i);
        DeliveryDetailDialog dlg = new DeliveryDetailDialog(m);
        dlg.setVisible(true);
    }

    @Override
    protected void stopRefresh()
    {
       // The refresh loop checks the flag only at its top, so the thread ends after its current
       // 30-second sleep without being interrupted.
       running = false;
    }
    // modelo de la tabla de entregas
    private DeliveryTableModel tableModel;
    private boolean running;
    private TextLabel conditionField;
    private CheckBox deliverCheckBox;
    private ActionButton deliveredButton;
    private CashCutTable table;
    private JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
    private QueryPanel dateRangePicker;

    @Override
    public void run()
    {
        while(running)
        {
            try
            {
                // invokeLater runs onApply on the Swing event thread. The first pass reloads
                // immediately, repeating the load already done in initComponents.
                javax.swing.SwingUtilities.invokeLater(this::onApply);
                Thread.sleep(30000);
                                                
            } catch (InterruptedException ex)
            {
                // An interruption is only logged and the loop keeps going; only clearing running
                // ends it.
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }
}
