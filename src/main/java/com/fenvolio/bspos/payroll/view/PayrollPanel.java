/*
 * Builds the payroll screen, where the user picks an employee and the start date is fixed to the
 * day after that employee's last payroll. Each employee change or end-date change runs
 * loadPayroll, which picks a calculator by the position's pay type, runs it, and pushes its
 * figures into the labels, the total field and both tables through refreshFields. Typing in the
 * total field hands the difference from the calculated total to the calculator, which adjusts the
 * entries. Accept checks the period and the total, saves the entries and can print the result.
 * currentPayroll is the state all these handlers share, and clearFields resets it to null.
 */
package com.fenvolio.bspos.payroll.view;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.bspos.employeeloan.LoanPaymentDialog;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payroll.PayrollRangeException;
import com.fenvolio.propsbs.payroll.calc.DailyPayroll;
import com.fenvolio.propsbs.payroll.calc.HourlyPayroll;
import com.fenvolio.propsbs.payroll.calc.MonthlyPayroll;
import com.fenvolio.propsbs.payroll.calc.PayrollCalculator;
import com.fenvolio.propsbs.payroll.calc.PayrollPeriod;
import com.fenvolio.propsbs.payroll.calc.WeeklyPayroll;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.form.FocusOrder;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TableModelEvent;

public class PayrollPanel extends FormFrame implements EmployeeSelectionListener {

    /**
     * Calculator for the employee and period on screen. It is null when nothing is loaded, and
     * then saving, total adjustment and the work-detail double-click all do nothing.
     */
    private PayrollCalculator currentPayroll;
    /**
     * Holds the payroll entries that are shown and later saved. Its rows are replaced each time
     * the total is adjusted.
     */
    private NominaDetTableModel entryModel;
    /**
     * Holds the attendance records of the loaded period.
     */
    private AttendanceTableModel attendanceModel;
    /**
     * True only while onEmployeeChanged sets the end date itself. During that time, the load
     * started by the end-date listener returns early, so the payroll is loaded once, afterwards.
     */
    private boolean ignoreDateChange;
    private ActionButton acceptButton;
    private CashCutTable attendanceTable;
    /**
     * Shows the calculated total. applyTotalDifference parses this label's text as the base for
     * every adjustment.
     */
    private ValueLabel calculateValue;
    private ValueLabel daysValue;
    private CashCutTable entryTable;
    private EmployeePicker employeePicker;
    /**
     * Editable end of the payroll period. Its property changes reload the payroll.
     */
    private DateField endDatePicker;
    private ValueLabel extraDayValue;
    private ValueLabel extraHoursValue;
    private ValueLabel hoursValue;
    private JPanel detailPanel;
    private JScrollPane entryScrollPane;
    private JScrollPane attendanceScrollPane;
    private JToolBar toolBar;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 extraDayLabel;
    private CaptionLabel2 typeLabel;
    private CaptionLabel2 hoursLabel;
    private CaptionLabel2 placeLabel;
    private CaptionLabel2 salaryLabel;
    private CaptionLabel2 extraHoursLabel;
    private CaptionLabel2 noteLabel;
    private CaptionLabel2 startLabel;
    private CaptionLabel2 employeeLabel;
    private CaptionLabel2 endLabel;
    private CaptionLabel2 calculateLabel;
    private CaptionLabel2 daysLabel;
    private CaptionLabel2 loanLabel;
    /**
     * Loan figure from the calculator. Clicking it opens the loan payment dialog.
     */
    private ValueLabel loanValue;
    private ValueLabel noteValue;
    private ValueLabel placeValue;
    private ValueLabel salaryValue;
    /**
     * Start of the period. It is filled from the employee's last payroll date and is never edited
     * by the user.
     */
    private DateField startDatePicker;
    /**
     * Amount to pay as typed by the user. It starts at the calculated total and drives the entry
     * adjustment.
     */
    private NumericField totalField;
    private ValueLabel typeValue;

    public PayrollPanel() throws AppException {
        setupComponents();
    }

