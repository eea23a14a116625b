/*
 * Builds a cash-cut window that sums, for one date and one user, credit sales, credit devolutions,
 * credit payments, counted sales and counted devolutions, and shows them with a derived total. One
 * SaleLineTableModel is shared by every action. Search clears it, while clicking one of the five
 * amount fields, or pressing record, replaces its rows with the detail rows that a finder returns.
 * Each query reads the date and combo selections at the moment of the click and uses the shared
 * connection from AppContext. Every AppException is caught in place and shown in a dialog.
 */
package com.fenvolio.bspos.sales2;

import com.fenvolio.propsbs.persist.Pago;
import com.fenvolio.propsbs.persist.RegistroError;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.AmountField;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.DateField;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

//************************************************************
public class SalesSummaryFrame extends FormFrame
{
    //----------------------------------------------------------
    private SaleLineTableModel saleLines;       
    //----------------------------------------------------------
    private AmountField countedDevolutionField;
    /**
     * Clicking it loads the counted sale rows for the current date and user into the table.
     */
    private AmountField countedField;
    private AmountField devolutionField;
    private AmountField creditField;
    private AmountField creditPaymentsField;
    /**
     * Its value is cast to Date and passed to every query, both the summary sums and the detail
     * and error finders.
     */
    private DateField dateChooser;
    /**
     * Shows whatever rows the most recent action put into saleLines; it is refreshed by calling
     * tableChanged directly.
     */
    private CashCutTable salesTable;
    /**
     * Groups the route selector and the record button under a titled border, apart from the
     * user-based totals.
     */
    private JPanel errorsPanel;
    private JScrollPane tableScroll;
    private CaptionLabel2 dateLabel;
    private CaptionLabel2 userLabel;
    private CaptionLabel2 routeLabel;
    private CaptionLabel2 totalLabel;
    private CaptionLabel2 countedDevolutionLabel;
    private CaptionLabel2 countedLabel;
    private CaptionLabel2 creditPaymentLabel;
    private CaptionLabel2 creditDevolutionLabel;
    private CaptionLabel2 creditLabel;
    private ActionButton2 recordButton;
    /**
     * Filled from Ruta.findAll during initialize; only loadErrors reads its selection.
     */
    private ComboBox routeComboBox;
    private ActionButton2 searchButton;
    /**
     * Shows the derived total; unlike the other five amount fields it gets no mouse listener, so
     * clicking it loads nothing.
     */
    private AmountField totalField;
    /**
     * Preselected with the current user and enabled only when the current user has the matching
     * permission.
     */
    private ComboBox userComboBox;
    // End of variables declaration                   
    
    //----------------------------------------------------------
    public SalesSummaryFrame() 
    {
        // Any AppException raised during setup is shown in a dialog, and the frame keeps whatever
        // state setup had reached.
        initialize();
    }
    //----------------------------------------------------------
    private void initialize()
    {
        try
        {
            // Must run first: every later step calls methods on components that it creates, and
            // would throw NullPointerException otherwise.
            initComponents();
            // The model is created once and attached to the table; later actions only replace its
            // rows, so the table never needs a new model.
            saleLines = new SaleLineTableModel();
            salesTable.setModel(saleLines);
            saleLines.applyColumns(salesTable);
            // A DefaultComboBoxModel built from a non-empty array preselects its first element, so
            // a user and a route are chosen from the start; with no rows the selection stays null
            // and later casts pass null into the queries.
            userComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(Usuario.findAll().toArray()));
            routeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(Ruta.findAll().toArray()));
            // Defaults the queries to the logged-in user, which matters most when the next line
            // disables the combo.
            userComboBox.setSelectedItem(AppContext.current.user);
            // Without this permission the combo is disabled, so every search and detail load uses
            // the preselected user.
            userComboBox.setEnabled(AppContext.current.permissions.has("query, see users"));
            Basic.setupComponents(this.getComponents());
            // Packs again after setupComponents has run on the components.
            this.pack();
            
            // clicking a total lists the lines behind it
            creditField.addMouseListener
            (
                new MouseAdapter() 
                { 
                    @Override
                    public void mouseClicked(MouseEvent e) 
                    {
                        // Reads the date and user at click time, not those of the last search, so
                        // the rows can differ from the shown total if the controls changed since
                        // the search.
                        loadCredit();
                    } 
                }
            );
            
            // Loads credit devolution rows, the detail behind the field labelled credit
            // devolution.
            devolutionField.addMouseListener
            (
                new MouseAdapter() 
                { 
                    @Override
                    public void mouseClicked(MouseEvent e) 
                    {
                        loadDevolution();
                    } 
                }
            );
            
            // Credit payment rows come from Pago, not Venta, but are shown by the same five-column
            // model.
            creditPaymentsField.addMouseListener
            (
                new MouseAdapter() 
                { 
                    @Override
                    public void mouseClicked(MouseEvent e) 
                    {
                        loadCreditPayments();
                    } 
                }
            );
            
