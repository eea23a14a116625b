/*
 * Lists Nomina records for a chosen date range and employee, shows their summed amount, and lets
 * the user print or cancel the selected record. init installs a NominaTableModel in the table and
 * registers this panel with the date range panel and the employee picker. onApply then reloads
 * rows from Nomina.findByPeriod and recomputes the total. onPrint and onCancel both read the
 * selected row from the same model, act only on records whose status is "active", and report an
 * AppException through ExMessage. After a cancel, onApply runs again so the list and total reflect
 * the new state.
 */
package com.fenvolio.bspos.payroll.view;

import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.service.NominaService;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class PayrollListPanel extends FormFrame implements EmployeeSelectionListener, FilterDataSource {
    
    /**
     * Holds the rows shown in the table. onApply replaces its contents, and the print and cancel
     * handlers read the selected Nomina from it.
     */
    private NominaTableModel model;

    public PayrollListPanel() {
        init();
    }
    
    private void init() {
        // The components must exist before the model is installed and listeners are attached, so
        // initComponents runs first.
        initComponents();
    
        model = new NominaTableModel();
        table.setModel(model);
        // Column headers and widths are applied only after the model has been set on the table.
        model.setupColumns(table);
        // Registers this panel with the date range panel as its FilterDataSource; onApply is the
        // reload entry point of that interface.
        dateRange.attach(PayrollListPanel.this);
        // From here on, every change of employee reaches onEmployeeChanged and reloads the list.
        employeePicker.setListener(this);
        
        Basic.translateComponents(getComponents());
        
        // Packs again after translation, because translated texts can change the components'
        // preferred sizes.
        pack();
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        employeePicker = new EmployeePicker();
        dateRange = new QueryPanel();
        employeeLabel = new CaptionLabel2();
        scrollPane = new JScrollPane();
        table = new CashCutTable();
        totalLabel = new ValueLabel();
        printToolBar = new JToolBar();
        printButton = new ActionButton();
        cancelToolBar = new JToolBar();
        cancelButton = new ActionButton2();

        // Label and button texts are plain keys at this point; init passes the components through
        // Basic.translateComponents afterwards.
        employeeLabel.setText("employee:");

        scrollPane.setViewportView(table);

        totalLabel.setText("total");

        printToolBar.setRollover(true);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Clicks are forwarded to onPrint and onCancel, which check the table selection
        // themselves.
        printButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent event) {
                onPrint(event);
            }
        });
        printToolBar.add(printButton);

        cancelToolBar.setRollover(true);

        cancelButton.setText("cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent event) {
                onCancel(event);
            }
        });
        cancelToolBar.add(cancelButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the table and total span the form and the total is pushed to the right
        // edge. A flexible gap keeps the cancel toolbar at the left and the print toolbar at the
        // right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 757, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(employeePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(cancelToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(printToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the two toolbars sit side by side at 35 pixels tall above the filters. When
        // the form is resized, only the scroll pane grows, from a preferred 346 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(printToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(employeePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    private void onPrint(ActionEvent event) {
        try {
            // With no selection this is -1, which is caught below before any row lookup.
            int selectedRow = table.getSelectedRow();

            if (selectedRow < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));                
                return;
            }

            Nomina nomina = (Nomina) model.getRow(selectedRow);

            // Only records whose status is exactly "active" may be printed; the comparison is
            // case-sensitive.
            if (!nomina.getStatus().equals("active")) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("the document is not active"));
                return;
            }

            // Printing goes through the cash drawer held by MainFrame, and any AppException it
            // raises is shown by the catch below.
            MainFrame.cashDrawer.printNomina(nomina);
        }
        catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    private void onCancel(ActionEvent event) {
        try {
            int selectedRow = table.getSelectedRow();
            
            if (selectedRow < 0) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("select row"));                
                return;
            }
            
            Nomina nomina = (Nomina) model.getRow(selectedRow);
            
            // This is the same guard as for printing, so a record that is no longer active is
            // refused before the service is called.
            if (!nomina.getStatus().equals("active")) {
                JOptionPane.showMessageDialog(rootPane, Message.instance.translate("the document is not active"));
                return;
            }
            
            // If cancel throws an AppException, both the success message and the reload are
            // skipped.
            NominaService.instance.cancel(nomina);
            
            JOptionPane.showMessageDialog(rootPane, Message.instance.translate("cancel was made"));
            
            // Reloads the list so the record's new status and the total are refreshed.
            onApply();
        }
        catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    @Override
    public void onApply() {
        try {
            // Rows are cleared first so repeated reloads do not stack duplicates. If the lookup
            // then fails, the table stays empty or partly filled while totalLabel keeps its
            // previous text.
            model.clearRows();

            // Starting from zero means an empty result shows 0.00.
            BigDecimal total = BigDecimal.ZERO;

            // The double cast converts the returned list unchecked, so any element that is not a
            // Nomina throws ClassCastException inside the loop. The picker's current employee is
            // passed as the third filter.
            for (Nomina nomina : (List<Nomina>) (List) Nomina.findByPeriod(dateRange.getFromDate(), dateRange.getToDate(),
                    employeePicker.getEmployee())) {
                model.addRow(nomina);
                // Sums every record returned, whatever its status, at full precision and rounds
                // once at the end; for example 10.005 + 2.10 = 12.105, shown as 12.11.
                total = total.add(nomina.getAmount());
            }

            // A TableModelEvent built from the source alone marks all rows as changed, so the
            // table redraws after the bulk reload.
            table.tableChanged(new TableModelEvent(model));

            totalLabel.setText(total.setScale(2, RoundingMode.HALF_UP).toString());
        }
        catch (AppException e) {
            ExMessage.show(rootPane, e);
        }
    }
    
    @Override
    public void onEmployeeChanged() {
        // Any employee change triggers a full reload using the current date range.
        onApply();
    }
    
    @Override
    public List<FilterField> getFields() {
        return null;
    }

    @Override
    public List<ComboItem> getValues(int column) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int type) {
        return null;
    }

    @Override
    public InfoLabel getLabel() {
        return null;
    }
    
    // Variables declaration - do not modify afterwards
    private ActionButton2 cancelButton;
    private CashCutTable table;
    /**
     * Its current employee is passed to findByPeriod, and its selection changes arrive through
     * onEmployeeChanged.
     */
    private EmployeePicker employeePicker;
    private JScrollPane scrollPane;
    private JToolBar printToolBar;
    private JToolBar cancelToolBar;
    private CaptionLabel2 employeeLabel;
    /**
     * Supplies the from and to dates for each reload in onApply.
     */
    private QueryPanel dateRange;
    private ActionButton printButton;
    /**
     * Shows the two-decimal total written by onApply.
     */
    private ValueLabel totalLabel;
    // End of variables declaration
}