    /**
     * The widgets must exist before the models are attached, so createComponents runs first. Each
     * table model is set on its table before it configures that table's columns.
     */
    private void setupComponents() throws AppException {
        createComponents();
        entryModel = new NominaDetTableModel();
        entryTable.setModel(entryModel);
        entryModel.configure(entryTable);
        attendanceModel = new AttendanceTableModel();
        attendanceTable.setModel(attendanceModel);
        attendanceModel.configure(attendanceTable);
        // Employee selections arrive in onEmployeeChanged.
        employeePicker.addSelectionListener(this);
        // Giving the picker equal preferred, maximum and minimum sizes pins it at 500 by 32.
        employeePicker.setPreferredSize(new Dimension(500, 32));
        employeePicker.setMaximumSize(new Dimension(500, 32));
        employeePicker.setMinimumSize(new Dimension(500, 32));
        // The start date is only ever set by code, from the last payroll date, so the user cannot
        // change it.
        startDatePicker.setEnabled(false);
        // The end date gets a Monday-first calendar that is not allowed to be empty.
        DatePickerSettings settings = new DatePickerSettings();
        endDatePicker.setSettings(settings);
        settings.setFirstDayOfWeek(DayOfWeek.MONDAY);
        settings.setAllowEmptyDates(false);
        // Focus traversal cycles between only two components: the employee id field and the total
        // field.
        FocusOrder order = new FocusOrder();
        order.add(employeePicker.getIdField());
        order.add(totalField);
        this.setFocusTraversalPolicy(order);
        Basic.translate(getComponents());
        this.pack();

        // Every caret update in the total field recomputes the entry adjustment, including caret
        // moves with no text change.
        totalField.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent event) {
                applyTotalDifference();
            }
        });

        // Clicking the loan amount opens the loan payment dialog for the selected employee, then
        // reruns onEmployeeChanged. When currentPayroll already belongs to that employee, the
        // chosen end date is kept and only the figures are recalculated.
        loanValue.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Empleado empleado = employeePicker.getEmployee();
                if (empleado != null) {
                    LoanPaymentDialog dialog = new LoanPaymentDialog(empleado);
                    dialog.setVisible(true);
                    onEmployeeChanged();
                }
            }
        });

        entryTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // The detail opens only on a double-click of the row holding the very object the
                // calculator reports as its work entry. The rows are compared by identity, not by
                // equals.
                if (event.getClickCount() == 2 && currentPayroll != null && currentPayroll.getWorkEntry() != null
                        && entryModel.getRow(entryTable.rowAtPoint(event.getPoint())) == currentPayroll.getWorkEntry()) {
                    new WorkDetailDialog(currentPayroll.getWork()).setVisible(true);
                }
            }
        });

    }

    /**
     * Creates every widget and lays out the frame. The texts set here are captions or
     * placeholders; the value labels get their real content from refreshFields or clearFields.
     */
    private void createComponents() {
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        totalField = new NumericField();
        totalLabel = new CaptionLabel2();
        employeePicker = new EmployeePicker();
        employeeLabel = new CaptionLabel2();
        detailPanel = new JPanel();
        calculateLabel = new CaptionLabel2();
        daysLabel = new CaptionLabel2();
        extraDayLabel = new CaptionLabel2();
        hoursLabel = new CaptionLabel2();
        hoursValue = new ValueLabel();
        calculateValue = new ValueLabel();
        daysValue = new ValueLabel();
        extraDayValue = new ValueLabel();
        placeLabel = new CaptionLabel2();
        extraHoursLabel = new CaptionLabel2();
        extraHoursValue = new ValueLabel();
        placeValue = new ValueLabel();
        typeLabel = new CaptionLabel2();
        typeValue = new ValueLabel();
        salaryValue = new ValueLabel();
        salaryLabel = new CaptionLabel2();
        loanLabel = new CaptionLabel2();
        loanValue = new ValueLabel();
        noteLabel = new CaptionLabel2();
        noteValue = new ValueLabel();
        startLabel = new CaptionLabel2();
        endLabel = new CaptionLabel2();
        startDatePicker = new DateField();
        endDatePicker = new DateField();
        entryScrollPane = new JScrollPane();
        entryTable = new CashCutTable();
        attendanceScrollPane = new JScrollPane();
        attendanceTable = new CashCutTable();

        toolBar.setRollover(true);

        // The Accept button routes to onAccept, which saves the payroll.
        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        totalField.setText("numericFieldT1");

        totalLabel.setText("total:");

        employeeLabel.setText("employee:");

        detailPanel.setBorder(BorderFactory.createTitledBorder("detail"));

        calculateLabel.setText("calculate:");

        daysLabel.setText("days:");

        extraDayLabel.setText("extra day:");

        hoursLabel.setText("hours:");

        hoursValue.setHorizontalAlignment(SwingConstants.RIGHT);
        hoursValue.setText("hours");

        calculateValue.setHorizontalAlignment(SwingConstants.RIGHT);
        calculateValue.setText("calculate");

        daysValue.setHorizontalAlignment(SwingConstants.RIGHT);
        daysValue.setText("days");

        extraDayValue.setHorizontalAlignment(SwingConstants.RIGHT);
        extraDayValue.setText("extra day");

        placeLabel.setText("place");

        extraHoursLabel.setText("extra hours:");

        extraHoursValue.setHorizontalAlignment(SwingConstants.RIGHT);
        extraHoursValue.setText("extra hours");

        placeValue.setHorizontalAlignment(SwingConstants.LEFT);
        placeValue.setText("place");

        typeLabel.setText("type:");

        typeValue.setHorizontalAlignment(SwingConstants.LEFT);
        typeValue.setText("type");

        salaryValue.setHorizontalAlignment(SwingConstants.LEFT);
        salaryValue.setText("salary");

        salaryLabel.setText("salary:");

        loanLabel.setText("loan:");

        loanValue.setHorizontalAlignment(SwingConstants.RIGHT);
        loanValue.setText("loan");
        // The loan amount is drawn in red-orange and doubles as the clickable entry to the loan
        // payment dialog.
        loanValue.setForeground(new java.awt.Color(255, 51, 0));

        noteLabel.setText("note:");

        noteValue.setText("note");

        // The detail panel holds three caption/value column pairs on four rows. The first pair is
        // calculated total and loan; the second is place, type, salary and note; the third is
        // days, extra day, hours and extra hours.
        GroupLayout detailLayout = new GroupLayout(detailPanel);
        detailPanel.setLayout(detailLayout);
        detailLayout.setHorizontalGroup(
                detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(detailLayout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(detailLayout.createSequentialGroup()
                                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(calculateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(calculateValue, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                                        .addComponent(loanValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGap(18, 18, 18)
                                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(typeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(placeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(salaryLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(placeValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(typeValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(salaryValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(noteValue, GroupLayout.PREFERRED_SIZE, 261, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(daysLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(extraDayLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hoursLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(extraHoursLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(daysValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(extraHoursValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(hoursValue, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(extraDayValue, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        detailLayout.setVerticalGroup(
                detailLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(detailLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(calculateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(calculateValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hoursLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(hoursValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(placeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(placeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(extraHoursLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(extraHoursValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(loanValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(loanLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(typeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(daysLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(daysValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(salaryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(salaryValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(detailLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(extraDayValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(extraDayLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(noteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(noteValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        startLabel.setText("start:");

        endLabel.setText("end:");

        // Any property change event from the end date field reaches onDateChanged. That method
        // reloads the payroll unless ignoreDateChange is set.
        endDatePicker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                onDateChanged(evt);
            }
        });

        entryScrollPane.setViewportView(entryTable);

        attendanceScrollPane.setViewportView(attendanceTable);

        // Frame layout, top to bottom: the employee picker with the toolbar, then the start and
        // end dates, then the detail panel. Below that, the attendance table (400 wide) sits
        // beside the entry table, and the total field is at the bottom right.
        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentLayout.createSequentialGroup()
                                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(startLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(employeeLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentLayout.createSequentialGroup()
                                                                .addComponent(employeePicker, GroupLayout.PREFERRED_SIZE, 500, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 327, Short.MAX_VALUE)
                                                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(contentLayout.createSequentialGroup()
                                                                .addComponent(startDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(endLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(endDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE)))
                                                .addContainerGap())
                                        .addGroup(contentLayout.createSequentialGroup()
                                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(detailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(contentLayout.createSequentialGroup()
                                                                .addComponent(attendanceScrollPane, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(entryScrollPane)))
                                                .addGap(6, 6, 6))))
                        .addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(totalField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(employeeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(employeePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(startLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(endLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(startDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(endDatePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(entryScrollPane, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                                        .addComponent(attendanceScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(totalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(totalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        pack();
    }

    private void onAccept(ActionEvent evt) {
        savePayroll();
    }

    /**
     * Reloads for the currently picked employee. loadPayroll returns by itself when no employee is
     * picked, and any AppException is shown in a dialog.
     */
    private void onDateChanged(PropertyChangeEvent evt) {
        try {
            loadPayroll(employeePicker.getEmployee());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Saves only when three conditions hold: a payroll is loaded, the end date passes the range
     * check against the next unpaid day, and a positive total is typed.
     */
    protected void savePayroll() {

        if (currentPayroll == null) {
            return;
        }

        try {

            // Both bounds are moved one day forward before the comparison. For example, if the
            // last payroll ended on day 10, lastPayroll is day 11; an end date of day 5 gives day
            // 6. Day 11 is after day 6, so the exception is thrown with both dates as dd/MM/yyyy.
            LocalDate lastPayroll = Nomina.lastPayrollDate(currentPayroll.getEmployee()).plusDays(1);
            LocalDate endPayroll = endDatePicker.getDate().plusDays(1);

            if(lastPayroll.isAfter(endPayroll)){
                throw new PayrollRangeException( 
                    Message.bundle.format("payroll wrong range", new Object[]{
                        lastPayroll.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                        endPayroll.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) 
                    }));
            }

            // An empty or non-positive total shows a message and returns without saving, leaving
            // the screen as it is.
            BigDecimal total = totalField.getAmount();
            if(total == null || total.compareTo(BigDecimal.ZERO) <= 0){
                JOptionPane.showMessageDialog(rootPane, Message.bundle.text("entry payroll"));
                return;
            }

            // The entries saved are the table model's rows, which carry any adjustment made from
            // the typed total.
            Nomina nomina = currentPayroll.save(entryModel.getRows());

            // Printing is offered only after the save has succeeded, and it prints the saved
            // record.
            if(JOptionPane.showConfirmDialog(rootPane, Message.bundle.text("print payroll?"),
                Message.bundle.text("print"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                try{
                    // A print failure does not stop the method, so a saved payroll still ends with
                    // the screen reset below.
                    MainFrame.cashDrawer.print(nomina);
                }catch(Exception ex){
                    // printing errors are ignored
                }
            }

            // After a save the screen is emptied and the employee selection cleared, ready for the
            // next employee.
            clearFields();
            employeePicker.clear();

        } catch (AppException ex) {
            // An AppException from the date lookup or the save is shown in a dialog, and the
            // fields keep their contents.
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Runs when the picker's selection changes and again after the loan dialog. It sets the start
     * date to the day after the employee's last payroll. It resets the end date to today only when
     * no payroll or another employee's payroll was loaded. It then loads the payroll and focuses
     * the total field.
     */
    @Override
    public void onEmployeeChanged() {
        try {
            Empleado empleado = employeePicker.getEmployee();
            if (empleado != null) {
                LocalDate startDate = Nomina.lastPayrollDate(empleado).plusDays(1);
                startDatePicker.setDate(startDate);
                // Keeping the end date for the same employee lets a reload, such as the one after
                // the loan dialog, keep the period the user chose.
                if (currentPayroll == null || !currentPayroll.getEmployee().equals(empleado)) {
                    // The flag blocks the load the end-date listener would start, because
                    // loadPayroll runs just below once both dates are set.
                    ignoreDateChange = true;
                    endDatePicker.setDate(LocalDate.now());
                    ignoreDateChange = false;
                }
                loadPayroll(empleado);
                // Selecting the whole total lets the user type over the calculated amount at once.
                totalField.selectAll();
                totalField.requestFocus();
            } else {
                // With no employee selected, the screen is reset.
                clearFields();
            }
        } catch (AppException ex) {
            // On failure the error is shown and the screen is reset. That sets currentPayroll to
            // null, so savePayroll cannot save the earlier payroll.
            ExMessage.show(rootPane, ex);
            clearFields();
        }
    }

    /**
     * Builds the period from the two date fields and picks the calculator by the position's pay
     * type string: hour, day, week or month.
     */
    private void loadPayroll(Empleado empleado) throws AppException {

        // Returns without changes when no employee is given or while onEmployeeChanged is setting
        // the end date.
        if (empleado == null || ignoreDateChange) {
            return;
        }

        // An employee without a position gets an emptied screen and no calculation.
        if (empleado.getPosition() == null) {
            clearFields();
            return;
        }

        // Both dates are read from the fields, so onEmployeeChanged must already have set the
        // start date.
        LocalDate startDate = startDatePicker.getDate();
        LocalDate endDate = endDatePicker.getDate();

        // The period combines the dates, the employee and the application settings. Each
        // calculator receives it together with the application context.
        PayrollPeriod range = new PayrollPeriod(startDate, endDate, empleado,
                AppContext.current.settings);

        String payType = empleado.getPosition().getPayType();
        if ("hour".equals(payType)) {
            currentPayroll = new HourlyPayroll(empleado, range,
                    AppContext.current);
        } else if ("day".equals(payType)) {
            currentPayroll = new DailyPayroll(empleado, range, 
                    AppContext.current);
        } else if ("week".equals(payType)) {
            currentPayroll = new WeeklyPayroll(empleado, range, 
                    AppContext.current);
        } else if ("month".equals(payType)) {
            currentPayroll = new MonthlyPayroll(empleado, range, 
                    AppContext.current);
        } else {
            // Any other pay type, null included, empties the screen and raises an AppException.
            clearFields();
            throw new AppException("the post has no pay type");
        }

        // calculate must run before refreshFields, which reads the totals, counts, entries and
        // attendance from the calculator.
        currentPayroll.calculate();

        refreshFields();
    }

    /**
     * Copies the calculator's results into the labels, the total field and both table models, then
     * notifies both tables. With no payroll loaded, only the notifications happen.
     */
    public void refreshFields() throws AppException {
        if (currentPayroll != null) {

            calculateValue.setText(currentPayroll.getTotal().toString());
            loanValue.setText(currentPayroll.getLoan().toString());

            // Place, type and salary come from the employee held by the calculator, not from the
            // picker.
            placeValue.setText(currentPayroll.getEmployee().getPosition().getPlace());
            typeValue.setText(currentPayroll.getEmployee().getPosition().getPayType());
            salaryValue.setText(currentPayroll.getEmployee().getSalary().toString());
            noteValue.setText(currentPayroll.getNote());
            // Wrapping the note in html tags makes Swing render the tooltip as HTML.
            noteValue.setToolTipText("<html>" + currentPayroll.getNote() + "</html>");

            hoursValue.setText(currentPayroll.getHours().toString());
            extraHoursValue.setText(currentPayroll.getExtraHours().toString());
            daysValue.setText(currentPayroll.getDays().toString());
            extraDayValue.setText(currentPayroll.getExtraDays().toString());

            // The total field is filled after calculateValue because applyTotalDifference, run on
            // each caret update of this field, parses calculateValue as the calculated total.
            totalField.setAmount(currentPayroll.getTotal());
            // The entry rows become the calculator's current entries.
            entryModel.setRows(currentPayroll.getEntries());
            totalField.selectAll();

            attendanceModel.setRows(currentPayroll.getAttendance());

        }
        // The tables are told their data changed even when nothing was loaded.
        attendanceTable.tableChanged(new TableModelEvent(attendanceModel));
        entryTable.tableChanged(new TableModelEvent(entryModel));
    }

    /**
     * Sets currentPayroll to null, which turns off saving, adjustment and the work-detail
     * double-click. It then empties both tables, the value labels and the total field.
     */
    public void clearFields() {
        currentPayroll = null;
        entryModel.clear();
        // Each table is notified right after its model is cleared, so it stops showing the old
        // rows.
        entryTable.tableChanged(new TableModelEvent(entryModel));
        attendanceModel.clear();
        attendanceTable.tableChanged(new TableModelEvent(attendanceTable.getModel()));
        calculateValue.setText("");
        loanValue.setText("");
        placeValue.setText("");
        typeValue.setText("");
        salaryValue.setText("");
        daysValue.setText("");
        extraDayValue.setText("");
        extraHoursValue.setText("");
        hoursValue.setText("");

        // A null amount empties the total field. Any caret update this causes reaches
        // applyTotalDifference, which returns early because currentPayroll is already null.
        totalField.setAmount(null);
    }

    // Spreads the difference between the typed total and the calculated one over the entries
    private void applyTotalDifference() {

        BigDecimal newTotal = totalField.getAmount();
        if(newTotal == null){
            newTotal = BigDecimal.ZERO;
        }

        // There is nothing to adjust when no payroll is loaded or the calculated-total label is
        // empty.
        if (currentPayroll == null || calculateValue.getText().isEmpty()) {
            return;
        }
        // The calculated total is read back from its label, so that label must hold a plain number
        // string, as refreshFields writes it.
        BigDecimal originalTotal = new BigDecimal(calculateValue.getText());
        BigDecimal difference;
        // The difference is the typed total minus the calculated total, with an empty field
        // counted as zero. For example, calculated 1500.00 and typed 1450 give -50.00, while
        // clearing the field gives -1500.00.
        difference = totalField.getAmount();
        if(difference == null)
            difference = BigDecimal.ZERO;
        difference = difference.subtract(originalTotal);
        // The calculator adjusts by the difference, and its entries are read back into the table
        // model.
        currentPayroll.adjust(difference);
        entryModel.setRows(currentPayroll.getEntries());
        // The table is notified so the adjusted amounts appear at once.
        entryTable.tableChanged(new TableModelEvent(entryModel));

    }

}