            // Loads the counted sale rows that make up the counted sum.
            countedField.addMouseListener
            (
                new MouseAdapter() 
                { 
                    @Override
                    public void mouseClicked(MouseEvent e) 
                    {
                        loadCounted();
                    } 
                }
            );
            
            // Loads the counted devolution rows, the amount that search subtracts from the total.
            countedDevolutionField.addMouseListener
            (
                new MouseAdapter() 
                { 
                    @Override
                    public void mouseClicked(MouseEvent e) 
                    {
                        loadCountedDevolution();
                    } 
                }
            );
            
            // Overwrites the placeholder words set in initComponents with 0.00; if an earlier step
            // throws, this is skipped and the placeholders stay.
            resetTotals();
        }
        catch(AppException ex)
        {
            // The remaining setup steps are skipped, but the frame object still exists.
            ExMessage.show(rootPane, ex);
        }                
    } 
    //----------------------------------------------------------
    private void initComponents() 
    {        
        // Only creates and lays out the components; data loading and listeners for the amount
        // fields are added later in initialize.
        errorsPanel = new JPanel();
        routeLabel = new CaptionLabel2();
        routeComboBox = new ComboBox();
        recordButton = new ActionButton2();
        tableScroll = new JScrollPane();
        salesTable = new CashCutTable();
        dateLabel = new CaptionLabel2();
        dateChooser = new DateField();
        userLabel = new CaptionLabel2();
        userComboBox = new ComboBox();
        searchButton = new ActionButton2();
        creditField = new AmountField();
        devolutionField = new AmountField();
        creditPaymentsField = new AmountField();
        countedField = new AmountField();
        countedDevolutionField = new AmountField();
        totalField = new AmountField();
        totalLabel = new CaptionLabel2();
        countedDevolutionLabel = new CaptionLabel2();
        countedLabel = new CaptionLabel2();
        creditPaymentLabel = new CaptionLabel2();
        creditDevolutionLabel = new CaptionLabel2();
        creditLabel = new CaptionLabel2();

        errorsPanel.setBorder(BorderFactory.createTitledBorder("errors record"));

        routeLabel.setText("route:");

        // Record loads error records for the chosen date and route into the shared table.
        recordButton.setText("record");
        recordButton.addActionListener(new java.awt.event.ActionListener() 
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                onRecordClicked(evt);
            }
        });

        // Lays out one row: route label, route combo, record button. The combo alone stretches,
        // from a preferred width of 248 up to Short.MAX_VALUE.
        javax.swing.GroupLayout errorsPanelLayout = new javax.swing.GroupLayout(errorsPanel);
        errorsPanel.setLayout(errorsPanelLayout);
        errorsPanelLayout.setHorizontalGroup
        (
            errorsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(errorsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(routeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(routeComboBox, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(recordButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The three components share a baseline, and the flexible bottom gap keeps the row at the
        // top when the panel is taller.
        errorsPanelLayout.setVerticalGroup
        (
            errorsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(errorsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(errorsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(routeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(routeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(recordButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // Wrapping the table in a scroll pane gives it a header row and scrolling for long result
        // lists.
        tableScroll.setViewportView(salesTable);

        dateLabel.setText("date");

        userLabel.setText("user:");

        searchButton.setText("search");
        searchButton.addActionListener(new java.awt.event.ActionListener() 
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                search(evt);
            }
        });

        // The placeholder texts on the amount fields are replaced by resetTotals and by each
        // search.
        creditField.setText("credit");

        devolutionField.setText("devolution");

        creditPaymentsField.setText("credit payments");

        countedField.setText("counted");

        // This field shows the same placeholder word as devolutionField until resetTotals runs.
        countedDevolutionField.setText("devolution");

        totalField.setText("total");

        totalLabel.setText("total:");

        countedDevolutionLabel.setText("counted devolution:");

        countedLabel.setText("counted:");

        creditPaymentLabel.setText("credit payment:");

        creditDevolutionLabel.setText("credit devolution:");

        creditLabel.setText("credit:");

        // Stacks three bands in the content pane: the date, user and search controls, the table,
        // and a bottom band with the errors panel, the labels and the amount fields.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In the bottom band the gap after errorsPanel (preferred 87, up to Short.MAX_VALUE)
        // absorbs extra width, so the labels align right and the fields stay at the right edge.
        // The table gets fixed 6-pixel margins, and the user combo a fixed width of 180.
        layout.setHorizontalGroup
        (
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(errorsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 87, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedDevolutionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditPaymentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditDevolutionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(creditField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(devolutionField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(creditPaymentsField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(countedDevolutionField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(tableScroll)
                .addGap(6, 6, 6))
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(userLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(userComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        // Labels and fields sit in separate vertical sequences in the same order and line up only
        // through equal heights and gaps; changing one field's height shifts it away from its
        // label. Only the table grows with the window, from a preferred height of 357.
        layout.setVerticalGroup
        (
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(searchButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dateChooser, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(userComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(errorsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(creditField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(devolutionField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(creditPaymentsField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(countedField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(countedDevolutionField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(creditLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(creditDevolutionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(creditPaymentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(countedLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(countedDevolutionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalLabel, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the layout just built.
        pack();
    }              
    //----------------------------------------------------------
    private void search(java.awt.event.ActionEvent evt)         
    {    
        try
        {
            // The value is cast without a check and passed on as is, including when no date has
            // been chosen.
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // The five sums run one after another on the shared connection; if any throws, the
            // rest are skipped and no field is updated, so the previous figures remain.
            BigDecimal credit = Venta.sumCredit(date, user, AppContext.current.connection);
            BigDecimal devolution = Venta.sumCreditDevolution(date, user, AppContext.current.connection);
            BigDecimal creditPayments = Pago.sum(date, user, AppContext.current.connection);
            BigDecimal counted = Venta.sumCounted(date, user, AppContext.current.connection);
            BigDecimal countedDevolution = Venta.sumCountedDevolution(date, user, AppContext.current.connection);
            // cash total: credit payments plus counted sales minus counted devolutions
            BigDecimal total = creditPayments.add(counted.subtract(countedDevolution));
            // Each figure is rounded only for display, and the total is rounded from unrounded
            // sums. For example, credit payments 0.005, counted 0.005 and counted devolution 0
            // show as 0.01, 0.01 and 0.00, while the total 0.010 shows as 0.01, not 0.02. Credit
            // and credit devolution are shown but do not enter the total.
            creditField.setText(credit.setScale(2, RoundingMode.HALF_UP).toString());
            devolutionField.setText(devolution.setScale(2, RoundingMode.HALF_UP).toString());
            creditPaymentsField.setText(creditPayments.setScale(2, RoundingMode.HALF_UP).toString());
            countedField.setText(counted.setScale(2, RoundingMode.HALF_UP).toString());
            countedDevolutionField.setText(countedDevolution.setScale(2, RoundingMode.HALF_UP).toString());
            totalField.setText(total.setScale(2, RoundingMode.HALF_UP).toString());
            // The detail rows belong to the previous query, so they are dropped when new totals
            // arrive.
            saleLines.clearRows();
            // A TableModelEvent built from only the model means all rows changed, so the table
            // repaints every row.
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }  
    }                        
    //----------------------------------------------------------
    private void onRecordClicked(java.awt.event.ActionEvent evt)  
    {
        // The action event is not used; only the current date and route selections matter.
        loadErrors();
    }
    //----------------------------------------------------------
    private void loadCredit()
    {
        try
        {
            // Same inputs as search, read again so that each click reflects the current controls.
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // setRows replaces the whole table content; it does not add to the previous rows.
            saleLines.setRows(Venta.findCredit(date, user, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            // On failure the table keeps the rows from the previous action.
            ExMessage.show(rootPane, ex);
        } 
    }
    //----------------------------------------------------------
    private void loadDevolution()
    {
        try
        {
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // These rows back the credit devolution figure shown in devolutionField.
            saleLines.setRows(Venta.findCreditDevolution(date, user, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } 
    }
    //----------------------------------------------------------
    private void loadCreditPayments()
    {
        try
        {
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // Whatever Pago.find returns is displayed as code, product, quantity, price and total,
            // so its rows must be Object[] with BigDecimals at indices 2 to 4, or getValueAt
            // throws while painting.
            saleLines.setRows(Pago.find(date, user, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } 
    }
    //----------------------------------------------------------
    private void loadCounted()
    {
        try
        {
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // These rows back the counted figure, which is added into the total.
            saleLines.setRows(Venta.findCounted(date, user, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } 
    }
    //----------------------------------------------------------
    private void loadCountedDevolution()
    {
        try
        {
            Date date = (Date)dateChooser.getValue();
            Usuario user = (Usuario)userComboBox.getSelectedItem();
            // These rows back the counted devolution figure, which is subtracted in the total.
            saleLines.setRows(Venta.findCountedDevolution(date, user, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        } 
    }
    //----------------------------------------------------------
    private void resetTotals()
    {
        // Resets only the six fields; the table rows are left untouched. It runs only from
        // initialize.
        creditField.setText("0.00");
        devolutionField.setText("0.00");
        creditPaymentsField.setText("0.00");
        countedField.setText("0.00");
        countedDevolutionField.setText("0.00");
        totalField.setText("0.00");
    }
    //----------------------------------------------------------
    private void loadErrors()
    {
        try
        {
            Date date = (Date)dateChooser.getValue();
            // Filters by the route selector instead of the user, but shares the date with the
            // totals.
            Ruta route = (Ruta)routeComboBox.getSelectedItem();
            // Error records go into the same sale-line model, so their rows must follow the same
            // Object[] shape as sale lines.
            saleLines.setRows(RegistroError.find(date, route, AppContext.current.connection));
            salesTable.tableChanged(new TableModelEvent(saleLines));
        }
        catch(AppException ex)
        {
            ExMessage.show(rootPane, ex);
        }
    }
    //----------------------------------------------------------
}
//************************************************************
