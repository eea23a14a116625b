/*
 * Shows a weekly attendance grid for the current branch, with rows for each employee's attendance
 * slots and one column per weekday from Monday to Sunday, and lets the user edit, add, delete and
 * print it. The week and year spinners feed loadWeek, which fixes the Monday-to-Sunday range in
 * startDate and endDate, refills the table model from each employee's WeeklyAttendance and shows
 * the range in the period field. Double-clicks, toolbar actions and the cell renderer map a table
 * cell back to its record through the EntryHolder of that row: its source, its index and the
 * column's weekday. Add, edit and delete actions first check the modify permission. Edits and
 * deletions also stop when the source reports the payroll closed for the date concerned, and
 * printing turns the rows into an XML document for the cash drawer printer.
 */
package com.fenvolio.bspos.attendance;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.attendance.AttendanceRecord;
import com.fenvolio.propsbs.attendance.WorkDay;
import com.fenvolio.propsbs.attendance.weekly.WeeklyAttendance;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.ledger.LoanDeleter;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DisplayField;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.print.PrintException;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Menu;
import com.fenvolio.propsui.text.Message;
import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.employee2.EmployeeSearchDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttendanceReport extends FormFrame
{
    /**
     * Monday of the week shown, set by loadWeek; used for new records, for reloading a row's
     * source and for the payroll check when removing an employee.
     */
    private LocalDate startDate;
    /**
     * Sunday of the week shown, always set together with startDate by loadWeek.
     */
    private LocalDate endDate;
    /**
     * Holds one EntryHolder per table row; created in init after the components, and every handler
     * looks up its row here by the table row index.
     */
    protected AttendanceTableModel tableModel;
    private ActionButton addButton;
    /**
     * Columns 0 and 1 hold the id and the employee, columns 2 to 8 the days Monday to Sunday;
     * every handler and the XML export rely on this column order.
     */
    protected CashCutTable table;
    private JScrollPane tableScroll;
    private JToolBar.Separator separator3;
    private JToolBar.Separator separator2;
    private JToolBar.Separator separator1;
    private JToolBar toolBar;
    private CaptionLabel2 weekLabel;
    private DisplayField periodField;
    private ActionButton2 printButton;
    private ActionButton removeAttendanceButton;
    private ActionButton removeButton;
    /**
     * Week number from 1 to 53; each change of its value reloads the table.
     */
    private SpinnerField weekSpinner;
    /**
     * Year of the week to load; it has no listener, so its value is read only when a week load
     * runs.
     */
    private SpinnerField yearSpinner;

    /**
     * Builds the print document: a root asistencia_general holding one reporte element with the
     * branch name and the period text, and under it one renglon element per table row. Each
     * renglon takes columns 0 and 1 as id and empleado and columns 2 to 8 as lunes to domingo, so
     * a table of three rows gives three renglon elements. Values are read from the table view,
     * which means the exported text matches what the cells show.
     */
    protected Document buildXmlDocument() throws ParserConfigurationException,
            TransformerConfigurationException, TransformerException
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.newDocument();
        Element root = doc.createElement("asistencia_general");
        doc.appendChild(root);
        
        Element rowElement = doc.createElement("reporte");
        root.appendChild(rowElement);
        rowElement.setAttribute("nombre_sucursal",AppContext.instance.branch.getName());
        rowElement.setAttribute("periodo", periodField.getText());
        
        int count = table.getRowCount();
        for(int i=0;i<count;i++){
            Element r = doc.createElement("renglon");
            rowElement.appendChild(r);
            r.setAttribute("id", String.valueOf(table.getValueAt(i, 0)));
            r.setAttribute("empleado", String.valueOf(table.getValueAt(i, 1)));
            // A day without a record holds null, so it is written as an empty attribute instead of
            // calling toString on null.
            r.setAttribute("lunes", table.getValueAt(i, 2) == null ? "" : table.getValueAt(i, 2).toString());
            r.setAttribute("martes", table.getValueAt(i, 3) == null ? "" : table.getValueAt(i, 3).toString());
            r.setAttribute("miercoles", table.getValueAt(i, 4) == null ? "" : table.getValueAt(i, 4).toString());
            r.setAttribute("jueves", table.getValueAt(i, 5) == null ? "" : table.getValueAt(i, 5).toString());
            r.setAttribute("viernes", table.getValueAt(i, 6) == null ? "" : table.getValueAt(i, 6).toString());
            r.setAttribute("sabado", table.getValueAt(i, 7) == null ? "" : table.getValueAt(i, 7).toString());
            r.setAttribute("domingo", table.getValueAt(i, 8) == null ? "" : table.getValueAt(i, 8).toString());
        }
        return doc;
    }

    /**
     * All setup is delegated to init, which builds the form and loads the current week.
     */
    public AttendanceReport()
    {
        init();
    }

    /**
     * The order of steps matters: the components must exist before the model is attached, and the
     * model must exist before the week spinner is set, because setting it can fire the change
     * listener that runs loadWeek and clears the model.
     */
    private void init()
    {
        initComponents();
        tableModel = new AttendanceTableModel(this);
        table.setModel(tableModel);
        tableModel.setTable(table);
        // ALIGNED_WEEK_OF_YEAR counts blocks of seven days from the first day of the year, so days
        // 1 to 7 are week 1 and day 10 is week 2; loadWeek converts the number back with the same
        // field.
        weekSpinner.setValue(LocalDate.now().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
        yearSpinner.setValue(LocalDate.now().get(ChronoField.YEAR));
        Basic.translate(getComponents());
        pack();

        // Only double-clicks open the editor; a single click just selects the cell that
        // editAttendance reads from the table selection.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() < 2) {
                    return;
                }
                editAttendance();
            }
        });

        // Each weekday column gets its own renderer instance, which colors cells with incidents;
        // columns 0 and 1 keep the table's default rendering.
        table.getColumnModel().getColumn(2).setCellRenderer(new CellRenderer()); //Lunes
        table.getColumnModel().getColumn(3).setCellRenderer(new CellRenderer()); //Martes
        table.getColumnModel().getColumn(4).setCellRenderer(new CellRenderer()); //Miercoles
        table.getColumnModel().getColumn(5).setCellRenderer(new CellRenderer()); //Jueves
        table.getColumnModel().getColumn(6).setCellRenderer(new CellRenderer()); //Viernes
        table.getColumnModel().getColumn(7).setCellRenderer(new CellRenderer()); //Sabado
        table.getColumnModel().getColumn(8).setCellRenderer(new CellRenderer()); //Domingo

        // Setting the week may already have run loadWeek through the listener, but that happens
        // before the year is set and does not happen at all when the week equals the spinner's
        // start value of 52; this call loads the current week with the year in place.
        loadWeek(LocalDate.now().get(ChronoField.ALIGNED_WEEK_OF_YEAR));
    }

    /**
     * Opens the edit dialog for the selected day cell. An existing record is edited unless its
     * check-in date falls in a closed payroll; an empty cell creates a new record at the start of
     * that day, which is added to the row's source once the dialog returns a result. In both cases
     * the result is written into the cell, so the table shows it without reloading the week.
     */
    protected void editAttendance()
    {
        if(AppContext.instance.user.hasPermission("assistance, modify assistance") == false){
            JOptionPane.showMessageDialog(rootPane,Message.instance.get("not permission to")+": "+Menu.instance.get("assistance, modify assistance"));
            return;
        }

        int col = table.getSelectedColumn();
        int row = table.getSelectedRow();

        // The row's EntryHolder carries the WeeklyAttendance source and the index of the record
        // slot this row shows.
        EntryHolder entry = (EntryHolder) tableModel.getRow(row);

        Asistencia asis = null;
        DayOfWeek day = null;

        // The column picks the weekday, and the record is looked up in the row's source by the
        // row's index and the date of that weekday in the source's week; for column 4 this is the
        // Wednesday two days after the week start.
        switch(col){
            case 2: //Lunes
                day = DayOfWeek.MONDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId, dateForDay(DayOfWeek.MONDAY,entry.source.getWeekStart()));
                break;
            case 3: //Martes
                day = DayOfWeek.TUESDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.TUESDAY,entry.source.getWeekStart()));
                break;
            case 4: //Miercoles
                day = DayOfWeek.WEDNESDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.WEDNESDAY,entry.source.getWeekStart()));
                break;
            case 5: //Jueves
                day = DayOfWeek.THURSDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.THURSDAY,entry.source.getWeekStart()));
                break;
            case 6: //Viernes
                day = DayOfWeek.FRIDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.FRIDAY,entry.source.getWeekStart()));
                break;
            case 7: //Sabado
                day = DayOfWeek.SATURDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.SATURDAY,entry.source.getWeekStart()));
                break;
            case 8: //Domingo
                day = DayOfWeek.SUNDAY;
                asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.SUNDAY,entry.source.getWeekStart()));
                break;
        }

        // Columns that are not weekdays cannot be edited
        if(day == null){
            return;
        }

        try {
            if(asis != null){
                // The payroll check here uses the record's own check-in date.
                if(entry.source.isPayrollClosed(asis.getCheckIn().toLocalDate())){
                    JOptionPane.showMessageDialog(rootPane,Message.instance.get("payroll cant modify"));
                    return;
                }

                AttendanceEditDialog dialog = new AttendanceEditDialog(asis);
                dialog.setVisible(true);
                if(dialog.getResult() != null){
                    table.setValueAt(dialog.getResult(), row, col);
                }
            }else{
                // The new record's date is taken from the form's startDate week at LocalTime.MIN,
                // the midnight that begins the chosen day.
                LocalDateTime dte = LocalDateTime.of(dateForDay(day, startDate).getDate(), LocalTime.MIN);

                if(!entry.source.isPayrollClosed(dte.toLocalDate())){
                    AttendanceEditDialog dialog = new AttendanceEditDialog(dte,entry.source.getEmployee());
                    dialog.setVisible(true);
                    if(dialog.getResult() != null){
                        // Adding the record to the row's source lets the renderer and later edits
                        // or deletions of this cell find it.
                        entry.source.addRecord(dialog.getResult());
                        if(dialog.getResult() != null){
                            table.setValueAt(dialog.getResult(), row, col);
                        }
                    }
                }else{
                    JOptionPane.showMessageDialog(rootPane,Message.instance.get("payroll cant modify"));
                }
            }
        }catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Rebuilds the whole table for the given week number and the year spinner's year. It moves
     * today's date into that aligned week, sets the year, then snaps to the Monday on or before
     * and the Sunday on or after, so the range is always Monday to Sunday. For example, if the
     * adjusted date is a Wednesday, startDate is two days earlier and endDate four days later.
     * Each employee adds as many rows as their WeeklyAttendance reports in getCount, indexed from
     * 0.
     */
    private void loadWeek(int week)
    {
        try {
            // Setting ALIGNED_WEEK_OF_YEAR shifts the date by whole weeks, so it keeps its
            // position inside the aligned week; withYear then keeps month and day where that day
            // exists in the target year.
            LocalDate dt = LocalDate.now().with(ChronoField.ALIGNED_WEEK_OF_YEAR,week).withYear((Integer)yearSpinner.getValue());
            startDate = dt.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            endDate = dt.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
            periodField.setText(startDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))+"  "+Basic.instance.get("to")+"  "+endDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            // Clearing first keeps rows of the previously shown week out of the model.
            tableModel.clear();
            List<Empleado> empleados = (List<Empleado>) (List) Empleado.findAll();
            for(Empleado e : empleados){
                WeeklyAttendance records = new WeeklyAttendance(startDate,endDate,e,AppContext.instance.branch);
                for(int i=0;i<records.getCount();i++){
                    // The index i tells the row which of the employee's record slots in the week
                    // it shows; an employee with a count of two gets rows with 0 and 1.
                    tableModel.addRow(new EntryHolder(i, records));
                }
            }

            // Tells the table the whole model changed so it re-reads the row count and every cell.
            table.tableChanged(new TableModelEvent(tableModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Creates the toolbar buttons, spinners, label, period field and table, routes each button and
     * the week spinner to its handler, and lays the controls out in one row above the scrollable
     * table.
     */
    private void initComponents()
    {
        toolBar = new JToolBar();
        printButton = new ActionButton2();
        separator1 = new JToolBar.Separator();
        addButton = new ActionButton();
        separator2 = new JToolBar.Separator();
        removeButton = new ActionButton();
        separator3 = new JToolBar.Separator();
        removeAttendanceButton = new ActionButton();
        tableScroll = new JScrollPane();
        table = new CashCutTable();
        weekSpinner = new SpinnerField();
        weekLabel = new CaptionLabel2();
        periodField = new DisplayField();
        yearSpinner = new SpinnerField();

        toolBar.setRollover(true);

        printButton.setText("print");
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        printButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                onPrintClicked(evt);
            }
        });
        toolBar.add(printButton);
        toolBar.add(separator1);

        addButton.setText("add");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                onAddClicked(evt);
            }
        });
        toolBar.add(addButton);
        toolBar.add(separator2);

        removeButton.setText("remove");
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                onRemoveClicked(evt);
            }
        });
        toolBar.add(removeButton);

        toolBar.add(separator3);

        removeAttendanceButton.setText("remove asistance");
        removeAttendanceButton.setFocusable(false);
        removeAttendanceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeAttendanceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeAttendanceButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                onRemoveAttendanceClicked(evt);
            }
        });
        toolBar.add(removeAttendanceButton);

        tableScroll.setViewportView(table);

        // Week range 1 to 53 with a start value of 52; init replaces the value with the current
        // week.
        weekSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(52), Integer.valueOf(1), Integer.valueOf(53), Integer.valueOf(1)));
        weekSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                onWeekChanged(evt);
            }
        });

        weekLabel.setText("week:");

        periodField.setText("period");

        // The no-argument number model starts at 0 with step 1 and no bounds; init sets it to the
        // current year.
        yearSpinner.setModel(new SpinnerNumberModel());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 948, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(weekLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(weekSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(yearSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(periodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE).addComponent(weekSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(weekLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(periodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(yearSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tableScroll, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE).addContainerGap())
        );
        pack();
    }

    private void onPrintClicked(ActionEvent evt)
    {
        printReport();
    }

    /**
     * Lets the user pick an employee and adds one more row for them in the current week; closing
     * the search without a selection does nothing.
     */
    private void onAddClicked(ActionEvent evt)
    {
        if(AppContext.instance.user.hasPermission("assistance, modify assistance") == false){
            JOptionPane.showMessageDialog(rootPane,Message.instance.get("not permission to")+": "+Menu.instance.get("assistance, modify assistance"));
            return;
        }

        CellInfo diag = new EmployeeSearchDialog("");
        diag.setVisible(true);
        if(diag.getSelection() == null){
            return;
        }
        addEmployee((Empleado)diag.getSelection());
    }

    private void onRemoveClicked(ActionEvent evt)
    {
        removeEmployee();
    }

    private void onRemoveAttendanceClicked(ActionEvent evt)
    {
        removeAttendance();
    }

    /**
     * The spinner's number model holds an Integer, so the value unboxes directly to the week
     * number.
     */
    private void onWeekChanged(ChangeEvent evt)
    {
        loadWeek((int)weekSpinner.getValue());
    }

    /**
     * Adds one row for the employee covering startDate to endDate, refused with a message when the
     * employee has no position. The row's index is the number of rows already holding the same
     * employee, so an employee shown in two rows gets index 2 and the new row points at their
     * third record slot in the week. The new row gets its own WeeklyAttendance, separate from the
     * sources of the existing rows.
     */
    private void addEmployee(Empleado e)
    {
        try {
            if(e.getPosition() == null){
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("select a post"));
                return;
            }

            // Next index for this employee: number of rows already shown for them
            Integer employeeId = 0;
            // Matching relies on Empleado.equals against each row's source employee.
            for(int i=table.getRowCount() - 1;i>=0;i--){
                EntryHolder holder = (EntryHolder) tableModel.getRow(i);
                if(e.equals(holder.source.getEmployee())){
                    employeeId++;
                }
            }
            WeeklyAttendance records = new WeeklyAttendance(startDate,endDate,e,AppContext.instance.branch);
            tableModel.addRow(new EntryHolder(employeeId,records));
            table.tableChanged(new TableModelEvent(tableModel));
        }catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Returns the date of the given weekday in the Monday-to-Sunday week containing startDate,
     * wrapped in a WorkDay. Setting DAY_OF_WEEK stays inside that week, so from a Monday, FRIDAY
     * (value 5) gives the date four days later and SUNDAY (value 7) six days later.
     */
    public WorkDay dateForDay(DayOfWeek day,LocalDate startDate)
    {
        LocalDate date = startDate.with(ChronoField.DAY_OF_WEEK, day.getValue());
        return  new WorkDay(date);
    }

    /**
     * Deletes the record behind the selected day cell after the permission and selection checks. A
     * non-day column or an empty cell ends without a message. When the record's date is not in a
     * closed payroll, LoanDeleter removes it, the cell is cleared and the row's source is reloaded
     * for the shown week, so later lookups for this row no longer return the deleted record.
     */
    protected void removeAttendance()
    {
        try{
            if(AppContext.instance.user.hasPermission("assistance, modify assistance") == false){
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("not permission to")+": "+Menu.instance.get("assistance, modify assistance"));
                return;
            }

            int col = table.getSelectedColumn();
            int row = table.getSelectedRow();

            if(row < 0){
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("select row"));
                return;
            }

            EntryHolder entry = (EntryHolder) tableModel.getRow(row);

            Empleado employee = entry.source.getEmployee();
            Asistencia asis = null;

            switch(col){
                case 2: //Lunes
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.MONDAY,entry.source.getWeekStart()));
                    break;
                case 3: //Martes
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.TUESDAY,entry.source.getWeekStart()));
                    break;
                case 4: //Miercoles
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.WEDNESDAY,entry.source.getWeekStart()));
                    break;
                case 5: //Jueves
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.THURSDAY,entry.source.getWeekStart()));
                    break;
                case 6: //Viernes
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.FRIDAY,entry.source.getWeekStart()));
                    break;
                case 7: //Sabado
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.SATURDAY,entry.source.getWeekStart()));
                    break;
                case 8: //Domingo
                    asis = (Asistencia)entry.source.getRecord(entry.employeeId,dateForDay(DayOfWeek.SUNDAY,entry.source.getWeekStart()));
                    break;
            }

            if(asis == null){
                return;
            }

            if(!entry.source.isPayrollClosed(asis.getDateTime().toLocalDate())){
                LoanDeleter del = new LoanDeleter(employee,AppContext.instance);
                del.deleteRecord(asis);

                table.setValueAt(null, row, col);

                entry.source.reload(startDate, endDate);
                JOptionPane.showMessageDialog(this,Message.instance.get("the asistance was remove"));
            }else{
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("payroll cant modify"));
            }
        }catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Sends the XML from buildXmlDocument to MainFrame.cashDrawer. An empty table only shows a
     * message; print failures are shown with their exception details, while XML build failures
     * show a generic cannot-print message.
     */
    protected void printReport()
    {
        try{
            if(table.getRowCount() <= 0){
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("nothing to print"));
                return;
            }

            try {
                MainFrame.cashDrawer.print(buildXmlDocument());
            } catch (PrintException ex) {
                ExMessage.show(rootPane, ex);
            }
        }catch(ParserConfigurationException | TransformerException ex){
            JOptionPane.showMessageDialog(rootPane,Message.instance.get("cant print"));
        }
    }

    /**
     * Deletes every record of the selected row's source after a selection check, a permission
     * check and a yes/no confirmation, in that order. The closed-payroll check uses the Monday of
     * the shown week. Afterwards the whole week is reloaded, because the rows still in the model
     * would no longer match the stored records.
     */
    private void removeEmployee()
    {
        int row = table.getSelectedRow();

        if (row < 0) {
            JOptionPane.showMessageDialog(rootPane, Message.instance.get("select row"));
            return;
        }

        if(AppContext.instance.user.hasPermission("assistance, modify assistance") == false){
            JOptionPane.showMessageDialog(rootPane,Message.instance.get("not permission to")+": "+Menu.instance.get("assistance, modify assistance"));
            return;
        }

        int i = JOptionPane.showConfirmDialog(rootPane, Message.instance.get("sure delete employee records?"), Message.instance.get("delete record"), JOptionPane.YES_NO_OPTION);

        if (i != JOptionPane.YES_OPTION) {
            return;
        }

        EntryHolder holder = (EntryHolder) tableModel.getRow(row);

        try {
            if(holder.source.isPayrollClosed(startDate)){
                JOptionPane.showMessageDialog(rootPane,Message.instance.get("payroll cant modify"));
                return;
            }
            LoanDeleter del = new LoanDeleter(holder.source.getEmployee(), AppContext.instance);
            del.deleteAll(holder.source);
            loadWeek((int) weekSpinner.getValue());
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    // Draws day cells, in red when the record has an incident
    class CellRenderer extends CaptionLabel2 implements TableCellRenderer
    {

        /**
         * The table font is applied only when the application context exists; setOpaque makes the
         * label paint the background chosen for each cell.
         */
        public CellRenderer()
        {
            if(AppContext.instance != null){
                applyCellFont();
            }
            setOpaque(true);
        }

        /**
         * Swing reuses this one label for every cell of its column, so text, foreground and
         * background are set on every call. The record is found as in editAttendance, through the
         * row's EntryHolder and the column's weekday; red means the record has an incident, black
         * means it has none or there is no record.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            if (value != null) {
                setText(String.valueOf(value));
            } else {
                setText("");
            }

            AttendanceRecord asis = null;

            EntryHolder holder = (EntryHolder) tableModel.getRow(row);

            switch(col){
                case 2: //Lunes
                    asis = holder.source.getRecord(holder.employeeId,dateForDay(DayOfWeek.MONDAY, holder.source.getWeekStart()));
                    break;
                case 3: //Martes
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.TUESDAY, holder.source.getWeekStart()));
                    break;
                case 4: //Miercoles
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.WEDNESDAY, holder.source.getWeekStart()));
                    break;
                case 5: //Jueves
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.THURSDAY, holder.source.getWeekStart()));
                    break;
                case 6: //Viernes
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.FRIDAY, holder.source.getWeekStart()));
                    break;
                case 7: //Sabado
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.SATURDAY, holder.source.getWeekStart()));
                    break;
                case 8: //Domingo
                    asis = holder.source.getRecord(holder.employeeId, dateForDay(DayOfWeek.SUNDAY, holder.source.getWeekStart()));
                    break;
                default:
                    break;
            }

            if(asis == null || asis.getIncident() == null){
                 setForeground(Color.BLACK);
            }else{
                 setForeground(Color.RED);
            }

            if (isSelected) {
                this.setBackground(Color.LIGHT_GRAY);
            } else {
                // Unselected rows alternate: even rows are white, odd rows use the table's own
                // background, so among rows 0 to 3 the white ones are 0 and 2.
                if (row % 2 == 0) {
                    this.setBackground(Color.WHITE);
                } else {
                    this.setBackground(table.getBackground());
                }
            }
            return this;
        }

        private final void applyCellFont()
        {
            this.setFont(FontSettings.tableFont);
        }
    }
}
