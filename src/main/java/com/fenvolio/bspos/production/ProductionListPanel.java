/*
 * Lists the productions of the current branch and lets the user narrow them by type, cancel the
 * selected one, or open it in its editor. init builds the layout, binds a ProductionTableModel to
 * the table, attaches this panel to the filter panel and adds a double-click listener. onApply
 * replaces all rows with a Produccion query scoped to AppContext.current.branch. A cancel runs a
 * ProductionCanceler on the selected row and refreshes that row in place. A double-click opens the
 * manufacturing or conditioning frame, chosen by the production's type string.
 */
package com.fenvolio.bspos.production;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.operation.ProductionCanceler;
import com.fenvolio.propsbs.persist.Produccion;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.TextLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class ProductionListPanel extends FormFrame implements FilterDataSource
{

    /**
     * Owns the rows shown in productionTable. onApply swaps the whole list, while onCancelClicked
     * updates a single row object.
     */
    private ProductionTableModel productionModel;
    private ActionButton cancelButton;
    private CheckBox conditioningCheckBox;
    private CashCutTable productionTable;
    private JScrollPane tableScrollPane;
    private JToolBar toolBar;
    private CheckBox manufacturingCheckBox;
    /**
     * Receives this panel through attach in init.
     */
    private QueryPanel filterPanel;

    public ProductionListPanel()
    {
        init();
    }

    private void init()
    {
        buildLayout();
        // Created after buildLayout because productionTable must exist. configureColumns then runs
        // on the table only after the model is set.
        productionModel = new ProductionTableModel();
        productionTable.setModel(productionModel);
        productionModel.configureColumns(productionTable);
        // Passes this panel, as a FilterDataSource, to the query panel.
        filterPanel.attach(this);
        Basic.translateComponents(getComponents());
        pack();
        // The double-click handler is attached last, once the table and model are in place.
        productionTable.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                onTableMouseClicked(e);
            }
        });
    }

    private void buildLayout()
    {

        toolBar = new JToolBar();
        cancelButton = new ActionButton();
        filterPanel = new QueryPanel();
        tableScrollPane = new JScrollPane();
        productionTable = new CashCutTable();
        manufacturingCheckBox = new CheckBox();
        conditioningCheckBox = new CheckBox();

        toolBar.setRollover(true);

        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        // The caption is a key that Basic.translateComponents in init runs through, together with
        // the checkbox captions below.
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                onCancelClicked(e);
            }
        });


        toolBar.add(cancelButton);
        tableScrollPane.setViewportView(productionTable);
        manufacturingCheckBox.setText("manufacturing");
        conditioningCheckBox.setText("conditioning");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The type checkboxes sit side by side above the filter panel on the left. The toolbar is
        // pushed to the right by a gap of at least 144 pixels, and the table spans the width
        // underneath.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tableScrollPane)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(manufacturingCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conditioningCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 144, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        // The toolbar is 35 pixels high beside the checkbox and filter column. The table takes the
        // remaining height, defaulting to 388 pixels.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(manufacturingCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(conditioningCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                .addContainerGap())
                );
        pack();
    }

    private void onCancelClicked(ActionEvent event)
    {
        // getSelectedRow returns -1 when nothing is selected, which the next check turns into a
        // "select row" message.
        int row = productionTable.getSelectedRow();

        if (row < 0)
        {
            JOptionPane.showMessageDialog(this.rootPane, Message.bundle.getText("select row"));
            return;
        }

        Produccion production = (Produccion) productionModel.getRow(row);

        // Two status guards run before any cancel work. A production already "canceled", or one
        // whose status is "operation", is refused with its own message. Only other statuses reach
        // ProductionCanceler.
        if (production.getStatus().equals("canceled"))
        {
            JOptionPane.showMessageDialog(this.rootPane, Message.bundle.getText("production is canceled"));
            return;
        }
        
        if(production.getStatus().equals("operation"))
        {
            JOptionPane.showMessageDialog(this.rootPane, Message.bundle.getText("production in operation"));
            return;
        }
        
        try
        {
            // Executes the cancel with the current application context. If it throws AppException,
            // control jumps to the catch, so no success message appears and the row is not
            // refreshed.
            new ProductionCanceler(production, AppContext.current).execute();
            
            // Only the type "manufacturing" gets the manufacturing message; every other type gets
            // the conditioning message.
            if(production.getType().equals("manufacturing"))
                JOptionPane.showMessageDialog(this, Message.bundle.getText("manufacturin has been canceled"));
            else
                JOptionPane.showMessageDialog(this, Message.bundle.getText("conditioning has been canceled"));

            // Puts the same Produccion object back into the model. A whole-table event then makes
            // the table redraw from it.
            productionModel.updateRow(production);
            productionTable.tableChanged(new TableModelEvent(productionModel));
        }
        catch (AppException ex)
        {
            ExMessage.show(this.rootPane, ex);
        }
    }

    @Override
    public void onApply()
    {
        try
        {
            // both or neither type selected: list every production
            if (manufacturingCheckBox.isSelected() && conditioningCheckBox.isSelected())
            {
                productionModel.setRows(Produccion.
                    findAll(AppContext.current.branch));
            }
            else if (manufacturingCheckBox.isSelected())
            {
                productionModel.setRows(Produccion.
                    findByType("manufacturing", AppContext.current.branch));
            }
            else if(conditioningCheckBox.isSelected())
            {
                productionModel.setRows(Produccion.
                    findByType("conditioning", AppContext.current.branch));
            }
            else if(manufacturingCheckBox.isSelected() == false && 
                    conditioningCheckBox.isSelected() == false)
            {
                productionModel.setRows(Produccion.
                    findAll(AppContext.current.branch));
            }

            // Fired after whichever branch ran, so the table rereads the replaced rows. If a query
            // throws, setRows is never reached, the old rows stay and the error is shown.
            productionTable.tableChanged(new TableModelEvent(productionModel));
        }
        catch (AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields()
    {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int fieldIndex)
    {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters()
    {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int field)
    {
        return null;
    }

    @Override
    public TextLabel getLabel()
    {
        return null;
    }

    /**
     * Reacts only to double or higher click counts; single clicks return at once.
     */
    public void onTableMouseClicked(MouseEvent e)
    {
        if (e.getClickCount() < 2)
        {
            return;
        }
        
        int row = productionTable.getSelectedRow();
        
        try
        {
            Produccion production = (Produccion)productionModel.getRow(row);
            
            // The type string picks the frame: "manufacturing" opens ManufacturingDetailFrame, and
            // any other value opens ConditioningDetailFrame. Each passes its own path-like key to
            // MainFrame.openFrame.
            if (production.getType().equals("manufacturing"))
            {
                MainFrame.openFrame(new ManufacturingDetailFrame(production), "purchase->production->manufacturing");
            }
            else
            {
                MainFrame.openFrame(new ConditioningDetailFrame(production), "purchase->production->conditioning");
            }
        }
        catch(AppException ex)
        {
            // AppException thrown by either frame constructor is shown here, and no frame is
            // opened.
            ExMessage.show(rootPane, ex);
        }
    }
}
