/*
 * A Swing dialog that works out and registers the Christmas bonus of one employee picked from an
 * employee picker. Picking an employee runs onEmployeeChanged, which loads the current benefit
 * period from BenefitCalculator into the two read-only date fields and then calls recalculate.
 * recalculate reads the salary and those dates and fills the admission date, period years, years
 * old, daily salary and bonus labels. Enter in the salary field, the calc button and the today
 * check box also rerun recalculate. Accept hands the salary and the shown period to
 * BenefitCalculator.register and closes the dialog on success.
 */
package com.fenvolio.bspos.benefits;

import com.fenvolio.bspos.employee2.EmployeePicker;
import com.fenvolio.bspos.employee2.EmployeeSelectionListener;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.benefits.BenefitCalculator;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.EmpleadoPrestacion;
import com.fenvolio.propsbs.types.BenefitType;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.propsui.dialog.BaseDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Implements EmployeeSelectionListener so that the picker, once given this dialog through
 * setListener in initialize, calls onEmployeeChanged whenever the selection changes.
 */
public class BonusDialog extends BaseDialog implements EmployeeSelectionListener
{
    /**
     * End date that was in endDateField just before the today box was ticked, kept so unticking
     * can put it back; it stays null until the box is ticked for the first time.
     */
    private Date savedDate;
    private ActionButton acceptButton;
    private ActionButton2 calcButton;
    /**
     * Shows the bonus from calculateBonus; recalculate and onEmployeeChanged blank it when there
     * is no salary, no admission date or a failure.
     */
    private ValueLabel christmasBonusField;
    /**
     * Set once in initialize to the current date as dd/MM/yyyy and never changed afterwards, so it
     * keeps the day the dialog was opened.
     */
    private ValueLabel dateField;
    private ValueLabel admissionDateField;
    /**
     * Shows the fixed text "15" set in initialize; nothing in recalculate writes to it, so it does
     * not change with the employee or salary.
     */
    private ValueLabel daysField;
    private EmployeePicker employeeSelector;
    /**
     * Disabled for the user; its value comes only from the benefit period in onEmployeeChanged or
     * from onTodayToggled, and recalculate and accept read it back as a Date.
     */
    private DateField endDateField;
    private JToolBar toolBar;
    private CaptionLabel2 employeeLabel;
    private CaptionLabel2 daysLabel;
    private CaptionLabel2 periodYearsLabel;
    private CaptionLabel2 salaryWeekLabel;
    private CaptionLabel2 salaryDayLabel;
    private CaptionLabel2 christmasBonusLabel;
    private CaptionLabel2 startLabel;
    private CaptionLabel2 endLabel;
    private CaptionLabel2 admissionLabel;
    private CaptionLabel2 yearsOldLabel;
    private ValueLabel periodYearsField;
    private ValueLabel salaryDayField;
    /**
     * The amount typed here, under the caption "salary by week", is the value passed to
     * calculateDailySalary, calculateBonus and register; getDecimal returning null is treated as
     * no salary entered.
     */
    private NumericField salaryField;
    private DateField startDateField;
    /**
     * Stays disabled until onEmployeeChanged finds a benefit period that ends after the current
     * moment.
     */
    private CheckBox todayCheckBox;
    private ValueLabel yearsOldField;

    public BonusDialog() {
        initialize();

    }

