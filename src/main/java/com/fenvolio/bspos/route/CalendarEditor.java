/*
 * Edits the client list of one visit calendar (a RutaVisita) through a RouteCalendarService
 * created in the constructor, while the route list frame that opened it stays hidden until onClose
 * shows it again. Three tables share this window. The detail table holds the calendar's rows. The
 * route client table holds clients found by name search or chosen in the client panel. The day
 * table shows what findByDate returns for the chosen date. After each change through the two arrow
 * buttons, the detail table is reloaded from getDetails, so it shows the service's state rather
 * than local edits.
 */
package com.fenvolio.bspos.route;

import com.fenvolio.bspos.pricing.BigDecimalCellEditor;
import com.fenvolio.bspos.clientselect.ClientChangeListener;
import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.RutaVisita;
import com.fenvolio.propsbs.persist.RutaVisitaDet;
import com.fenvolio.propsbs.service.RouteCalendarService;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;

/**
 * Also serves as the ClientChangeListener of its own client panel, so a client chosen there is
 * added to the route client table through notifyChanged.
 */
public class CalendarEditor extends FormFrame implements ClientChangeListener {

    /**
     * Holds the calendar's detail rows; it is built with the service and the table, and its rows
     * are replaced from getDetails after every load or move.
     */
    private VisitDetailTableModel calendarDetailModel;
    private ClientTableModel clientModel;
    /**
     * Holds the rows for the date in dateChooser, refilled only by refreshDays.
     */
    private RouteCalendarTableModel dayModel;
    /**
     * Single service for this calendar; the details are read, added, removed and looked up by date
     * only through it.
     */
    private RouteCalendarService calendarService;
    /**
     * Hidden while this editor is open and made visible again in onClose.
     */
    private final RouteListFrame routeFrame;

    /**
     * The service is created before init because init builds the detail model from it and ends by
     * loading data; if creating the service throws AppException, no window is built.
     */
    public CalendarEditor(RutaVisita v, RouteListFrame frame) throws AppException {
        this.calendarService = new RouteCalendarService(v, AppContext.current);
        this.routeFrame = frame;
        init();
    }

