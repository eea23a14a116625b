/*
 * Reports the cash position and sales results of the session's cash register over a date range.
 * The report covers either one selected user or, when the blank entry is selected, all users.
 * initComponents builds the controls, fills the user combo and lays out two white columns of value
 * labels, lists and a pie chart through FormFactory. It then selects the session user and calls
 * onApply once. onApply is the refresh path: it reads the date range and the user selection and
 * rewrites every label, list and the chart from CajaDet and Venta queries. The partials button
 * lets the user pick a partial withdrawal, whose start and end dates become the range before
 * refreshing.
 */
package com.fenvolio.bspos.cashcut;

import com.fenvolio.bspos.report2.FormFactory;
import com.fenvolio.bspos.report2.ListTableBinding;
import com.fenvolio.bspos.report2.PieChartData;
import com.fenvolio.bspos.filter.FilterDataSource;
import com.fenvolio.bspos.filter.QueryPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.RetiroParcial;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.cash.CashMovement;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.FilterLabel;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class CashBalancePanel extends FormFrame implements FilterDataSource{

    /**
     * Creates new form CashBalancePanel
     */
    public CashBalancePanel() {

        initComponents();
    }

    private void initComponents(){

        createComponents();

        // The leading null entry stands for the general view. onApply treats a null selection as
        // "all users" and takes its second branch.
        userComboBox.addItem(null);
        try{
            // If loading the users fails, the error is shown and setup continues with only the
            // null entry in the combo.
            for(Usuario u : Usuario.findAll()){
                userComboBox.addItem(u);
            }
        }
        catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
        // Without this permission the combo is disabled, so the user cannot change the selection
        // made at the end of initComponents.
        userComboBox.setEnabled(AppContext.session.permissions.hasPermission("query, see users"));
        // The query panel gets this panel as its data source. The five filter methods at the end
        // of the class all return null.
        dateRangePanel.setDataSource(this);
        contentPanel.setBackground(Color.WHITE);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        // Translates only the components built so far. The labels and titles added below already
        // get translated text from Basic.texts.
        Basic.translateAll(getComponents());
        
        //[INICIAN ETIQUETAS VALORES PANEL 1]
        JPanel panelEtiquetasValores = new JPanel();
        panelEtiquetasValores.setBackground(Color.WHITE);
        panelEtiquetasValores.setLayout(new GridBagLayout());
        
        // One constraints object is shared by every entry in both columns. FormFactory receives it
        // with a leading position number for each entry. The insets leave 10 px on each side and
        // 20 px below each entry.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 10, 20, 10);
        
        // The label objects returned here are kept in fields, because onApply writes the computed
        // values into them.
        initialBalanceLabel = FormFactory.addValueLabel(0, 
                Basic.texts.get("initial balance")+"                                ",
                panelEtiquetasValores, gridBagConstraints);

        FormFactory.addTitle(1, Basic.texts.get("cashier movements"), 
                panelEtiquetasValores, gridBagConstraints);

        cashMovementsList = FormFactory.createTable(true);
        FormFactory.addComponent(2, cashMovementsList.getView(), 
                panelEtiquetasValores, gridBagConstraints);
        
        finalBalanceLabel = FormFactory.addValueLabel(3, 
                Basic.texts.get("final balance"),
                panelEtiquetasValores, gridBagConstraints);
        
        FormFactory.addTitle(4, Basic.texts.get("input"), 
                panelEtiquetasValores, gridBagConstraints);
        
        inputTotalList = FormFactory.createList();
        FormFactory.addComponent(5, inputTotalList.getView(), 
                panelEtiquetasValores, gridBagConstraints);
        
        FormFactory.addTitle(6, Basic.texts.get("withdrawals"), 
                panelEtiquetasValores, gridBagConstraints);
        
        withdrawalsTotalList = FormFactory.createList();
        FormFactory.addComponent(8, withdrawalsTotalList.getView(), 
                panelEtiquetasValores, gridBagConstraints);
        
        FormFactory.addTitle(9, Basic.texts.get("expense"), 
                panelEtiquetasValores, gridBagConstraints);
        
        expenseTotalList = FormFactory.createList();
        FormFactory.addComponent(10, expenseTotalList.getView(), 
                panelEtiquetasValores, gridBagConstraints);
              
        //[FINALIZAN ETIQUETAS VALORES PANEL 1]
        
        //[INICIAN ETIQUETAS VALORES PANEL 2]
        JPanel panelEtiquetasValores2 = new JPanel();
        panelEtiquetasValores2.setBackground(Color.WHITE);
        panelEtiquetasValores2.setLayout(new GridBagLayout());
        
        // The second column is a separate GridBagLayout, so its position numbers restart at 0
        // while reusing the same constraints object.
        totalSaleLabel = FormFactory.addValueLabel(0, 
                Basic.texts.get("total sale"),
                panelEtiquetasValores2, gridBagConstraints);
        
        saleCountLabel = FormFactory.addValueLabel(1, 
                Basic.texts.get("sale numbers"),
                panelEtiquetasValores2, gridBagConstraints);
        
        profitLabel = FormFactory.addValueLabel(2, 
                Basic.texts.get("profit"),
                panelEtiquetasValores2, gridBagConstraints);
        
        expenseLabel = FormFactory.addValueLabel(3, 
                Basic.texts.get("expense"),
                panelEtiquetasValores2, gridBagConstraints);

        netProfitLabel = FormFactory.addValueLabel(4, 
                Basic.texts.get("profit"),
                panelEtiquetasValores2, gridBagConstraints);

        FormFactory.addTitle(5, Basic.texts.get("sales by category"), 
                panelEtiquetasValores2, gridBagConstraints);

        // The chart is created with contentPanel as its argument and added through its chart
        // panel. onApply clears, fills and redraws it on each refresh.
        categorySalesChart = FormFactory.createPieChart(contentPanel);
        FormFactory.addComponent(6, categorySalesChart.getChartPanel(), 
                panelEtiquetasValores2, gridBagConstraints);

        categorySalesList = FormFactory.createList();
        FormFactory.addComponent(7, categorySalesList.getView(), panelEtiquetasValores2, gridBagConstraints);

        FormFactory.addTitle(8, Basic.texts.get("utility by category"), 
                panelEtiquetasValores2, gridBagConstraints);
        
        categoryUtilityList = FormFactory.createList();
        FormFactory.addComponent(9, categoryUtilityList.getView(), 
                panelEtiquetasValores2, gridBagConstraints);

        //[FINALIZAN ETIQUETAS VALORES PANEL 2]

        JPanel panelValores = new JPanel();
        // Holds the two value columns side by side.
        panelValores.setBackground(Color.WHITE);
        panelValores.setLayout(new GridBagLayout());
        
        GridBagConstraints gbcPanelValores = new GridBagConstraints();
        gbcPanelValores.gridx = 0;
        gbcPanelValores.gridy = 0;
        gbcPanelValores.anchor = GridBagConstraints.FIRST_LINE_START;
        // Weight .5 on each column splits extra width evenly between them. The top-left anchor
        // keeps each column at the start of its cell.
        gbcPanelValores.weightx = .5;
        gbcPanelValores.weighty = 1.0;
        // 20 px on the right of the first column and 20 px on the left of the second give a 40 px
        // gap between the columns.
        gbcPanelValores.insets = new Insets(0, 0, 0, 20);
        panelValores.add(panelEtiquetasValores, gbcPanelValores);
        // The same constraints object is changed and reused, which works because GridBagLayout
        // copies the constraints when a component is added. Every field that differs is set again
        // before the second add.
        gbcPanelValores.gridx = 1;
        gbcPanelValores.gridy = 0;
        gbcPanelValores.anchor = GridBagConstraints.FIRST_LINE_START;
        gbcPanelValores.weightx = .5;
        gbcPanelValores.weighty = 1.0;
        gbcPanelValores.insets = new Insets(0, 20, 0, 0);
        panelValores.add(panelEtiquetasValores2, gbcPanelValores);

        // Replaces the GroupLayout that createComponents installed on contentPanel, which holds
        // only an empty gap. This must happen before panelValores is added with GridBag
        // constraints.
        contentPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        // PAGE_START keeps the value block at the top of the scrolling area, centered
        // horizontally, when the viewport is larger than the block.
        gridBagConstraints2.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        contentPanel.add(panelValores, gridBagConstraints2);
        
        pack();
        
        // Selects the session user before the first refresh, so the window opens on that user's
        // figures rather than on the general view.
        userComboBox.setSelectedItem(AppContext.session.user);
        // First data fill. It runs after pack, so the initial window size comes from the layout
        // rather than from the loaded data.
        onApply();
    }
    
    private void createComponents() {

        scrollPane = new javax.swing.JScrollPane();
        contentPanel = new javax.swing.JPanel();
        dateRangePanel = new QueryPanel();
        userComboBox = new ComboBox();
        toolBar = new javax.swing.JToolBar();
        partialsButton = new ActionButton();
        userLabel = new CaptionLabel2();

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 881, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 253, Short.MAX_VALUE)
        );

        // contentPanel is the scrolled view. initComponents raises the vertical scroll step to 20
        // px.
        scrollPane.setViewportView(contentPanel);

        toolBar.setRollover(true);

        partialsButton.setFocusable(false);
        partialsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        partialsButton.setText("partials"); // NOI18N
        partialsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        partialsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPartialsClicked(evt);
            }
        });
        toolBar.add(partialsButton);

        userLabel.setText("user:"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The top row holds the date range panel, the user caption, a user combo fixed at 228 and
        // a stretching gap that pushes the toolbar to the right edge. The scroll pane fills the
        // width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(userComboBox, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(dateRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane))
        );

        pack();
    }

    private void onPartialsClicked(java.awt.event.ActionEvent evt) {
        Usuario user = (Usuario) userComboBox.getSelectedItem();

        // A partial withdrawal is chosen per user, so the general view, which has no user, is
        // refused with a message.
        if(user == null)
        {
            JOptionPane.showMessageDialog(rootPane, Message.texts.get("select a user"));
            return;
        }
        
        // isAccepted is read as soon as setVisible returns, so this relies on the dialog blocking
        // until it is closed.
        PartialCutDialog dlg = new PartialCutDialog(user);
        dlg.setVisible(true);

        if(dlg.isAccepted()){
            RetiroParcial retiro = dlg.getSelectedRetiro();
            // Both timestamps are converted to local dates in the system time zone and the time of
            // day is dropped. For example, an end at 23:30 local time gives that same day as the
            // to date.
            dateRangePanel.setFromDate(retiro.getStartDate().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate());
            dateRangePanel.setToDate(retiro.getEndDate().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate());
            
            // Refreshes every figure for the withdrawal's date range. The user stays as selected
            // in the combo.
            onApply();
        }        
    }

    /**
     * Recomputes every figure for the current date range and combo selection, always against the
     * session's cash register. Money values are rounded HALF_UP to two decimals, so 12.345 shows
     * as 12.35 and 12.344 as 12.34. If any query throws AppException, the message is shown and the
     * refresh stops. Widgets updated before that point show new values, and those after it keep
     * the previous ones.
     */
    @Override
    public void onApply()
    {
        try{
            Usuario user = (Usuario) userComboBox.getSelectedItem();

            // A non-null selection uses the per-user queries. Null, the blank combo entry, takes
            // the general branch, which fills the same widgets in the same order.
            if(user != null)
            {
                // The initial balance is taken at the from date and the final balance further down
                // at the to date. Between them the table lists the movements of the range.
                initialBalanceLabel.setText(
                        CajaDet.getUserBalance(dateRangePanel.getFromDate(), user, AppContext.session.cashRegister)
                        .setScale(2, RoundingMode.HALF_UP).toString());

                cashMovementsList.setItems(
                        CajaDet.findUserMovements(dateRangePanel.getFromDate(),
                        dateRangePanel.getToDate(), user, AppContext.session.cashRegister));
                
                finalBalanceLabel.setText(CajaDet.getUserBalance(dateRangePanel.getToDate(),
                        user, AppContext.session.cashRegister)
                        .setScale(2, RoundingMode.HALF_UP).toString());

                // The three type lists pass the literal keys "input", "retirement" and "expense"
                // straight to CajaDet. The expense key is used again below for the summed expense.
                inputTotalList.setItems(CajaDet.findUserByType("input", 
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister));

                withdrawalsTotalList.setItems(CajaDet.findUserByType("retirement", 
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister));

                expenseTotalList.setItems(CajaDet.findUserByType("expense", 
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister));

                totalSaleLabel.setText(
                        Venta.getUserTotal(dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister).
                        setScale(2, RoundingMode.HALF_UP).toString());

                // The sale count is shown as a plain integer, with no rounding or scaling.
                saleCountLabel.setText(
                        String.valueOf(Venta.countUserSales(dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister)));
                
                // The profit is kept unrounded in sale, so the net figure below is computed at
                // full precision and rounded only once.
                BigDecimal sale = Venta.getUserProfit(dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister);
                profitLabel.setText(sale.setScale(2, RoundingMode.HALF_UP).toString());

                BigDecimal expense = CajaDet.sumUserByType("expense",
                                    dateRangePanel.getFromDate(), dateRangePanel.getToDate(), user, AppContext.session.cashRegister);
                
                expenseLabel.setText(expense.setScale(2, RoundingMode.HALF_UP).toString());

                // The net figure is sale plus expense as the two queries return them, rounded at
                // the end. Profit 100.004 with expense 20.003 gives 120.007, shown as 120.01,
                // while adding the two displayed values 100.00 and 20.00 would give 120.00.
                netProfitLabel.setText(sale.add(expense).setScale(2, RoundingMode.HALF_UP).toString());

                // The chart is cleared first, so entries from the previous refresh do not pile up.
                // refreshChart then runs once, after all categories are added.
                categorySalesChart.clear();
                for(CashMovement cm : Venta.findUserSalesByCategory(dateRangePanel.getFromDate(), dateRangePanel.getToDate(),
                        user, AppContext.session.cashRegister))
                {
                    categorySalesChart.addEntry(cm.getName(), cm.getTotal());
                }
                categorySalesChart.refreshChart();

                // The same category query runs a second time to fill the list, so the chart and
                // the list each use their own result.
                categorySalesList.setItems(Venta.findUserSalesByCategory(dateRangePanel.getFromDate(), dateRangePanel.getToDate(),
                        user, AppContext.session.cashRegister));

                categoryUtilityList.setItems(Venta.findUserProfitByCategory(dateRangePanel.getFromDate(), dateRangePanel.getToDate(),
                        user, AppContext.session.cashRegister));
            }
            else      //General
            {
                // Same sequence as the user branch, using the queries that take only the date
                // range and the session's cash register.
                initialBalanceLabel.setText(CajaDet.getBalance(dateRangePanel.getFromDate(), 
                        AppContext.session.cashRegister).setScale(2, RoundingMode.HALF_UP).toString());

                cashMovementsList.setItems(CajaDet.findMovements(
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), AppContext.session.cashRegister));
                
                finalBalanceLabel.setText(CajaDet.getBalance(dateRangePanel.getToDate(),
                        AppContext.session.cashRegister).setScale(2, RoundingMode.HALF_UP).toString());

                inputTotalList.setItems(CajaDet.findByType("input",
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), AppContext.session.cashRegister));

                withdrawalsTotalList.setItems(CajaDet.findByType("retirement",
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), AppContext.session.cashRegister));

                expenseTotalList.setItems(CajaDet.findByType("expense",
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), AppContext.session.cashRegister));

                totalSaleLabel.setText(
                        Venta.getTotal(dateRangePanel.getFromDate(),
                        dateRangePanel.getToDate(), AppContext.session.cashRegister).
                        setScale(2, RoundingMode.HALF_UP).toString());

                saleCountLabel.setText(
                        String.valueOf(Venta.countSales(dateRangePanel.getFromDate(), 
                        dateRangePanel.getToDate(), AppContext.session.cashRegister)));                
                
                BigDecimal sale = Venta.getProfit(dateRangePanel.getFromDate(),
                        dateRangePanel.getToDate(), AppContext.session.cashRegister);
                profitLabel.setText(sale.setScale(2, RoundingMode.HALF_UP).toString());

                BigDecimal expense = CajaDet.sumByType("expense",
                        dateRangePanel.getFromDate(), dateRangePanel.getToDate(), AppContext.session.cashRegister);
                expenseLabel.setText(expense.setScale(2, RoundingMode.HALF_UP).toString());

                // As in the user branch, the unrounded profit and expense are added and the total
                // is rounded once.
                netProfitLabel.setText(sale.add(expense)
                        .setScale(2, RoundingMode.HALF_UP).toString());

                // Cleared and refilled exactly as in the user branch, from the all-user category
                // totals.
                categorySalesChart.clear();
                for(CashMovement cm : Venta.findSalesByCategory(dateRangePanel.getFromDate(), 
                        dateRangePanel.getToDate(), AppContext.session.cashRegister))
                {
                    categorySalesChart.addEntry(cm.getName(), cm.getTotal());
                }
                categorySalesChart.refreshChart();
                
                categorySalesList.setItems(Venta.findSalesByCategory(dateRangePanel.getFromDate(),
                        dateRangePanel.getToDate(), AppContext.session.cashRegister));

                categoryUtilityList.setItems(Venta.findProfitByCategory(dateRangePanel.getFromDate(),
                        dateRangePanel.getToDate(), AppContext.session.cashRegister));
            }
        }
        catch(AppException ex){
            ExMessage.show(rootPane, ex);
        }
    }

    // Variables declaration - do not modify
    private CaptionLabel2 initialBalanceLabel;
    /**
     * Created by FormFactory in initComponents. onApply refills it with the movements between the
     * two dates.
     */
    private ListTableBinding cashMovementsList;
    private CaptionLabel2 finalBalanceLabel;
    private ListTableBinding inputTotalList;
    private ListTableBinding withdrawalsTotalList;
    private ListTableBinding expenseTotalList;
    private CaptionLabel2 totalSaleLabel;
    private CaptionLabel2 saleCountLabel;
    private CaptionLabel2 profitLabel;
    private CaptionLabel2 expenseLabel;
    private CaptionLabel2 netProfitLabel;
    /**
     * Filled with one entry per sales category on each refresh, using the name and total of each
     * CashMovement.
     */
    private PieChartData categorySalesChart;
    private ListTableBinding categorySalesList;
    private ListTableBinding categoryUtilityList;
    private javax.swing.JToolBar toolBar;
    private CaptionLabel2 userLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane scrollPane;
    private QueryPanel dateRangePanel;
    private ActionButton partialsButton;
    private ComboBox userComboBox;
    // End of variables declaration

    @Override
    public List<FilterField> getFields() {
        // Returns null, as do getValues, getFilters, getOptionPanel and getLabel below, so this
        // source provides no filter fields, values, conditions, option panels or label.
        return null;
    }

    @Override
    public List<ComboItem> getValues(int i) {
        return null;
    }

    @Override
    public List<FilterCondition> getFilters() {
        return null;
    }

    @Override
    public CellInfo getOptionPanel(int i) {
        return null;
    }

    @Override
    public FilterLabel getLabel() {
        return null;
    }
}