    /**
     * createComponents must run first because every field is null until it has built the
     * components; the listener, sizes, style and texts below all depend on them.
     */
    private void initialize() {
        createComponents();

        employeeSelector.setListener(this);
        // Preferred, maximum and minimum are all set to 420 by 32, matching the fixed 420 width
        // the layout gives the picker, so it neither grows nor shrinks with the dialog.
        employeeSelector.setPreferredSize(new Dimension(420, 32));
        employeeSelector.setMaximumSize(new Dimension(420, 32));
        employeeSelector.setMinimumSize(new Dimension(420, 32));

        Basic.applyStyle(getComponents());

        // Enter in the salary field recomputes at once; like the calc button, a failure here is
        // only written to the global logger and nothing is shown to the user.
        salaryField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        recalculate();
                    } catch (AppException exception) {
                        Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
                    }
                }
            }
        });

        // Replaces the placeholder text "date" given in createComponents with the current day,
        // formatted day, month, then four-digit year with slashes.
        dateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        // Replaces the "days" placeholder; this is the only place the value is set.
        daysField.setText("15");

        // Packed again because the texts set above differ in width from the placeholders used in
        // the first pack, then centred on the screen by passing null to setLocationRelativeTo.
        pack();

        setLocationRelativeTo(null);
    }

    /**
     * Builds every component, gives the value labels placeholder texts that initialize or
     * recalculate later replace, wires the button, check box and key handlers, and arranges
     * everything with a GroupLayout.
     */
    private void createComponents()
    {
        admissionLabel = new CaptionLabel2();
        salaryWeekLabel = new CaptionLabel2();
        admissionDateField = new ValueLabel();
        salaryDayLabel = new CaptionLabel2();
        calcButton = new ActionButton2();
        salaryField = new NumericField();
        christmasBonusLabel = new CaptionLabel2();
        christmasBonusField = new ValueLabel();
        salaryDayField = new ValueLabel();
        employeeLabel = new CaptionLabel2();
        employeeSelector = new EmployeePicker();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        dateField = new ValueLabel();
        yearsOldLabel = new CaptionLabel2();
        daysLabel = new CaptionLabel2();
        daysField = new ValueLabel();
        startLabel = new CaptionLabel2();
        endLabel = new CaptionLabel2();
        yearsOldField = new ValueLabel();
        endDateField = new DateField();
        startDateField = new DateField();
        periodYearsLabel = new CaptionLabel2();
        periodYearsField = new ValueLabel();
        todayCheckBox = new CheckBox();

        // Closing the window disposes the dialog without registering anything; only accept calls
        // register.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        admissionLabel.setText("date of admission:");

        salaryWeekLabel.setText("salary by week:");

        admissionDateField.setHorizontalAlignment(SwingConstants.TRAILING);
        admissionDateField.setText("date of admission");

        salaryDayLabel.setText("salary by day:");

        calcButton.setText("calc");
        calcButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onCalcClicked(event);
            }
        });

        salaryField.setText("numericFieldC1");

        christmasBonusLabel.setText("christmas bonus:");

        christmasBonusField.setHorizontalAlignment(SwingConstants.TRAILING);
        christmasBonusField.setText("christmas bonus");

        salaryDayField.setHorizontalAlignment(SwingConstants.TRAILING);
        salaryDayField.setText("salary by day");

        employeeLabel.setText("employee:");

        // Turns off the picker's add button, so this dialog only selects employees and offers no
        // way to add one.
        employeeSelector.setShowAddButton(Boolean.FALSE);

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        // A non-focusable accept button keeps keyboard focus where it was, typically in the salary
        // field, when the button is clicked.
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onAcceptClicked(event);
            }
        });
        toolBar.add(acceptButton);

        dateField.setHorizontalAlignment(SwingConstants.TRAILING);
        dateField.setText("date");

        yearsOldLabel.setText("years old:");

        daysLabel.setText("days:");

        daysField.setHorizontalAlignment(SwingConstants.TRAILING);
        daysField.setText("days");

        startLabel.setText("start:");

        endLabel.setText("end:");

        yearsOldField.setHorizontalAlignment(SwingConstants.TRAILING);
        yearsOldField.setText("years old");

        // Both period dates are disabled: they are filled from the calculator's current benefit or
        // by the today box, never typed in by the user.
        endDateField.setEnabled(false);
        startDateField.setEnabled(false);

        periodYearsLabel.setText("period years:");

        periodYearsField.setHorizontalAlignment(SwingConstants.TRAILING);
        periodYearsField.setText("period years");

        todayCheckBox.setText("today");
        // Enabled later only by onEmployeeChanged; the item listener below runs on every change of
        // state, including changes made from code.
        todayCheckBox.setEnabled(false);
        todayCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                onTodayToggled(event);
            }
        });

        // In the calls below, -2 is GroupLayout.PREFERRED_SIZE, -1 is GroupLayout.DEFAULT_SIZE and
        // 32767 is Short.MAX_VALUE, so most components keep their preferred size and only the
        // value columns may stretch.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the toolbar sits flush right with a 6 pixel margin; below it the employee
        // caption leads a block that holds the 420-wide picker over a row of right-aligned
        // captions, the salary line and two columns of results, with 24 pixel margins on both
        // sides.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addContainerGap(-1, Short.MAX_VALUE)
                                        .addComponent(toolBar, -2, -1, -2)
                                        .addGap(6, 6, 6)
                        )
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(24, 24, 24)
                                        .addComponent(employeeLabel, -2, -1, -2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                        .addGap(1, 1, 1)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                        .addComponent(admissionLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                                                                                        .addComponent(salaryWeekLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                                                                                        .addComponent(salaryDayLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                                                                                        .addComponent(startLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                                                                                        .addComponent(endLabel, GroupLayout.Alignment.TRAILING, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                        .addGroup(layout.createSequentialGroup()
                                                                                                        .addComponent(salaryField, -2, 120, -2)
                                                                                                        .addGap(18, 18, 18)
                                                                                                        .addComponent(calcButton, -2, -1, -2)
                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                                                                                        .addComponent(dateField, -2, 120, -2)
                                                                                        )
                                                                                        .addGroup(layout.createSequentialGroup()
                                                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                                                                        .addComponent(salaryDayField, GroupLayout.Alignment.LEADING, -1, 120, 32767)
                                                                                                                        .addComponent(admissionDateField, GroupLayout.Alignment.LEADING, -1, 120, 32767)
                                                                                                                        .addComponent(endDateField, GroupLayout.Alignment.LEADING, -1, -1, 32767)
                                                                                                                        .addComponent(startDateField, GroupLayout.Alignment.LEADING, -1, -1, 32767)
                                                                                                        )
                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                                                                        .addGroup(layout.createSequentialGroup()
                                                                                                                                        .addComponent(todayCheckBox, -2, -1, -2)
                                                                                                                                        .addGap(18, 18, 18)
                                                                                                                                        .addComponent(christmasBonusLabel, -2, -1, -2)
                                                                                                                        )
                                                                                                                        .addComponent(periodYearsLabel, -2, -1, -2)
                                                                                                                        .addComponent(yearsOldLabel, -2, -1, -2)
                                                                                                                        .addComponent(daysLabel, -2, -1, -2)
                                                                                                        )
                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                                                                        .addComponent(christmasBonusField, -1, -1, 32767)
                                                                                                                        .addComponent(periodYearsField, -1, -1, 32767)
                                                                                                                        .addComponent(yearsOldField, -1, -1, 32767)
                                                                                                                        .addComponent(daysField, -2, 120, -2)
                                                                                                        )
                                                                                                        .addGap(0, 0, 32767)
                                                                                        )
                                                                        )
                                                        )
                                                        .addComponent(employeeSelector, -2, 420, -2)
                                        )
                                        .addGap(24, 24, 24)
                        )
        );
        // Vertically, from the top: the 35-high toolbar, the picker row, the salary row aligned on
        // baseline, then two stacks side by side, with daily salary, admission, start and end
        // (with the today box) on the left and period years, years old, days and bonus on the
        // right.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(toolBar, -2, 35, -2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                        .addComponent(employeeSelector, -2, -1, -2)
                                                        .addComponent(employeeLabel, -2, -1, -2)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(salaryWeekLabel, -2, -1, -2)
                                                        .addComponent(salaryField, -2, -1, -2)
                                                        .addComponent(calcButton, -2, -1, -2)
                                                        .addComponent(dateField, -2, -1, -2)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(salaryDayLabel, -2, -1, -2)
                                                                                        .addComponent(salaryDayField, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(admissionLabel, -2, -1, -2)
                                                                                        .addComponent(admissionDateField, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(startDateField, -2, -1, -2)
                                                                                        .addComponent(startLabel, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                                                        .addComponent(endDateField, -2, -1, -2)
                                                                                        .addComponent(endLabel, -2, -1, -2)
                                                                                        .addComponent(todayCheckBox, -2, -1, -2)
                                                                        )
                                                        )
                                                        .addGroup(layout.createSequentialGroup()
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(periodYearsLabel, -2, -1, -2)
                                                                                        .addComponent(periodYearsField, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(yearsOldLabel, -2, -1, -2)
                                                                                        .addComponent(yearsOldField, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(daysLabel, -2, -1, -2)
                                                                                        .addComponent(daysField, -2, -1, -2)
                                                                        )
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                                        .addComponent(christmasBonusField, -2, -1, -2)
                                                                                        .addComponent(christmasBonusLabel, -2, -1, -2)
                                                                        )
                                                        )
                                        )
                                        .addGap(24, 24, 24)
                        )
        );

        // Sizes the dialog to the preferred sizes of the laid-out components; initialize packs
        // once more after it changes texts.
        pack();
    }

    /**
     * Same handling as the Enter key: the exception is logged at SEVERE and the labels keep
     * whatever recalculate had written before it failed.
     */
    private void onCalcClicked(ActionEvent event)
    {
        try
        {
            recalculate();
        }
        catch (AppException exception)
        {
            Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    private void onAcceptClicked(ActionEvent event)
    {
        accept();
    }

    /**
     * Ticking stores the current end date in savedDate and puts the current moment in its place;
     * unticking writes savedDate back. Either way recalculate then reworks period years, years old
     * and bonus for the new end date, and a failure is shown in a message box.
     */
    private void onTodayToggled(ItemEvent event)
    {

        try
        {
            if (todayCheckBox.isSelected())
            {
                savedDate = (Date) endDateField.getValue();
                endDateField.setValue(new Date());
            }
            else
            {
                endDateField.setValue(savedDate);
            }
            recalculate();
        }
        catch (AppException exception)
        {
            ExMessage.show(rootPane, exception);
        }
    }

    /**
     * Registers the bonus for the selected employee with the salary and the period shown in the
     * date fields, which may end today if the box is ticked. When no employee is picked or no
     * salary is entered it returns silently and the dialog stays open; the dialog is disposed only
     * after register returns without an exception.
     */
    protected void accept()
    {
        try
        {
            Empleado employee = employeeSelector.getEmployee();
            BigDecimal amount = salaryField.getDecimal();

            if (employee == null || amount == null)
            {
                return;
            }
            
            new BenefitCalculator(employee, BenefitType.CHRISTMAS_BONUS).register(amount, (Date)startDateField.getValue(), (Date)endDateField.getValue());
            dispose();
        }
        catch (AppException exception)
        {
            ExMessage.show(rootPane, exception); // the refusal (a period already paid, no salary) is told
        }
    }

    /**
     * Asks Basic.DEFAULT to translate the text "christmas bonus" and returns the result.
     */
    protected String getBonusTitle()
    {
        return Basic.DEFAULT.translate("christmas bonus");
    }

    /**
     * Called by the picker on each selection change; it loads the benefit period before
     * recalculate runs, because recalculate reads the dates from the fields rather than from the
     * calculator.
     */
    @Override
    public void onEmployeeChanged()
    {
        try
        {
            Empleado employee = employeeSelector.getEmployee();
            // With no employee the method returns before recalculate, so the labels and dates keep
            // the values of the previously picked employee.
            if (employee == null) return;

            // Without an admission date the period is not loaded; recalculate then takes its other
            // branch, clears the results and asks for the date of entry.
            if (employee.getAdmissionDate() != null)
            {
                // Moves focus to the salary field so the user can type the amount and press Enter
                // to get the bonus.
                salaryField.requestFocusInWindow();
                EmpleadoPrestacion benefit = new BenefitCalculator(employee, BenefitType.CHRISTMAS_BONUS).getCurrentBenefit();

                Date startDate = benefit.getStartDate();
                Date endDate = benefit.getEndDate();

                // The box is cleared before the new dates are set: if it was ticked, clearing it
                // runs onTodayToggled, which restores savedDate and recalculates, and the two
                // setValue calls below then overwrite that with the new employee's period.
                todayCheckBox.setSelected(false);
                // Today can be chosen only when the period ends after the current moment, so
                // ticking can only move the end date earlier. For example, a period ending next
                // month enables the box, while one that ended last month leaves it disabled.
                todayCheckBox.setEnabled(endDate.after(new Date()));

                startDateField.setValue(startDate);
                endDateField.setValue(endDate);
            }

            // Runs for both branches above: with an admission date it shows the results for the
            // new period, and without one it clears the fields and prompts.
            recalculate();
        }
        catch (AppException exception)
        {
            // Unlike the calc button path, a failure here is logged, the bonus label is emptied so
            // no earlier employee's bonus is left showing, and the error is also shown to the
            // user.
            Logger.getGlobal().log(Level.SEVERE, exception.getMessage(), exception);
            christmasBonusField.setText("");
            ExMessage.show(rootPane, exception);
        }
    }

    /**
     * Recomputes every result label from the current employee, salary and date fields. Exceptions
     * from BenefitCalculator pass to the caller, which decides whether to log them or show them,
     * and labels already written before the failure keep their new values.
     */
    private void recalculate() throws AppException
    {
        Empleado employee = employeeSelector.getEmployee();
        BenefitCalculator calculator;
        Date startDate, endDate;

        // No selected employee means there is nothing to compute and no label is touched.
        if (employee == null)
        {
            return;
        }

        if (employee.getAdmissionDate() != null)
        {
            // A fresh calculator is built on each call, so it always reflects the currently
            // selected employee.
            calculator = new BenefitCalculator(employee, BenefitType.CHRISTMAS_BONUS);
            startDate = (Date) startDateField.getValue();
            endDate = (Date) endDateField.getValue();

            // The admission date is taken from the calculator and shown as dd/MM/yyyy.
            admissionDateField.setText(new SimpleDateFormat("dd/MM/yyyy").format(calculator.getAdmissionDate()));
            // Period years and years old are computed from the dates in the fields, so they follow
            // the today box and are shown even when no salary is entered.
            periodYearsField.setText(String.valueOf(calculator.calculateYears(startDate, endDate)));
            yearsOldField.setText(String.valueOf(calculator.calculateYearsOld(endDate)));

            BigDecimal amount = salaryField.getDecimal();

            // A salary is needed only for the two money results; with none entered both are
            // blanked while the date-based values stay visible.
            if (amount != null)
            {
                // Both amounts are shown with BigDecimal.toString, so their scale and format are
                // whatever the calculator returns.
                salaryDayField.setText(calculator.calculateDailySalary(amount).toString());
                christmasBonusField.setText(calculator.calculateBonus(amount, startDate, endDate).toString());
            }
            else
            {
                salaryDayField.setText("");
                christmasBonusField.setText("");
            }
        }
        else
        {
            // Without an admission date nothing can be calculated
            salaryField.setDecimal(null);
            // Clears the results for an employee who has no admission date; the salary was reset
            // just above so a later Enter or calc cannot compute with it.
            admissionDateField.setText("");
            // The start date is set to the current date while the end date field is left
            // unchanged.
            startDateField.setValue(new Date());
            yearsOldField.setText("");
            christmasBonusField.setText("");
            salaryDayField.setText("");
            // Shows a modal message that blocks until dismissed; it appears every time recalculate
            // runs for such an employee, including from Enter, the calc button and the today box.
            JOptionPane.showMessageDialog(rootPane, Message.DEFAULT.translate("indicate date of entry"));
        }
    }
}
