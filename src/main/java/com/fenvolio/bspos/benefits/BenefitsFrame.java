/*
 * Lists benefit records for a date range and the employee chosen in a picker, and shows the sum of
 * their amounts. initialize attaches this frame to the date QueryPanel as its FilterDataSource and
 * registers it as the picker's listener. Every picker change calls onApply, which reloads the
 * table. Each reload clears the model, fetches the matching records with findByPeriod, adds them
 * one by one while summing, then refreshes the table and the total label.
 */
package com.fenvolio.bspos.benefits;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.EmpleadoPrestacion;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.frames.BaseFrame;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class BenefitsFrame extends BaseFrame implements 
        EmployeeSelectionListener, 
        FilterDataSource
{
    private BenefitTableModel model;
    private CashCutTable table;
    private EmployeePicker employeeSelector;
    private JScrollPane scrollPane;
    private com.fenvolio.propsui.components.CaptionLabel2 employeeLabel;
    private  QueryPanel dateRangePanel;
    private ValueLabel totalLabel;

    public BenefitsFrame() 
    {
        initialize();
    }

    private void initialize() 
    {
        createComponents();

        // The model is built after createComponents because the table it binds to must already
        // exist.
        model = new BenefitTableModel();
        table.setModel(model);
        model.bindTable(table);
        
        // The frame becomes the date panel's data source, and onApply is the method that performs
        // the reload.
        dateRangePanel.attach(this);
        employeeSelector.setListener(this);

        Basic.localize(getComponents());

        pack();
    }

    private void createComponents() 
    {
        employeeSelector = new EmployeePicker();
        dateRangePanel = new QueryPanel();
        employeeLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        totalLabel = new ValueLabel();

        employeeLabel.setText("employee:");
        scrollPane.setViewportView(table);

        totalLabel.setText("total");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // -1 and -2 are GroupLayout DEFAULT_SIZE and PREFERRED_SIZE. The table and the total row
        // span the full width, while the filter controls keep their preferred size and leave a gap
        // of at least 315 on the right.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, -2, -1, -2))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(employeeLabel, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(employeeSelector, -2, -1, -2))
                            .addComponent(dateRangePanel, -2, -1, -2)).addGap(0, 315, Short.MAX_VALUE)))
                .addContainerGap()));
        // Only the scroll pane grows vertically (preferred 379), so the date panel, the employee
        // row and the total keep fixed heights.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateRangePanel, -2, -1, -2)
                        .addGap(19, 19, 19)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(employeeSelector, -2, -1, -2)
                            .addComponent(employeeLabel, -2, -1, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scrollPane, -1, 379, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalLabel, -2, -1, -2)
                        .addContainerGap()));

        pack();
    }

    @Override
    public void onApply()
    {
        try 
        {
            // Clearing first keeps repeated applies from piling rows on top of earlier results.
            model.clear();
            
            // An empty result leaves the total at zero, shown as "0".
            BigDecimal total = BigDecimal.ZERO;
            
            // Both filters are read fresh on each call, so a picker change reloads with the date
            // range currently shown.
            List<EmpleadoPrestacion> list = EmpleadoPrestacion.findByPeriod(dateRangePanel.getFromDate(), 
                    dateRangePanel.getToDate(), employeeSelector.getEmployee());
            
            for(EmpleadoPrestacion item:list)
            {
                model.addRow(item);
                
                // The sum uses the unrounded amounts while the table shows two decimals: 10.005
                // and 1.1 appear as 10.01 and 1.10 but total 11.105.
                total = total.add(item.getAmount());
            }
            
            // A single whole-model event after all rows are added makes the table redraw the new
            // contents at once.
            table.tableChanged(new TableModelEvent(model));
            
            // BigDecimal.toString is used without rescaling, so the total shows whatever scale the
            // sum has.
            totalLabel.setText(total.toString());
        } 
        catch (AppException ex) 
        {
            // By this point the model is already cleared, and the total label keeps its previous
            // text.
            ExMessage.show(rootPane, ex);
        }
    }
    
    @Override
    public List<FilterField> getFields() 
    {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int i) 
    {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() 
    {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int i) 
    {
        return null;
    }

    @Override
    public InfoLabel getLabel() 
    {
        return null;
    }

    @Override
    public void onEmployeeChanged() 
    {
        // Any change of employee reloads immediately, with no separate apply step.
        onApply();
    }
}
