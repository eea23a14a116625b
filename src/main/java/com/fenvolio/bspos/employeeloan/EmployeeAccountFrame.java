/*
 * Shows one employee's loan account as a ledger table over a date range chosen in a query panel.
 * onApply, also run on every employee change from the picker, clears the table, adds an
 * opening-balance row computed as of the start date, then adds each payment movement found between
 * the two dates. The table model is created after the layout and wired to the table before any
 * query runs. Each query rebuilds every row rather than appending to the previous result.
 */
package com.fenvolio.bspos.employeeloan;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsbs.ledger.MovementRecord;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.PagoPrestamoEmpleado;
import com.fenvolio.propsbs.text.Inote;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.frames.BaseFrame;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.TableModelEvent;

public class EmployeeAccountFrame extends BaseFrame implements EmployeeSelectionListener, FilterDataSource {
    /**
     * Created in initialize, not in buildLayout; onApply empties and refills it on each query.
     */
    private MovementTableModel ledgerModel;
    private EmployeePicker employeeField;
    private CashCutTable ledgerTable;
    private JScrollPane tableScroll;
    private CaptionLabel2 employeeLabel;
    /**
     * Source of the from and to dates; it receives this frame as its data source in initialize.
     */
    private QueryPanel dateRangePanel;

    public EmployeeAccountFrame() {
        initialize();
    }

    private void initialize() {
        // Must run first: it creates the table, picker and query panel that the following lines
        // use, which would otherwise still be null.
        buildLayout();
        
        ledgerModel = new MovementTableModel();
        ledgerTable.setModel(ledgerModel);
        // Set as the table's model and then attached to that same table, so both links exist
        // before onApply adds any rows.
        ledgerModel.attachTo(ledgerTable);
        employeeField.setListener(this);
        // Equal preferred, maximum and minimum sizes pin the picker at 420 by 32 pixels, matching
        // its fixed 420 width in the horizontal layout.
        employeeField.setPreferredSize(new Dimension(420, 32));
        employeeField.setMaximumSize(new Dimension(420, 32));
        employeeField.setMinimumSize(new Dimension(420, 32));
        // Registers this frame with the query panel as its FilterDataSource.
        dateRangePanel.attach(this);
        Basic.translate(getComponents());
        pack();
    }

    private void buildLayout() {
        dateRangePanel = new QueryPanel();
        employeeField = new EmployeePicker();
        employeeLabel = new CaptionLabel2();
        tableScroll = new JScrollPane();
        ledgerTable = new CashCutTable();

        employeeLabel.setText("employee:");

        tableScroll.setViewportView(ledgerTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label and picker share one row and the query panel sits below them; the table's scroll
        // pane, with a maximum of Short.MAX_VALUE, takes all extra width and height when the frame
        // grows.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(employeeField, GroupLayout.PREFERRED_SIZE, 420, GroupLayout.PREFERRED_SIZE))
                    .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(employeeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    @Override
    public void onApply() {
        try {
            Empleado selectedEmployee = employeeField.getEmployee();
            
            // Returning before clearRows leaves the previous ledger on screen when no employee is
            // chosen.
            if(selectedEmployee == null) {
                JOptionPane.showMessageDialog(rootPane, Message.BUNDLE.get("select employee"));
                return;
            }
            
            ledgerModel.clearRows();
            
            Date rangeStart = dateRangePanel.getFromDate();
            Date rangeEnd = dateRangePanel.getToDate();
            
            // The opening row carries the balance as of the range start, so the first listed
            // movement follows it rather than starting from zero.
            BigDecimal initialBalance = new LoanDeleter(selectedEmployee, AppContext.session).balanceAt(rangeStart);
            MovementRecord openingMovement = new MovementRecord("active", rangeStart, Inote.BUNDLE.get("opening balance"), "", initialBalance);
            // accumulate is fed the previous result each time: the opening row starts from zero,
            // then each movement gets the value returned just before it, so the list order from
            // findBetween decides the order of these calls.
            BigDecimal runningBalance = openingMovement.accumulate(BigDecimal.ZERO);
            ledgerModel.addRow(openingMovement);
            
            // The cast passes through the raw List type so the compiler accepts it; each element
            // is only checked as MovementRecord when the loop takes it, where a mismatch throws
            // ClassCastException.
            List<MovementRecord> movements = (List<MovementRecord>) (List) PagoPrestamoEmpleado.findBetween(rangeStart, rangeEnd, selectedEmployee);
            
            for(MovementRecord m : movements) {
                runningBalance = m.accumulate(runningBalance);
                ledgerModel.addRow(m);
            }
            
            // A TableModelEvent built from just the model means all rows changed, so the table
            // requeries the row count and every value.
            ledgerTable.tableChanged(new TableModelEvent(ledgerModel));
        } catch (AppException ex) {
            // Errors from the balance lookup or the query are shown in a dialog; rows added before
            // the failure stay in the table.
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int page) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int page) {
        return null;
    }

    @Override
    public InfoLabel getLabel() {
        return null;
    }

    @Override
    public void onEmployeeChanged() {
        // Reloads at once with the query panel's current dates, so picking an employee needs no
        // separate apply step.
        onApply();
    }
}