    /**
     * Order matters: the widgets must exist before the models are attached, and loadData runs
     * last, once all three models are in place.
     */
    private void init() {
        createComponents();
        // Hides the list frame; onClose is the only place in this class that shows it again.
        routeFrame.setVisible(false);
        calendarDetailModel = new VisitDetailTableModel(calendarService, calendarTable);
        calendarTable.setModel(calendarDetailModel);
        calendarDetailModel.configureColumns(calendarTable);
        clientModel = new ClientTableModel();
        clientTable.setModel(clientModel);
        clientModel.configureColumns(clientTable);
        dayModel = new RouteCalendarTableModel();
        dayTable.setModel(dayModel);
        dayModel.configureColumns(dayTable);
        // Column 0 of the detail table is edited with a BigDecimalCellEditor, so values typed
        // there are handled as decimal numbers.
        calendarTable.getColumnModel().getColumn(0).setCellEditor(new BigDecimalCellEditor());
        dateChooser.setDateFormat("EEE dd/MM/yyyy");
        clientPicker.setChangeListener(this);
        // Fixes the picker at 350 by 32 pixels, which matches the 350-pixel width the layout
        // reserves for it.
        clientPicker.setPreferredSize(new Dimension(350, 32));
        clientPicker.setMaximumSize(new Dimension(350, 32));
        clientPicker.setMinimumSize(new Dimension(350, 32));
        Basic.localize(getComponents());
        pack();
        // Every date change reloads the day table, the same as pressing the calendar button.
        dateChooser.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                refreshDays();
            }
        });
        searchField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter runs the search: the typed text and the calendar's route go to
                // Cliente.findByName, and the result replaces the route client rows. A failure
                // here is only written to the global logger, with no dialog.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        clientModel.setRows(Cliente.findByName(searchField.getText(), calendarService.getRutaVisita().getRuta()));
                        clientTable.tableChanged(new TableModelEvent(clientModel));
                    } catch (AppException ex) {
                        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
        });
        loadData();
    }

    /**
     * Builds the widgets and lays them out in two columns. The left column holds the detail table,
     * the two arrow buttons and the date row. The right column holds the search field, the route
     * client table and the client picker. The day table spans the full width below both.
     */
    private void createComponents() {
        dateChooser = new DateField();
        clientPicker = new ClientPanel();
        searchField = new TextField();
        nameLabel = new CaptionLabel2();
        clientLabel = new CaptionLabel2();
        dateLabel = new CaptionLabel2();
        addButton = new ActionButton2();
        removeButton = new ActionButton2();
        calendarButton = new ActionButton2();
        calendarScroll = new JScrollPane();
        calendarTable = new CashCutTable();
        clientScroll = new JScrollPane();
        clientTable = new CashCutTable();
        dayScroll = new JScrollPane();
        dayTable = new CashCutTable();
        clientPicker.setAddButtonVisible(Boolean.FALSE);
        nameLabel.setText("name:");
        clientLabel.setText("client:");
        dateLabel.setText("date:");
        // The >> button calls moveSelectedDetails, which removes the selected detail rows from the
        // calendar.
        addButton.setText(">>");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                moveSelectedDetails(evt);
            }
        });
        // The << button calls moveSelectedClients, which adds the selected route clients to the
        // calendar.
        removeButton.setText("<<");
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                moveSelectedClients(evt);
            }
        });
        calendarButton.setText("see calendar");
        calendarButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showCalendar(evt);
            }
        });
        calendarScroll.setBorder(BorderFactory.createTitledBorder("calendar client"));
        calendarScroll.setViewportView(calendarTable);
        clientScroll.setBorder(BorderFactory.createTitledBorder("route client"));
        clientScroll.setViewportView(clientTable);
        dayScroll.setBorder(BorderFactory.createTitledBorder("calendar"));
        dayScroll.setViewportView(dayTable);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(dayScroll)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(calendarScroll, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(layout.createSequentialGroup()
                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(calendarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(clientScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clientPicker, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clientScroll, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                .addGap(45, 45, 45)
                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(clientPicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addComponent(calendarScroll, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(calendarButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dayScroll, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addGap(9, 9, 9)));
        pack();
    }

    /**
     * Passes the selected detail rows to removeDetails, then rebuilds the whole detail table from
     * getDetails; with nothing selected, an empty list is passed. If either call throws, the error
     * is shown and the table keeps its previous rows, because setRows is never reached.
     */
    private void moveSelectedDetails(ActionEvent evt) {
        try {
            calendarService.removeDetails(selectedDetails());
            calendarDetailModel.setRows(calendarService.getDetails());
            calendarTable.tableChanged(new TableModelEvent(calendarDetailModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Counterpart of moveSelectedDetails: the selected route clients go to addClients, then the
     * detail table is rebuilt from getDetails so it shows whatever the service now holds. An
     * AppException is shown and leaves the table unchanged.
     */
    private void moveSelectedClients(ActionEvent evt) {
        try {
            calendarService.addClients(selectedClients());
            calendarDetailModel.setRows(calendarService.getDetails());
            calendarTable.tableChanged(new TableModelEvent(calendarDetailModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void showCalendar(ActionEvent evt) {
        refreshDays();
    }

    /**
     * Collects the model row for each selected row of the client table, in table order. For
     * example, selecting rows 0 and 3 of five gives a two-element list holding rows 0 and 3.
     */
    private List<Cliente> selectedClients() {
        List l = new ArrayList();
        for (int t = 0; t < clientTable.getRowCount(); t++) {
            if (clientTable.isRowSelected(t)) {
                l.add(clientModel.getRow(t));
            }
        }
        return l;
    }

    /**
     * Same scan as selectedClients, run over the detail table, producing the RutaVisitaDet list
     * that removeDetails receives.
     */
    private List<RutaVisitaDet> selectedDetails() {
        List l = new ArrayList();
        for (int t = 0; t < calendarTable.getRowCount(); t++) {
            if (calendarTable.isRowSelected(t)) {
                l.add(calendarDetailModel.getRow(t));
            }
        }
        return l;
    }

    /**
     * Casts the dateChooser value to Date and replaces the day rows with the result of findByDate;
     * shared by the date listener and the calendar button.
     */
    private void refreshDays() {
        try {
            Date d = ((Date) dateChooser.getValue());
            dayModel.setRows(calendarService.findByDate(d));
            dayTable.tableChanged(new TableModelEvent(dayModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * Shows the route list frame again, undoing the hide done in init.
     */
    @Override
    protected void onClose() {
        routeFrame.setVisible(true);
    }

    /**
     * Fills the detail table from the service, then fills the route client table with a findByName
     * search using an empty text on the calendar's route. Both steps share one try block, so if
     * the first load fails the second is skipped.
     */
    private void loadData() {
        try {
            calendarDetailModel.setRows(calendarService.getDetails());
            calendarTable.tableChanged(new TableModelEvent(calendarDetailModel));
            clientModel.setRows(Cliente.findByName("", calendarService.getRutaVisita().getRuta()));
            clientTable.tableChanged(new TableModelEvent(clientModel));
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }
    private ActionButton2 addButton;
    private CashCutTable calendarTable;
    private ActionButton2 calendarButton;
    private JScrollPane calendarScroll;
    private JScrollPane clientScroll;
    private CaptionLabel2 nameLabel;
    private ClientPanel clientPicker;
    private CaptionLabel2 clientLabel;
    private CashCutTable clientTable;
    private CaptionLabel2 dateLabel;
    private DateField dateChooser;
    private TextField searchField;
    private JScrollPane dayScroll;
    private CashCutTable dayTable;
    private ActionButton2 removeButton;

    /**
     * Called by clientPicker, which registered this editor in init. A null client is ignored. Any
     * other client is handed to putRow on the route client model, so it can then be moved into the
     * calendar with <<.
     */
    @Override
    public void notifyChanged() {
        if (clientPicker.getClient() == null) {
            return;
        }
        clientModel.putRow(clientPicker.getClient());
        clientTable.tableChanged(new TableModelEvent(clientModel));
    }
}
